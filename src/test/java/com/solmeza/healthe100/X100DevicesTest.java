/*
 * Tests the X100 oximeter and sleep monitor screens over a shadowed Bluetooth link. Each test logs
 * in with its own phone number. bond turns Bluetooth on and registers one bonded device. connect
 * clicks the screen's connect view, lets X100DeviceListActivity pick that device, returns
 * RESULT_OK to the screen, and then pipes the device's streams into the socket the app opened. The
 * tests then poll the screen's fields. unlink runs after each test and clears the static state of
 * X100HEBluetoothManager, so the next test starts with no link.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.healthe100.db.LocalSleepMonitorTable;

import devices.X100Oximeter;
import devices.X100SleepMonitor;

/**
 * Over Bluetooth: the stand-in X100 oximeter and sleep monitor, bonded as "HW-X100" and
 * linked through the socket shadow from the blood oxygen and the sleep monitoring screens.
 */
@RunWith(RobolectricTestRunner.class)
public class X100DevicesTest {
	/**
	 * Set by logIn and used in the history query of the oximeter test.
	 */
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		// The number's suffix depends on System.nanoTime, so repeated logins will probably
		// register different numbers. For example, a nanoTime ending in 1234 gives the suffix
		// 11234.
		com.solmeza.healthe100.net.packets.LoginPacket packet = StandIn.logIn("1360000" + (System.nanoTime() % 10000 + 10000), "赵六");
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/** Drops the Bluetooth link a test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		// The server is closed first. Only after that are the socket, stream, device type and
		// communicate object cleared, along with the stored device names.
		X100HEBluetoothManager.Close_Bluetooth_Server();
		X100HEBluetoothManager.socket = null;
		X100HEBluetoothManager.out = null;
		X100HEBluetoothManager.BtDeviceClassType = "";
		X100HEBluetoothManager.setCommunicateObject(null);
		X100HEBluetoothManager.clearBtDeviceName();
		X100HEBluetoothManager.clearBtDeviceNameClass();
	}

	/** The device, bonded to the phone as "HW-X100", with Bluetooth on. */
	private static void bond() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is switched on, so the app finds the adapter enabled.
		shadowOf(adapter).setEnabled(true);
		// connect later asserts this address in Server_BT_mac, and a test's readings come over a
		// link only when this bonded device is picked.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		shadowOf(device).setName("HW-X100");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/**
	 * The screen's connect click: it picks the bonded device in X100DeviceListActivity and, given its
	 * result, links to it; the device is joined to the socket the link made.
	 */
	private static void connect(Activity screen, int connectView, InputStream deviceOut, OutputStream deviceIn)
			throws Exception {
		screen.findViewById(connectView).performClick();
		// The connect click must start the device list first. Its intent is taken here and reused
		// for the result.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(X100DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		X100DeviceListActivity list = Robolectric.buildActivity(X100DeviceListActivity.class, pick).setup().get();
		// During setup, the list activity picks the device on its own and finishes, leaving the
		// device's address in Server_BT_mac.
		assertTrue(list.isFinishing());
		assertEquals("00:11:22:33:44:66", X100HEBluetoothManager.Server_BT_mac);
		// Returning RESULT_OK makes the screen open the link, which creates
		// X100HEBluetoothManager.socket. The two pipes below need that socket, so they must come
		// after this call.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The device's output feeds the socket's input, and the socket's output feeds the device's
		// input. That gives a two-way link.
		StandIn.pipe(deviceOut, shadowOf(X100HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(X100HEBluetoothManager.socket).getOutputStreamSink(), deviceIn);
	}

	@Test
	public void theOximetersReadingIsShownAdvisedAndStored() throws Exception {
		final X100BloodOxygenActivity oxygen = Robolectric.buildActivity(X100BloodOxygenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), X100BloodOxygenActivity.class)).setup().get();
		// Waits until the loading dialog is absent or hidden before connecting.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog loading = ShadowDialog.getLatestDialog();
				return loading == null || !loading.isShowing();
			}
		});
		final X100Oximeter oximeter = new X100Oximeter(95, 68);
		bond();
		// Toasts are reset, so the toast checked after connect can only come from the connect
		// step.
		ShadowToast.reset();
		connect(oxygen, R.id.Linearlayout01, oximeter.getInputStream(), oximeter.getOutputStream());
		assertEquals("开始连接设备", ShadowToast.getTextOfLatestToast());

		// linked, the app asks for real-time data and the reading fills the fields
		final EditText saturation = (EditText) oxygen.findViewById(R.id.EditText01);
		final EditText pulse = (EditText) oxygen.findViewById(R.id.EditText02);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "95".equals(saturation.getText().toString()) && "68".equals(pulse.getText().toString());
			}
		});
		// isSending means the app asked the device for real-time data.
		assertTrue(oximeter.isSending());

		// Button01 submits the reading. The display screen starts later, so the test polls for it.
		oxygen.findViewById(R.id.Button01).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(oxygen).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(oxygen).getNextStartedActivity();
		assertEquals(X100BloodOxygenDisplayActivity.class.getName(), next.getComponent().getClassName());
		X100BloodOxygenDisplayActivity display = Robolectric.buildActivity(X100BloodOxygenDisplayActivity.class, next)
				.setup().get();
		assertEquals("95", ((TextView) display.findViewById(R.id.tv_bp_gaoya)).getText().toString());
		assertEquals("68", ((TextView) display.findViewById(R.id.tv_bp_diya)).getText().toString());
		// A one-element array, so the anonymous Callable can pass the last server reply out for
		// the failure message below.
		final String[] stored = new String[1];
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polled with dataType "2", because the upload may still be in progress when the
				// display screen opens.
				stored[0] = StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
						+ ",\"dataType\":\"2\",\"date\":\"\"}");
				return stored[0].contains("\"spo2\":\"95\"");
			}
		});
		assertTrue(stored[0], stored[0].contains("\"pr\":\"68\""));

		// leaving the screen stops the real-time data
		oxygen.onBackPressed();
		assertTrue(oxygen.isFinishing());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !oximeter.isSending();
			}
		});
	}

	@Test
	public void theSleepMonitorsNightIsKeptAndAnalysed() throws Exception {
		final X100SleepMonitorActivity sleep = Robolectric.buildActivity(X100SleepMonitorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), X100SleepMonitorActivity.class)).setup().get();
		// a night of 150 samples, one every 182 seconds: 22:30 to 06:05
		int[] spo2 = new int[150];
		int[] pulse = new int[150];
		for (int i = 0; i < spo2.length; i++) {
			spo2[i] = 95 + i % 3;
			pulse[i] = 60 + i % 5;
		}
		X100SleepMonitor monitor = new X100SleepMonitor("2024-03-01 22:30:00", 182, spo2, pulse);
		bond();
		connect(sleep, R.id.btn_sleep_connect, monitor.getInputStream(), monitor.getOutputStream());

		final TextView time = (TextView) sleep.findViewById(R.id.tv_sleep_time);
		// Waits until the time field shows the night's start and end. The duration and result
		// fields are then read without waiting.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "睡眠时间：2024-03-01 22:30:00 - 2024-03-02 06:05:00".equals(time.getText().toString());
			}
		});
		assertEquals("睡眠时长：7小时35分钟", ((TextView) sleep.findViewById(R.id.tv_sleep_duration)).getText().toString());
		assertEquals("分析结果：无明显睡眠呼吸暂停", ((TextView) sleep.findViewById(R.id.tv_sleep_result)).getText().toString());
		// Exactly one sleep row is stored for the logged-in user's pid.
		assertEquals(1, LocalSleepMonitorTable.getInstance()
				.readLocalBloodOxygen(HEApplication.getInstance().getLoginUserInfoPid()).size());
		assertEquals("300", LocalSleepMonitorTable.getInstance()
				.readLocalBloodOxygen(HEApplication.getInstance().getLoginUserInfoPid()).get(0).getSleepValied());
	}
}
