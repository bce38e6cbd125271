package com.rallelix.sevenheartsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SevenHeartsTest
{
	private ActivityController<SevenHearts> controller;

	private SevenHearts launch(String saved) throws Exception
	{
		if (saved != null)
			Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "7H.DAT").toPath(), saved.getBytes());
		controller = Robolectric.buildActivity(SevenHearts.class).setup();
		return controller.get();
	}

	@Test
	public void launchShowsTitleWithSavedLine() throws Exception
	{
		SevenHearts activity = launch("5|200|1.0|10|12\n");
		SevenHeartsSurface surface = activity.surface;
		assertSame(surface, activity.findViewById(android.R.id.content) instanceof android.view.ViewGroup
				? ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) : null);
		assertEquals(0, surface.state);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(5, surface.bet);
		assertEquals(200, surface.credits);
		assertEquals(10, surface.receipts);
		assertEquals(12, surface.payments);
		System.out.println("holder " + surface.getHolder() + " canvas " + surface.getHolder().lockCanvas());
	}
}
