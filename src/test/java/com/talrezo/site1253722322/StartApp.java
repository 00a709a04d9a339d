/*
 * Asks the package manager for the launch intent, so the activity the manifest marks as launcher
 * is the one started, then builds it as WebActivity.
 */
package com.talrezo.site1253722322;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, under Robolectric: mvn -q test -Dtest=StartApp
 * It prints what the screen loads and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// visible() attaches the window so the decor view is laid out with a positive width and
		// height, which createBitmap below needs.
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, launcher).setup().visible().get();
		WebView web = activity.findViewById(R.id.web);
		// getLastLoadedUrl is recorded by Robolectric's WebView shadow and reports what loadUrl
		// was given; nothing is fetched.
		System.out.println(launcher.getComponent().getShortClassName() + " loads " + shadowOf(web).getLastLoadedUrl()
				+ "\nuser agent: " + web.getSettings().getUserAgentString());
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, which is Maven's project root when the
		// test runs under mvn.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
