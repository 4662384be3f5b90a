/*
 * Inflates every layout the app declares inside a Robolectric activity. The test fails once,
 * listing every layout that would not inflate together with the cause of each failure.
 */
package com.branemex.health.e100;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflatesWithTheAppsViews() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<String>();
		// R.layout's public static int fields are the layout ids, which is why getInt is called
		// with null.
		for (Field layout : R.layout.class.getFields()) {
			try {
				// Passing a parent lets the root's layout params resolve, and false keeps the view
				// unattached to it.
				inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				// Failures are collected instead of failing at once, so one run reports every
				// broken layout.
				failed.add(layout.getName() + ": " + e.getCause());
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
