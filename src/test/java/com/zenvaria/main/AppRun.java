package com.zenvaria.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvaria.JobTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the host's part and no more. It starts the stub server and
 * points the app at it, grants the permissions a user grants at install, launches the manifest's
 * launcher activity, runs the main looper as the device would, follows each activity the app
 * starts, and prints what the screen it ends on shows, with a PNG of it in target/. On the
 * first-run guide it taps 开始 as a new user does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends JobTestBase {

	@Test
	public void run() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = start(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch);
		System.out.println("started " + current.getLocalClassName());
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 6000) {
			idle(50);
			Thread.sleep(20);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = start(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next);
				System.out.println("started " + current.getLocalClassName());
				quietSince = System.currentTimeMillis();
			} else if (current instanceof GuideActivity) {
				View start = current.findViewById(R.id.start);
				((android.support.v4.view.ViewPager) current.findViewById(R.id.guide_vp))
						.setCurrentItem(2);
				idle(100);
				if (start.isShown()) {
					System.out.println("tapping 开始 on the guide");
					start.performClick();
				}
			}
		}
		View root = current.getWindow().getDecorView();
		System.out.println("screen " + current.getLocalClassName() + " shows:");
		for (String text : visibleTexts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// a first frame starts the images' fade-ins, which the screen has ended by the next one
		root.draw(new Canvas(bitmap));
		idle(500);
		root.draw(new Canvas(bitmap));
		File png = new File("target/app-run.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png.getAbsolutePath());
	}
}
