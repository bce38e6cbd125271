/*
 * Checks the game rules directly on a surface and on standalone reels and buttons, without
 * starting an activity. The `settle` helper forces a spin outcome by filling every reel with one
 * symbol, then reads the win back from the payments counter. The other tests set fields directly
 * and then call `draw`, `check` or `load`.
 */
package com.rallelix.sevenheartsfree;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: the win table, a reel's stop, a button's hit test and the saved line. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	SevenHeartsSurface surface = new SevenHeartsSurface(RuntimeEnvironment.getApplication(), "");
	Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

	/** Settles a spin whose middle row shows a, b, c and returns the win per unit of bet. */
	long settle(int a, int b, int c)
	{
		// Every slot of each reel holds the same symbol, so the middle row shows `a`, `b`, `c`
		// wherever the reel stops.
		Arrays.fill(surface.r1.reel, a);
		Arrays.fill(surface.r2.reel, b);
		Arrays.fill(surface.r3.reel, c);
		// With `spinning` set to 1, a single `drawMachine` call is expected to settle the spin and
		// reset it to 0.
		surface.spinning = 1;
		long before = surface.payments;
		surface.drawMachine(canvas);
		assertEquals(0, surface.spinning);
		// Dividing by the bet turns the paid amount into the per-unit figures of the win table.
		return (surface.payments - before) / surface.bet;
	}

	@Test
	public void winTableThreeOfAKindBeforePairs()
	{
		// The pair cases put the matching pair first, at both ends, and last, so each position is
		// covered. The final 12 receipts are 6 spins times a bet of 2.
		surface.bet = 2;
		assertEquals(500, settle(0, 0, 0));
		assertEquals(10, settle(5, 5, 5));
		assertEquals(6, settle(1, 1, 2));
		assertEquals(4, settle(3, 2, 3));
		assertEquals(3, settle(2, 4, 4));
		assertEquals(0, settle(0, 1, 2));
		assertEquals(12, surface.receipts);
		assertEquals(6, surface.spins);
	}

	@Test
	public void brokePlayerGetsOneCreditAtBetOne()
	{
		// A losing spin with no credits left is expected to leave exactly 1 credit and drop the
		// bet from 3 to 1.
		surface.bet = 3;
		surface.credits = 0;
		settle(0, 1, 2);
		assertEquals(1, surface.credits);
		assertEquals(1, surface.bet);
	}

	@Test
	public void reelStopsAfterEightTimesReelNumberPlusFlipsSteps()
	{
		Bitmap symbol = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		SH_Reel reel = new SH_Reel(new Bitmap[] { symbol, symbol, symbol, symbol, symbol, symbol }, 0, 0, 64, 64);
		// With `reelnumber` 2 and `flips` 3, the reel still spins after 79 draws and stops on the
		// 80th. It then rests at index 39 % 24 = 15, and a further draw leaves it there.
		reel.reelnumber = 2;
		reel.flips = 3;
		reel.spin = true;
		for (int draw = 1; draw < 80; draw++)
			reel.draw(canvas);
		assertTrue(reel.spin);
		reel.draw(canvas);
		assertFalse(reel.spin);
		assertEquals(39 % 24, reel.show_middle);
		reel.draw(canvas);
		assertEquals(39 % 24, reel.show_middle);
	}

	@Test
	public void buttonCheckUsesScalingAndPadding()
	{
		// Unscaled, the button covers 768..1024 on each axis, so (400,400) misses. The hits fit (x
		// - padding) * scaling: (394 - 10) * 2 = 768 and (532 - 20) * 2 = 1024, with both edges
		// inclusive. One pixel beyond gives 766 or 1026, which misses.
		SH_Button button = new SH_Button(768, 768, 1024, 1024, null, null);
		assertFalse(button.check(400, 400));
		button.scaling = 2;
		button.padding_left = 10;
		button.padding_top = 20;
		assertTrue(button.check(394, 404));
		assertTrue(button.check(522, 532));
		assertFalse(button.check(393, 404));
		assertFalse(button.check(522, 533));
	}

	@Test
	public void loadTakesAWholeLineOnly()
	{
		// The saved fields are read in the order bet|credits|payout|receipts|payments.
		surface.load("7|300|0.5|40|20\n");
		assertEquals(7, surface.bet);
		assertEquals(300, surface.credits);
		assertEquals(0.5, surface.payout, 0);
		assertEquals(40, surface.receipts);
		assertEquals(20, surface.payments);
		// A line short of its last field and without a newline, and an empty string, are both
		// expected to leave the loaded values as they were.
		surface.load("8|400|0.5|40");
		surface.load("");
		assertEquals(7, surface.bet);
		assertEquals(300, surface.credits);
		assertEquals(40, surface.receipts);
	}
}
