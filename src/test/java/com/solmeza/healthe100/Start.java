/*
 * Runs the launcher screen and then the login screen under Robolectric, against the server that
 * StandIn.server() reports, and writes down what each screen shows. WelcomeActivity is built
 * first. The test polls until that activity has queued its next start, then builds LoginActivity
 * from that same intent. For each activity, show prints every visible text view, depth first, and
 * then draws the decor view into a 480 by 800 PNG under target/start/. Nothing is asserted: the
 * only output is the console lines and the image files.
 */
package com.solmeza.healthe100;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The app's start for a person (README): starts the stand-in server and the launcher activity under
 * Robolectric, prints what each screen shows and saves a screenshot of it in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Prints the server's address before any screen is built, so the run's output starts with
		// it.
		System.out.println("stand-in server: " + StandIn.server().url());
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome, "welcome");
		// Polls until WelcomeActivity has queued its next activity. peekNextStartedActivity leaves
		// the intent in the queue, so getNextStartedActivity below can still take it.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		// The intent that WelcomeActivity started is reused to build LoginActivity, so the login
		// screen sees the same component and extras.
		show(Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get(),
				"login");
	}

	/**
	 * Prints first and draws second, so each screen's text lines appear in the output just above
	 * its screenshot path.
	 */
	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// Measures and lays out the decor view at exactly the bitmap's size, so draw fills the
		// whole 480 by 800 image rather than using whatever size the view already had.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name + ".png");
		// Creates target/start on the first run. The result is ignored, so a directory that
		// already exists is fine.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The quality argument of 100 has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getPath());
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE returns at once, so a hidden or
	 * gone container hides its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
			// A view's own text wins over its hint, and a hint is printed in parentheses. A view
			// with neither prints nothing, but its children, if any, are still visited.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				System.out.println("  " + kind + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
