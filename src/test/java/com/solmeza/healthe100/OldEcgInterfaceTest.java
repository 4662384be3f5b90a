/*
 * Checks the old ECG interface, which setup selects by storing NEW_OLD_STATE as true after logging
 * a member in. Tests walk the ECG home's buttons and the tab shell, where custom shadows stand in
 * for the tab framework. They drive HEBluetoothManager's static state to link a B100 recorder and
 * feed it a lead-off frame. They also call the server directly to see its upload and translation
 * refusals. Because the Bluetooth manager keeps static state, the @After step drops any link so
 * the next test starts unlinked.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.product.core.EcgFactory;

import mcloud.EcgServices;

/**
 * The old ECG interface (chosen with "new_old_state"): its 心电 home, the tab shell with the
 * member's left menu, sign-out and exit, the measuring screen and the lead-off failure the B100 recorder reports; and the
 * server's refusals of an ECG upload and of a reading with no count left.
 */
@RunWith(RobolectricTestRunner.class)
public class OldEcgInterfaceTest {
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		// nanoTime % 10000 + 10000 gives a five-digit suffix, so 1234 becomes "139000011234". Each
		// run then most likely registers a new phone.
		com.solmeza.healthe100.net.packets.LoginPacket packet = StandIn.logIn("1390000" + (System.nanoTime() % 10000 + 10000), "李四");
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		// The flag must be stored before any screen opens, since it selects the old interface.
		HEApplication.getInstance().sharedpNewOld.edit().putBoolean(SystemSettingActivity.NEW_OLD_STATE, true).commit();
	}

	/** Drops the Bluetooth link a test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
	}

	/** The gene tile's 心电 with the old interface chosen. */
	private TestMenuActivity ecgHome() {
		return Robolectric.buildActivity(TestMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestMenuActivity.class)).setup().get();
	}

	@Test
	public void theOldInterfacesEcgHomeOpensTheHistoryAndTheTabbedInterface() throws Exception {
		TestMenuActivity home = ecgHome();
		// The home's title reads 心电. The right button opens the history and the left one opens the
		// tabbed interface.
		assertEquals("心电", ((TextView) home.findViewById(R.id.actionbar_compat_text)).getText().toString());
		home.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals(HeartHistoryRecord.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.actionbar_left_btn).performClick();
		assertEquals(HeartElecMainMenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the old start page beside it opens the same history
		HeartElecStartActivity start = Robolectric.buildActivity(HeartElecStartActivity.class).setup().get();
		start.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals(HeartHistoryRecord.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = { TabbedActivities.class, TabbedActivities.Spec.class, TabbedActivities.Group.class, TabbedActivities.Manager.class })
	public void theTabbedInterfaceShowsItsTabsAndItsLeftMenuSignsOutAndExits() throws Exception {
		final HeartElecMainMenuActivity main = Robolectric.buildActivity(HeartElecMainMenuActivity.class).setup().get();
		final TestMenuActivity home = (TestMenuActivity) main.getCurrentActivity();
		// The first tab's indicator is hidden.
		assertEquals(View.GONE, ((TabHost) main.findViewById(R.id.main_tabhost)).getTabWidget().getChildAt(0).getVisibility());
		assertEquals("李四", ((TextView) main.findViewById(R.id.main_left_tv_name)).getText().toString());

		// 菜单 in the home tab slides the member's menu in, and choosing a tab slides it out
		final View left = main.findViewById(R.id.main_left);
		// The menu's hidden margin is captured before opening it, so the test can later wait for
		// the menu to return to exactly that position.
		final int hidden = ((LinearLayout.LayoutParams) left.getLayoutParams()).leftMargin;
		home.findViewById(R.id.actionbar_left_btn).performClick();
		waitForMargin(left, 0);
		// Tab 4 holds the history. Switching tabs slides the menu back out.
		main.setCurrentTab(4);
		assertTrue(main.getCurrentActivity() instanceof HeartHistoryRecord);
		waitForMargin(left, hidden);

		main.findViewById(R.id.main_left_tv_name).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_cancel_tab).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the confirm button posted. Only after that are the
		// login state and the started login screen checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(HEApplication.getInstance().isLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_exit_tab).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Exit finishes the home tab's activity and kills this process. The record is cleared so
		// later tests don't see the kill.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		ShadowProcess.clearKilledProcesses();
	}

	private static void waitForMargin(final View left, final int margin) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((LinearLayout.LayoutParams) left.getLayoutParams()).leftMargin == margin;
			}
		});
	}

	@Test
	public void aLeadFallingOffEndsTheMeasurementOnTheFailureScreen() throws Exception {
		TestMenuActivity home = ecgHome();
		home.findViewById(R.id.imageViewHeartStart).performClick();
		Intent measuring = shadowOf(home).getNextStartedActivity();
		assertEquals(HeartEcgMeasureActivity.class.getName(), measuring.getComponent().getClassName());
		final HeartEcgMeasureActivity measure = Robolectric.buildActivity(HeartEcgMeasureActivity.class, measuring).setup().get();

		// the B100 recorder, bonded and linked over Bluetooth, reports its lead off (frame 0x12)
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The order matters: check the adapter, set the recorder's address and type, pick the
		// matching ECG protocol object, and only then connect.
		HEBluetoothManager.Check_Bluetooth_Exist(RuntimeEnvironment.getApplication());
		HEBluetoothManager.Server_BT_mac = "00:11:22:33:44:55";
		HEBluetoothManager.BtDeviceClassType = "B100";
		HEBluetoothManager.setCommunicateObject(EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType));
		HEBluetoothManager.Connect_To_Server();
		// Connecting finishes asynchronously, so the test waits for a connected static socket
		// before writing to it.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HEBluetoothManager.socket != null && HEBluetoothManager.socket.isConnected();
			}
		});
		OutputStream recorder = shadowOf(HEBluetoothManager.socket).getInputStreamFeeder();
		// A ten-byte frame whose first byte 0x12 is the lead-off report, followed by zeros.
		recorder.write(new byte[] { 0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		recorder.flush();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(measure).peekNextStartedActivity() != null;
			}
		});
		Intent failed = shadowOf(measure).getNextStartedActivity();
		assertEquals(HeartEcgFailMenuActivity.class.getName(), failed.getComponent().getClassName());
		// The measuring screen finishes as it starts the failure screen. The failure screen's
		// retry button finishes it as well.
		assertTrue(measure.isFinishing());
		HeartEcgFailMenuActivity fail = Robolectric.buildActivity(HeartEcgFailMenuActivity.class, failed).setup().get();
		fail.findViewById(R.id.btn_heartMeasure_again).performClick();
		assertTrue(fail.isFinishing());
	}

	@Test
	public void theServerRefusesABadUploadAndAReadingWithNoCountLeft() throws Exception {
		String who = "\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq;
		// A measurementTime that isn't a number of milliseconds is refused first, then an empty
		// heartData. Neither is stored, so the record list stays empty.
		assertTrue(StandIn.call("SEND_ECG_DATA_CH", "{" + who + ",\"measurementTime\":\"2016-01-01\",\"heartData\":\"AAAA\"}")
				.contains("measurementTime is error!"));
		assertTrue(StandIn.call("SEND_ECG_DATA_CH", "{" + who + ",\"measurementTime\":\"1451606400000\",\"heartData\":\"\"}")
				.contains("heartData is empty!"));
		assertEquals(0, EcgServices.records(StandIn.server, serviceNo, userSeq).size());

		// A valid upload creates one record, whose id is read straight from the server's stored
		// records.
		StandIn.call("SEND_ECG_DATA_CH", "{" + who + ",\"measurementTime\":\"1451606400000\",\"heartData\":\"AAAA\",\"heartRate\":\"70\"}");
		String id = EcgServices.records(StandIn.server, serviceNo, userSeq).get(0).get("id").getAsString();
		// The translation request is refused with the "over" message, and the record's
		// ifTranslation stays "0".
		assertTrue(StandIn.call("APPLY_TRANSLATION", "{" + who + ",\"id\":\"" + id + "\"}").contains("ECG_ANALYSIS is over!"));
		assertEquals("0", EcgServices.records(StandIn.server, serviceNo, userSeq).get(0).get("ifTranslation").getAsString());
	}
}
