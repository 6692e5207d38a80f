/*
 * Runs the app from a cold start against a local API server, then records the first screen past
 * the splash as a PNG and as a printed list of its texts. Host does the setup in a fixed order:
 * serve, then boot, then launch. The splash's next activity is read only after a started intent
 * has been queued.
 */
package com.rz.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The app's start (README): the stand-in API server on 127.0.0.1, the host setting pointed at it,
 * then the launcher activity, up to the first screen after the splash. It saves that screen as
 * target/start-screen.png and prints its texts. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port comes from the system property "port" and is 0 when that property is unset or
		// not a number.
		ApiServer server = Host.serve(Integer.getInteger("port", 0));
		System.out.println("API server: " + server.baseUrl());
		Host.boot();
		Activity splash = Host.launch();
		// the splash moves on at once, or after its timer when the launcher already has the shortcut
		Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity screen = Host.next(splash);
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so a zero width or height here would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
		for (String text : Host.texts(root)) {
			System.out.println("  " + text);
		}
		server.stop();
	}
}
