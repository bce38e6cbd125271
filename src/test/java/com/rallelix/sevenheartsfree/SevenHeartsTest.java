/*
 * Drives the whole game through an activity built by Robolectric: it seeds the `7H.DAT` save file,
 * draws frames into a bitmap by calling `onDraw`, sends touch events, and checks `state`, pixels,
 * counters and the saved line. In these tests `state` 0 is the title, 1 the machine and 2 the
 * payout table. The ad tests run the ad callbacks one at a time on the main looper, and the last
 * test runs the `SH_Machine` drawing thread against a fake holder that counts posted frames.
 */
package com.rallelix.sevenheartsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** One test for each job of the game, through the activity that Robolectric starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SevenHeartsTest
{
	/**
	 * This is bet 5, credits 200, payout 1.0, receipts 10 and payments 12.
	 */
	static final String SAVED = "5|200|1.0|10|12";

	ActivityController<SevenHearts> controller;
	SevenHeartsSurface surface;
	/**
	 * A 1024 square screen matches the buffer, so touch coordinates land on button bounds with no
	 * scaling or padding.
	 */
	Bitmap screen = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);

	static File dataFile()
	{
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "7H.DAT");
	}

	static String savedLine() throws Exception
	{
		// Only the first line of the file is compared.
		return Files.readAllLines(dataFile().toPath()).get(0);
	}

	void launch(String saved) throws Exception
	{
		// A null argument leaves the file untouched, so after it is deleted the game starts from
		// its defaults.
		if (saved != null)
			Files.write(dataFile().toPath(), saved.getBytes());
		// `setup()` takes the activity through create, start and resume, so the surface exists and
		// has loaded the file.
		controller = Robolectric.buildActivity(SevenHearts.class).setup();
		surface = controller.get().surface;
	}

	/** Launches, draws a title frame on a 1024 square screen (so screen and buffer match), touches the title and draws a machine frame. */
	void onMachine(String saved) throws Exception
	{
		launch(saved);
		frame();
		touch(MotionEvent.ACTION_DOWN, 500, 500);
		frame();
	}

	void frame()
	{
		// Frames are drawn here on the test thread, not by the drawing thread.
		surface.onDraw(new Canvas(screen));
	}

	void touch(int action, float x, float y)
	{
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void press(SH_Button button)
	{
		// The press lands at the integer centre of the button, for example 896 for a 768..1024
		// side.
		touch(MotionEvent.ACTION_DOWN, (button.left + button.right) / 2, (button.top + button.bottom) / 2);
		touch(MotionEvent.ACTION_UP, (button.left + button.right) / 2, (button.top + button.bottom) / 2);
	}

	void spinToSettlement()
	{
		press(surface.bt_spin);
		// The cap of 1000 frames makes a reel that never stops fail the assert instead of hanging
		// the test.
		for (int i = 0; i < 1000 && surface.spinning == 1; i++)
			frame();
		assertEquals(0, surface.spinning);
	}

	@Test
	public void launchShowsTitleWithSavedLine() throws Exception
	{
		launch(SAVED + "\n");
		SevenHearts activity = controller.get();
		assertSame(surface, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(0, surface.state);
		// The window is expected to carry the fullscreen flag.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(5, surface.bet);
		assertEquals(200, surface.credits);
		assertEquals(10, surface.receipts);
		assertEquals(12, surface.payments);
	}

	@Test
	public void titleFillsCentredSquareAndTouchGoesToMachine() throws Exception
	{
		launch(SAVED);
		Bitmap tall = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
		surface.onDraw(new Canvas(tall));
		// On a 600x1000 canvas the square is 600 on a side and centred, covering rows 200..799.
		// Rows 205 and 794 show the title colour, while rows 195 and 805 stay transparent. The
		// buttons get scaling 1024/600 and top padding (1000 - 600) / 2 = 200.
		assertEquals(Color.rgb(0x3B, 0x0A, 0x57), tall.getPixel(5, 205));
		assertEquals(Color.rgb(0x3B, 0x0A, 0x57), tall.getPixel(594, 794));
		assertEquals(0, tall.getPixel(300, 195));
		assertEquals(0, tall.getPixel(300, 805));
		assertEquals(1024.0 / 600, surface.bt_max.scaling, 1e-9);
		assertEquals(0, surface.bt_payout.padding_left);
		assertEquals(200, surface.bt_one.padding_top);

		// The touch that leaves the title is expected to bring credits back to the saved 200, so
		// this 7 does not survive it.
		surface.credits = 7;
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(1, surface.state);
		assertEquals(200, surface.credits);
	}

	@Test
	public void machineShowsReelsOverlaysDigitsAndButtons() throws Exception
	{
		onMachine(SAVED);
		assertEquals(Color.rgb(0xF2, 0xEE, 0xDC), screen.getPixel(78, 76));  // a reel's middle row in the window
		assertEquals(Color.rgb(0x7A, 0x1C, 0x1C), screen.getPixel(200, 340)); // the machine hides the row below
		assertEquals(Color.rgb(0xFF, 0xD7, 0x00), screen.getPixel(500, 10));  // lights
		// Digit cells are 75 wide from x = 8. "C:200" fills cells 0..4 on rows 392..467, so cell 7
		// shows only the display background.
		assertEquals(Color.rgb(0x0C, 0x1A, 0x0C), screen.getPixel(8 + 75 * 7 + 30, 420)); // display past "C:200"
		assertTrue(hasLight(new Rect(8 + 75 * 2, 392, 8 + 75 * 3, 467)));    // "2" of the credits
		assertFalse(hasLight(new Rect(8 + 75 * 3, 552, 8 + 75 * 4, 627)));   // nothing past "B:5"
		assertTrue(hasLight(new Rect(8, 552, 83, 627)));                      // "B"
		assertEquals(Color.rgb(0x2E, 0x8B, 0x57), screen.getPixel(772, 772)); // SPIN up
		assertEquals(Color.rgb(0x11, 0x7A, 0x8B), screen.getPixel(68, 708));  // payout button

		// Holding SPIN down draws its pressed colour even with no credits.
		surface.credits = 0;
		touch(MotionEvent.ACTION_DOWN, 900, 900);
		frame();
		assertEquals(Color.rgb(0x12, 0x3D, 0x26), screen.getPixel(772, 772)); // SPIN down
	}

	boolean hasLight(Rect cell)
	{
		for (int x = cell.left; x < cell.right; x++)
			for (int y = cell.top; y < cell.bottom; y++)
				if (Color.red(screen.getPixel(x, y)) > 200)
					return true;
		return false;
	}

	@Test
	public void spinTakesBetAndSettlesByWinTable() throws Exception
	{
		onMachine(SAVED);
		// Symbol 0 on all three reels pays 500 per unit of bet.
		for (SH_Reel reel : new SH_Reel[] { surface.r1, surface.r2, surface.r3 })
			Arrays.fill(reel.reel, 0);
		press(surface.bt_spin);
		// The press takes the bet of 5 (200 to 195) and starts all three reels.
		assertEquals(195, surface.credits);
		assertTrue(surface.r1.spin && surface.r2.spin && surface.r3.spin);
		press(surface.bt_max);
		press(surface.bt_up);
		press(surface.bt_spin);
		// While the reels turn, MAX, UP and a second SPIN change nothing. The settlement therefore
		// pays 5 * 500 = 2500 on the original bet of 5.
		assertEquals(195, surface.credits);
		spinToSettlement();
		assertEquals(195 + 5 * 500, surface.credits);
		assertEquals(15, surface.receipts);
		assertEquals(12 + 2500, surface.payments);
		assertEquals(1, surface.spins);

		// With 4 credits against a bet of 5, SPIN takes nothing and starts no spin.
		surface.credits = 4;
		press(surface.bt_spin);
		assertEquals(4, surface.credits);
		assertEquals(0, surface.spinning);
	}

	@Test
	public void betButtons() throws Exception
	{
		onMachine(SAVED);
		// The bet has a floor of 1, and MAX gives 100 with 200 credits but 42 with 42 credits.
		press(surface.bt_down);
		assertEquals(4, surface.bet);
		press(surface.bt_one);
		assertEquals(1, surface.bet);
		press(surface.bt_down);
		assertEquals(1, surface.bet);
		press(surface.bt_up);
		assertEquals(2, surface.bet);
		press(surface.bt_max);
		assertEquals(100, surface.bet);
		press(surface.bt_up);
		assertEquals(100, surface.bet);
		surface.credits = 42;
		press(surface.bt_max);
		assertEquals(42, surface.bet);
	}

	@Test
	public void payoutTableOpensAndReturns() throws Exception
	{
		onMachine(SAVED);
		press(surface.bt_payout);
		assertEquals(2, surface.state);
		frame();
		assertEquals(Color.rgb(0x1F, 0x3A, 0x68), screen.getPixel(512, 512));
		// Only ACTION_DOWN leaves the payout table; ACTION_UP keeps `state` at 2.
		touch(MotionEvent.ACTION_UP, 512, 512);
		assertEquals(2, surface.state);
		touch(MotionEvent.ACTION_DOWN, 512, 512);
		assertEquals(1, surface.state);
	}

	@Test
	public void progressSurvivesLeavingAndComingBack() throws Exception
	{
		onMachine(SAVED);
		Arrays.fill(surface.r1.reel, 0);
		Arrays.fill(surface.r2.reel, 0);
		Arrays.fill(surface.r3.reel, 1);
		spinToSettlement();
		long credits = surface.credits;
		controller.pause();
		// A win of 40 on bet 5 gives payments 12 + 40 = 52 and receipts 10 + 5 = 15. The saved
		// payout is 52.0 / 15, which is payments over receipts.
		assertEquals("5|" + credits + "|" + (52.0 / 15) + "|15|52", savedLine());

		SurfaceHolder holder = surface.getHolder();
		// The holder's callbacks stand in for the system destroying the surface on pause and
		// creating it again on resume.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
			callback.surfaceDestroyed(holder);
		controller.resume();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
			callback.surfaceCreated(holder);
		assertEquals(credits, surface.credits);
		assertEquals(15, surface.receipts);
		surface.surfaceDestroyed(holder);

		// With the save file deleted, a fresh launch starts at 100 credits and bet 1.
		controller.pause().stop().destroy();
		assertTrue(dataFile().delete());
		launch(null);
		assertEquals(100, surface.credits);
		assertEquals(1, surface.bet);
	}

	@Test
	public void interstitialShownOnTitleAndDismissalReturnsToTitle() throws Exception
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Only `create()` is called here, so the queued ad callbacks can be run one task at a
		// time.
		controller = Robolectric.buildActivity(SevenHearts.class).create();
		surface = controller.get().surface;
		// The stub queues the load result on the main looper. This task shows the ad while the
		// title is up, and the stub's `showAd` queues the dismissal.
		looper.runOneTask(); // loaded while the title is up: shown
		surface.state = 1;
		// The dismissal sends the machine screen back to the title, and the empty queue shows no
		// other ad task was left.
		looper.runOneTask(); // dismissed
		assertEquals(0, surface.state);
		assertTrue(looper.isIdle());

		surface.state = 1;
		// A failed load also returns to the title.
		controller.get().new AdvertListener().onAdFailedToLoad(null, null);
		assertEquals(0, surface.state);

		SevenHeartsSurface other = Robolectric.buildActivity(SevenHearts.class).create().get().surface;
		other.state = 1;
		// The second activity's load result arrives on the machine screen, so nothing is shown and
		// nothing further is queued.
		looper.runOneTask(); // loaded on the machine screen: not shown
		assertTrue(looper.isIdle());
		assertEquals(1, other.state);
	}

	@Test
	public void drawingLoopDrawsUntilStoppedAndRestarts() throws Exception
	{
		launch(SAVED);
		final AtomicInteger frames = new AtomicInteger();
		// The fake holder hands out a canvas on `screen` and counts each posted frame.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			@Override
			public Canvas lockCanvas(Rect dirty)
			{
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas)
			{
				frames.incrementAndGet();
			}
		};
		SH_Machine loop = new SH_Machine(holder, surface);
		loop.setRunning(true);
		loop.start();
		long start = System.currentTimeMillis();
		// The loop is given up to 10 seconds to post 3 frames.
		while (frames.get() < 3 && System.currentTimeMillis() - start < 10000)
			Thread.sleep(10);
		loop.setRunning(false);
		loop.join(10000);
		assertFalse(loop.isAlive());
		// More than 50 ms are expected to pass before the loop has posted its frames and stopped.
		assertTrue(System.currentTimeMillis() - start > 50);
		assertTrue(frames.get() >= 3);
		// The surface is still on the title, so the loop drew the title colour.
		assertEquals(Color.rgb(0x3B, 0x0A, 0x57), screen.getPixel(5, 5));

		SH_Machine first = surface.machine;
		// `surfaceCreated` starts the surface's own thread and `surfaceDestroyed` ends it. A Java
		// thread cannot be started twice, so the next `surfaceCreated` must create and start a new
		// one.
		surface.surfaceCreated(surface.getHolder());
		assertNotEquals(Thread.State.NEW, first.getState());
		surface.surfaceDestroyed(surface.getHolder());
		assertEquals(Thread.State.TERMINATED, first.getState());
		surface.surfaceCreated(surface.getHolder());
		assertNotSame(first, surface.machine);
		assertNotEquals(Thread.State.NEW, surface.machine.getState());
		surface.surfaceDestroyed(surface.getHolder());
	}
}
