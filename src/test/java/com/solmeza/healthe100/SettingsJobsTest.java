/*
 * Exercises SystemSettingActivity: its choices against the shared preferences they write, and its
 * actions against the app's state. Each test logs in through StandIn, opens the screen, clicks or
 * slides views, and checks toasts, stored preferences, started screens and the process state.
 * Dialogs are answered through confirm, which also runs the main looper so that the work the click
 * posts completes.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.branemex.health.e100.R;

/** Settings: sound, cache size and clearing, Wi-Fi-only upload, interface, update check, sign out, exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Logs in first so the screen opens for a member; this also starts a fresh server for the
	 * test.
	 */
	private static SystemSettingActivity open() throws Exception {
		StandIn.logIn("13800000641", "郑一");
		return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
	}

	/** Slides a switch to the right, as a finger would. */
	private static void switchOn(View view) {
		// Both events share down time t; the up event comes 100 ms later at x 10000, far to the
		// right of the down at 0.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10000, 0, 0));
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the most recent alert dialog is answered; an earlier one still open is left alone.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theChoicesAreKept() throws Exception {
		SystemSettingActivity settings = open();
		Context app = RuntimeEnvironment.getApplication();
		settings.findViewById(R.id.setting_sound_close).performClick();
		assertEquals("2", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sound", ""));
		settings.findViewById(R.id.setting_sound_open).performClick();
		assertEquals("1", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sound", ""));

		EditText size = (EditText) settings.findViewById(R.id.cachesize);
		size.setText("2000");
		settings.findViewById(R.id.commitcache).performClick();
		assertEquals("请输入1-1024M范围", ShadowToast.getTextOfLatestToast());
		// The default argument is "20", so this holds whether the rejected entry left the value
		// unwritten or at 20.
		assertEquals("20", app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString(SystemSettingActivity.CACHE_SIZE, "20"));
		// An empty entry is rejected with the same range message as 2000.
		size.setText("");
		settings.findViewById(R.id.commitcache).performClick();
		assertEquals("请输入1-1024M范围", ShadowToast.getTextOfLatestToast());
		size.setText("50");
		settings.findViewById(R.id.commitcache).performClick();
		assertEquals("缓存大小设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("50", app.getSharedPreferences("cache", Context.MODE_PRIVATE).getString(SystemSettingActivity.CACHE_SIZE, ""));

		switchOn(settings.findViewById(R.id.wifi_upload));
		assertTrue(app.getSharedPreferences("wifi_upload", Context.MODE_PRIVATE).getBoolean(SystemSettingActivity.WIFI_NET_STATE, false));
		switchOn(settings.findViewById(R.id.switchButton));
		assertTrue(app.getSharedPreferences("new_old", Context.MODE_PRIVATE).getBoolean(SystemSettingActivity.NEW_OLD_STATE, false));

		// the settings shown again come from what was kept
		SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertEquals("50", ((EditText) again.findViewById(R.id.cachesize)).getText().toString());
	}

	@Test
	public void clearCheckSignOutAndExit() throws Exception {
		SystemSettingActivity settings = open();
		// Built before sign-out, which finishes the first screen; this one is kept for the exit
		// step.
		SystemSettingActivity other = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_clean_cache).performClick();
		confirm();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.setting_update).performClick();
		// The update check answers only after the server replies, so the toast is waited for.
		StandIn.waitForToast("已经是最新的版本，不需要更新!");

		settings.findViewById(R.id.setting_cancel).performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertFalse(HEApplication.getInstance().isLogin());
		assertNull(HEApplication.getInstance().getLoginRegistUserInfo());

		other.findViewById(R.id.setting_exit).performClick();
		confirm();
		assertTrue(other.isFinishing());
		// Exit finishes the screen and kills the process, which ShadowProcess records rather than
		// ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
