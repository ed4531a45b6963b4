/*
 * Renders the login screen once with the app wired to a StubServer on its default port. The
 * try/finally ties the server's lifetime to the run.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.example.beibeistudent.util.CustomerHttpClient;

import server.StubServer;

/**
 * Starts the app on its host, Robolectric: the backend stand-in from stubs/ on the port the app's
 * default server setting names (8080), the host's mounted external storage and media info for the
 * player (the book downloads and audio need them), then the launcher activity, and writes a PNG of
 * the screen it shows. Run with `mvn -q test -Dtest=StartApp` (the README's start command); not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// getPort() gives -1 if DEFAULT_SERVER names no explicit port, and StubServer would then
		// get -1.
		StubServer server = new StubServer(new URL(CustomerHttpClient.DEFAULT_SERVER).getPort());
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		try {
			Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
			View screen = launcher.getWindow().getDecorView();
			// NATIVE graphics mode makes draw() produce real pixels. The decor view has its size
			// from the qualifiers: 360 by 640 dp at xhdpi, which is 720 by 1280 pixels.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screens/" + launcher.getClass().getSimpleName() + ".png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen of " + launcher.getClass().getSimpleName() + " written to " + png);
		} finally {
			// Stopped in finally so the fixed port is freed even when drawing or writing fails.
			server.stop();
		}
	}
}
