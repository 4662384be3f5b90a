/*
 * Runs the whole blood oxygen path with a RuiKangOximeter object joined to the app's Bluetooth
 * socket by two StandIn.pipe threads. The test bonds a shadow device and lets the connect click
 * pick it in DeviceListActivity. It then checks the handshake through the app's broadcasts, the
 * reading in the input fields, the advice on the result screen, the record on the server and the
 * local copy's send status. HEBluetoothManager keeps the link in static fields, so unlink must
 * clear them after each test.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.db.LocalBloodOxygenTable;
import com.solmeza.healthe100.net.packets.LoginPacket;

import devices.RuiKangOximeter;

/**
 * Over Bluetooth: the stand-in RuiKang oximeter, bonded as "PC-60NW-1" and linked through the
 * socket shadow from the v1 blood oxygen screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RuiKangOximeterTest {
	/**
	 * Taken from the login reply; used both in the server history request and in the local table
	 * lookup.
	 */
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		// Varies the phone per run: when nanoTime % 10000 is 4321 the suffix is 14321, giving
		// 137000014321.
		LoginPacket packet = StandIn.logIn("1370000" + (System.nanoTime() % 10000 + 10000), "钱七");
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/** Drops the Bluetooth link the test made: the manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
		HEBluetoothManager.Server_BT_mac = null;
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.clearBtDeviceNameClass();
	}

	/** Whether the app has broadcast the oximeter's answer to the given command. */
	private static boolean answered(int command) {
		// Scans every broadcast sent so far, so once an answer has been broadcast it counts for
		// the rest of the test. The defaults 0 and 0xFF keep an intent without those extras from
		// matching data id 3, or any command but 0xFF.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("receive rsp".equals(sent.getAction()) && sent.getIntExtra("receive rsp data id", 0) == 3
					&& sent.getIntExtra("receive rsp cmd id", 0xFF) == command) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theOximetersReadingIsShownAdvisedAndSent() throws Exception {
		final BloodOxygenActivity oxygen = Robolectric.buildActivity(BloodOxygenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BloodOxygenActivity.class)).setup().get();
		final RuiKangOximeter oximeter = new RuiKangOximeter(97, 72);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must be enabled and list the device as bonded for DeviceListActivity to find
		// it among the bonded devices.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		shadowOf(device).setName("PC-60NW-1");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// the connect click picks the bonded oximeter in DeviceListActivity and links to it
		oxygen.findViewById(R.id.textView1).performClick();
		Intent pick = shadowOf(oxygen).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		// The list finishes by itself during setup, having chosen the bonded device and written
		// its address and class type into HEBluetoothManager.
		assertTrue(list.isFinishing());
		assertEquals("00:11:22:33:44:77", HEBluetoothManager.Server_BT_mac);
		assertEquals("BtSpo2RuiKang", HEBluetoothManager.BtDeviceClassType);
		// Delivering the pick back to the blood oxygen screen opens the link; the pipes read
		// HEBluetoothManager.socket, so they are joined only after this result.
		shadowOf(oxygen).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The oximeter's output feeds the socket's input, and what the app writes to the socket
		// reaches the oximeter's input.
		StandIn.pipe(oximeter.getInputStream(), shadowOf(HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(HEBluetoothManager.socket).getOutputStreamSink(), oximeter.getOutputStream());

		// linked, the app asks the version, checks the link and enables the parameters
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Command 4 is the one waited on; by then commands 3 and 0 are expected to be
				// answered already and the oximeter to be sending parameters.
				return answered(4);
			}
		});
		assertTrue(answered(3));
		assertTrue(answered(0));
		assertTrue(oximeter.isSendingParam());

		// the reading fills the fields
		oximeter.measure();
		final EditText saturation = (EditText) oxygen.findViewById(R.id.edtspo2);
		final EditText pulse = (EditText) oxygen.findViewById(R.id.edtpr);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "97".equals(saturation.getText().toString()) && "72".equals(pulse.getText().toString());
			}
		});

		// committed, it is advised on the result screen, kept locally and sent
		oxygen.findViewById(R.id.btnCommit).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(oxygen).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(oxygen).getNextStartedActivity();
		assertEquals(BloodOxygenDisplayActivity.class.getName(), next.getComponent().getClassName());
		BloodOxygenDisplayActivity display = Robolectric.buildActivity(BloodOxygenDisplayActivity.class, next)
				.setup().get();
		assertEquals("97", ((TextView) display.findViewById(R.id.bloodoxy_saturation)).getText().toString());
		assertEquals("72", ((TextView) display.findViewById(R.id.bloodoxy_heartrate)).getText().toString());
		assertEquals("您本次监测的血氧饱和度为97%，在正常范围内。",
				((TextView) display.findViewById(R.id.bloodoxy_Read)).getText().toString());
		// A commit empties the saturation field.
		assertEquals("", saturation.getText().toString());
		// A one-element array carries the last reply out of the anonymous Callable, whose captured
		// locals must be final.
		final String[] stored = new String[1];
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The upload happens in the background, so the member's history is polled until
				// the saturation appears.
				stored[0] = StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
						+ ",\"dataType\":\"2\",\"date\":\"\"}");
				return stored[0].contains("\"spo2\":\"97\"");
			}
		});
		assertTrue(stored[0], stored[0].contains("\"pr\":\"72\""));
		// the local copy is marked sent once the server has taken it
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<LocalBloodOxygen> kept = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNo,
						userSeq + "");
				// Exactly one local record is required, so a second save of the same reading would
				// keep this wait from ever passing.
				return kept.size() == 1 && kept.get(0).getSendStatus() == LocalBloodOxygen.STATE_SEND_Oxygen;
			}
		});
		assertEquals("97", LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNo, userSeq + "").get(0)
				.getSpo2());
	}
}
