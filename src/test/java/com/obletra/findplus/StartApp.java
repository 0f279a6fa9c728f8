/*
 * Builds SplashActivity and then the main activity from the intent it started, as a launch from
 * the home screen would. Once categories and working hours have loaded, it draws the window into a
 * bitmap and saves it as a PNG, printing its path. NATIVE graphics mode makes the drawing produce
 * real pixels.
 */
package com.obletra.findplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher under Robolectric against the web-service stand-in,
 * and a screenshot of the first screen in target/start-screen.png.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Building from the splash's intent carries over whatever extras that intent holds.
		final FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class, next).setup().get();
		waitFor(() -> FragmentChangeActivity.categories.size() > 1 && FragmentChangeActivity.availabletimes.size() > 1);
		View screen = activity.getWindow().getDecorView();
		// The size comes from the w360dp-h640dp qualifiers set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target does not exist,
		// FileOutputStream throws.
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + activity.getClass().getSimpleName() + "; screenshot: " + file.getAbsolutePath());
	}
}
