/*
 * Drives the cholesterol screen under Robolectric against the StandIn server, starting each test
 * from a member logged in by MeasureMember. That member's serviceNo and userSeq build the JSON
 * queries used to check what the screen uploaded. The main path types a reading, commits it, waits
 * until the display screen is queued and the chart data carries the value, then opens that display
 * from the queued intent and checks the stored history. The refusal test checks only the toasts
 * and that no screen was started.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;

/** Cholesterol measured on the home tile's screen, advised from the algorithm table, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class CholActivityTest {
	/**
	 * Set by logIn before every test and read inside the anonymous Callable and the query strings
	 * below.
	 */
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		// member[0] is the serviceNo and member[1] the userSeq as a decimal string, hence the
		// parse.
		String[] member = MeasureMember.logIn("13800000021");
		serviceNo = member[0];
		userSeq = Integer.parseInt(member[1]);
	}

	@Test
	public void aTypedReadingIsAdvisedUploadedAndShown() throws Exception {
		final CholActivity2 chol = Robolectric.buildActivity(CholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), CholActivity2.class)).setup().get();
		((EditText) chol.findViewById(R.id.edtChol)).setText("5.6");
		chol.findViewById(R.id.btnCommit).performClick();
		// Both conditions are needed: the display intent can be queued before the upload has
		// landed, and the chart query for dataType 8 contains 5.6 only once the server holds the
		// reading.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
				// below can still take it after the wait.
				return shadowOf(chol).peekNextStartedActivity() != null
						&& StandIn.call("GET_CHART_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
								+ ",\"dataType\":\"8\"}").contains("5.6");
			}
		});
		Intent shown = shadowOf(chol).getNextStartedActivity();
		assertEquals(CholDisplayActivity.class.getName(), shown.getComponent().getClassName());
		// Built from the captured intent, so the display shows exactly what the cholesterol screen
		// handed it.
		CholDisplayActivity display = Robolectric.buildActivity(CholDisplayActivity.class, shown).setup().get();
		assertEquals("5.6", ((TextView) display.findViewById(R.id.chol_text)).getText().toString());
		assertEquals("您本次测量的总胆固醇为5.6mmol/L，边缘升高，请减少高脂肪食物的摄入。",
				((TextView) display.findViewById(R.id.chol_Read)).getText().toString());
		String stored = StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
				+ ",\"dataType\":\"8\",\"date\":\"\"}");
		// Passing stored as the message prints the whole server reply if either key is missing;
		// the key cholestero is matched as the server spells it.
		assertTrue(stored, stored.contains("\"cholestero\":\"5.6\"") && stored.contains("\"ifException\":\"1\""));
	}

	@Test
	public void anEmptyOrOutOfRangeReadingIsRefused() throws Exception {
		CholActivity2 chol = Robolectric.buildActivity(CholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), CholActivity2.class)).setup().get();
		chol.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入胆固醇", ShadowToast.getTextOfLatestToast());
		// A fresh screen is built so the second check starts from an empty field and an empty
		// queue of started activities.
		chol = Robolectric.buildActivity(CholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), CholActivity2.class)).setup().get();
		((EditText) chol.findViewById(R.id.edtChol)).setText("16");
		chol.findViewById(R.id.btnCommit).performClick();
		assertEquals("正确的胆固醇值3-7", ShadowToast.getTextOfLatestToast());
		// A value of 16 lies outside the 3 to 7 range the toast names, so no display screen may be
		// started.
		assertNull(shadowOf(chol).getNextStartedActivity());
	}
}

/** Test helper: registers a member on the stand-in server and logs it in as the app's login does. */
final class MeasureMember {
	/** The member's serviceNo and userSeq. */
	static String[] logIn(String phone) throws Exception {
		LoginPacket packet = StandIn.logIn(phone, "张三");
		// userSeq comes from the first registered user in the login packet and is returned as a
		// string beside serviceNo.
		return new String[] { packet.getServiceNo(), String.valueOf(packet.getRegistUserInfos().get(0).getUserSeq()) };
	}
}
