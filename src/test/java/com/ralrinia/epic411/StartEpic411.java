/*
 * Starts the server, launches Epic411_welcome with a launcher intent, and opens the activity it
 * starts next. It then prints that screen's class name and text, and renders its decor view to
 * target/screen.png.
 */
package com.ralrinia.epic411;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start (README): launches Epic411 as a phone's launcher would, prints and pictures the first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEpic411 {
	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(org.robolectric.RuntimeEnvironment.getApplication(), Epic411_welcome.class);
		Robolectric.buildActivity(Epic411_welcome.class, launch).setup();
		// The welcome screen starts another activity; the output and picture are of that activity.
		Activity screen = AppRun.open(AppRun.nextStarted());
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + AppRun.screenText(root));
		// Native graphics mode makes draw produce real pixels. The bitmap takes the laid-out
		// root's size, and createBitmap throws if either size is zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value 100 has no effect on the output.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}
}
