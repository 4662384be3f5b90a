/*
 * Drives the blood-pressure entry screen under Robolectric for a member logged in before each
 * test. The type helper fills the three fields and presses commit, and each test checks what
 * follows. The first test follows one reading into the display screen it starts, then into the
 * history list and the row that reopens it. It then closes the screen and checks that a later
 * device-state notice raises no dialog. The second test checks the refusal toasts and that no
 * screen is started.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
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
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;

/** Blood pressure typed on the home tile's screen, advised, uploaded, shown and listed in its history. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressActivity2Test {
	/**
	 * The controller is kept, not just the activity, so the first test can pause, stop and destroy
	 * the screen at its end.
	 */
	private ActivityController<BloodPressActivity2> screen;
	private BloodPressActivity2 bp;

	@Before
	public void openTheScreen() throws Exception {
		// Logging in comes before building, because setup() takes the screen through create, start
		// and resume in one go.
		MeasureMember.logIn("13800000019");
		screen = Robolectric.buildActivity(BloodPressActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), BloodPressActivity2.class)).setup();
		bp = screen.get();
	}

	/**
	 * Every call sets all three fields, so nothing typed by an earlier call is left over.
	 * performClick runs the commit listener on the test thread before returning.
	 */
	private void type(String high, String low, String pulse) {
		((EditText) bp.findViewById(R.id.edtHight)).setText(high);
		((EditText) bp.findViewById(R.id.edtLow)).setText(low);
		((EditText) bp.findViewById(R.id.edtPulse)).setText(pulse);
		bp.findViewById(R.id.btnCommit).performClick();
	}

	@Test
	public void aReadingIsAdvisedUploadedShownAndListed() throws Exception {
		type("150", "85", "72");
		// The display intent need not be recorded when the click returns, so the test waits for it
		// rather than reading it at once.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(bp).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity also removes the intent from the queue, so the history intent
		// taken later is the next one recorded.
		BloodPressDisplayActivity display = Robolectric.buildActivity(BloodPressDisplayActivity.class,
				shadowOf(bp).getNextStartedActivity()).setup().get();
		assertEquals("150", ((TextView) display.findViewById(R.id.bloodpress_high)).getText().toString());
		assertEquals("72", ((TextView) display.findViewById(R.id.bloodpress_heartrate)).getText().toString());
		// For 150 over 85 the advice names the systolic value as high and quotes both numbers.
		assertEquals("您本次测量的血压为150/85mmHg，收缩压偏高，请注意休息、低盐饮食并复测。",
				((TextView) display.findViewById(R.id.bloodpress_Read)).getText().toString());

		bp.findViewById(R.id.btnBloodPresshistory).performClick();
		Intent history = shadowOf(bp).getNextStartedActivity();
		// The history activity is built from the intent the history button recorded.
		final BloodPressHistoryRecord record = Robolectric.buildActivity(BloodPressHistoryRecord.class, history).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) record.findViewById(R.id.user_record_listview);
				// The test expects exactly two entries and later taps position 1, the one carrying
				// this reading.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		ListView list = (ListView) record.findViewById(R.id.user_record_listview);
		shadowOf(list).performItemClick(1);
		Intent again = shadowOf(record).getNextStartedActivity();
		// The extra keys are read as the code spells them.
		assertEquals("150", again.getStringExtra("hight"));
		assertEquals("85", again.getStringExtra("low"));

		// left: a meter's later state no longer reaches the closed screen
		screen.pause().stop().destroy();
		// Dialogs are cleared first, so any dialog found afterwards can only come from the notice
		// below.
		ShadowDialog.reset();
		HEApplication.getInstance().notifyEcgState(10, "连接中");
		// Idling runs the work posted to the main looper, so a dialog the notice would post exists
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anEmptyOrImpossibleReadingIsRefused() throws Exception {
		type("", "85", "72");
		assertEquals("请输入高血压", ShadowToast.getTextOfLatestToast());
		type("150", "", "72");
		assertEquals("请输入低血压", ShadowToast.getTextOfLatestToast());
		type("150", "85", "");
		assertEquals("请输入脉搏", ShadowToast.getTextOfLatestToast());
		// A systolic 80 below a diastolic 85 gets a confirmation toast instead of being sent.
		type("80", "85", "72");
		assertEquals("请您确认，输入高压值是/否正确", ShadowToast.getTextOfLatestToast());
		// None of the four refused attempts started a screen.
		assertNull(shadowOf(bp).getNextStartedActivity());
	}
}
