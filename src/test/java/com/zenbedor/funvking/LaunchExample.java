package com.zenbedor.funvking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import standin.Server;

/**
 * The README's start command, not a test (its name keeps it out of `mvn test`): the host's part of a
 * start on a phone. With the server stand-in running, it opens the app by its launcher intent, runs
 * the splash the app opens over itself, lets the main looper run, prints the texts on the screen and
 * saves a screenshot to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		Server server = Server.start(0);
		server.useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			Activity splash = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			TestSupport.waitFor(splash::isFinishing, 15000);
		}
		long end = System.currentTimeMillis() + 5000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end, 10000);

		View root = main.getWindow().getDecorView();
		System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- screenshot: target/launch.png (" + root.getWidth() + "x" + root.getHeight() + ")");
		server.stop();
	}

	private static void printTexts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0)
				s = ((TextView) v).getHint();
			if (s != null && s.length() > 0)
				System.out.println(s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
