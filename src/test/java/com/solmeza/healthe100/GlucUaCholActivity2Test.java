/*
 * Types blood sugar values on the entry screen and checks the on-screen refusals. It then uploads
 * a valid reading and follows the started display screen, checking what it shows and what the
 * server's chart data holds. Last, the screen is destroyed and a meter state change is sent, and
 * the test checks that no dialog appears.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branemex.health.e100.R;

/** Blood sugar typed on the home tile's screen, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class GlucUaCholActivity2Test {

	@Test
	public void aReadingIsUploadedAndShownAndABadOneRefused() throws Exception {
		// The returned array holds the member's serviceNo at index 0 and userSeq at index 1, both
		// used in the chart query below.
		String[] member = MeasureMember.logIn("13800000020");
		ActivityController<GlucUaCholActivity2> screen = Robolectric.buildActivity(GlucUaCholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), GlucUaCholActivity2.class)).setup();
		final GlucUaCholActivity2 sugar = screen.get();
		// An empty field, 0 and "." are each refused with a toast. The toasts are read at once
		// because no request is made, and no screen is started.
		sugar.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入血糖数据", ShadowToast.getTextOfLatestToast());
		((EditText) sugar.findViewById(R.id.edtSugar)).setText("0");
		sugar.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入大于0的范围值", ShadowToast.getTextOfLatestToast());
		((EditText) sugar.findViewById(R.id.edtSugar)).setText(".");
		sugar.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入大于0的范围值", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sugar).getNextStartedActivity());

		((EditText) sugar.findViewById(R.id.edtSugar)).setText("6.8");
		((Spinner) sugar.findViewById(R.id.spinnerInputPeriod)).setSelection(2);
		// Period index 2 is shown as 餐后2小时 and stored as inputPeriod "2".
		sugar.findViewById(R.id.btnCommit).performClick();
		// The display screen is started only after the upload replies, so the test waits until its
		// intent is queued.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(sugar).peekNextStartedActivity() != null;
			}
		});
		BloodSugarDisplayActivity display = Robolectric.buildActivity(BloodSugarDisplayActivity.class,
				shadowOf(sugar).getNextStartedActivity()).setup().get();
		assertEquals("6.8", ((TextView) display.findViewById(R.id.bloodsugar_text)).getText().toString());
		assertEquals("餐后2小时", ((TextView) display.findViewById(R.id.bloodsugar_period)).getText().toString());
		// dataType 3 asks for this member's blood sugar chart data.
		String stored = StandIn.call("GET_CHART_DATA", "{\"serviceNo\":\"" + member[0] + "\",\"userSeq\":" + member[1]
				+ ",\"dataType\":\"3\"}");
		assertTrue(stored, stored.contains("\"sugar\":\"6.8\"") && stored.contains("\"inputPeriod\":\"2\""));

		// left: a meter's later state no longer reaches the closed screen
		screen.pause().stop().destroy();
		// Dialogs are reset so the null check below sees only a dialog raised by the state change.
		ShadowDialog.reset();
		HEApplication.getInstance().notifyEcgState(10, "连接中");
		// Idling runs any work the notification posted to the main thread before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
