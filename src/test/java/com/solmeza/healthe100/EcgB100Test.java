/*
 * Runs one ECG measurement through the B100 path. A bonded device with the B100's name is placed
 * on the shadow Bluetooth adapter, the ECG screen's connect button opens the device picker, and
 * the picker's result is handed back to the screen. Once the HEBluetoothManager link is up, a
 * B100Recorder is piped to and from the shadow socket. The test waits until the recording is
 * finished, the graph screen is queued and the server holds a record, then checks the heart rate
 * and the exact samples. The @After step drops the static link so later tests start unlinked.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.net.packets.LoginPacket;

import devices.B100Recorder;
import mcloud.EcgServices;

/** An ECG measured with the B100 recorder from the ECG screen, stored on the server and shown as a graph. */
@RunWith(RobolectricTestRunner.class)
public class EcgB100Test {

	/** Drops the Bluetooth link the test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
	}

	@Test
	public void aRecordingOfTheB100IsStoredAndShown() throws Exception {
		// The suffix comes from System.nanoTime, so the phone number changes from run to run and
		// registration does not meet a member left by an earlier run.
		LoginPacket packet = StandIn.logIn("13800" + (System.nanoTime() % 100000 + 100000), "李四");
		final String serviceNo = packet.getServiceNo();
		final int userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		// A sine of amplitude 2000 with a period of about 126 samples; for example i = 31 gives
		// sin(1.55) ≈ 0.9998, stored as 1999.
		short[] samples = new short[1000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (2000 * Math.sin(i / 20.0));
		}
		// The recorder reports a heart rate of 66, which the server record and the graph intent
		// must both echo.
		final B100Recorder recorder = new B100Recorder(66, samples);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName("HW-B100");
		// With the adapter enabled and this device bonded, the picker can finish at once with it
		// as its result, as the isFinishing check below asserts.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));

		final HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		ListView list = (ListView) ecg.findViewById(R.id.HeartListView);
		// getView(0) builds the list's top row, whose connect button starts the picker.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ConnectButton).performClick();
		Intent pick = shadowOf(ecg).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		assertTrue(devices.isFinishing());
		// Robolectric does not pass results between activities built this way, so the picker's
		// result code and intent are handed to the ECG screen by hand.
		shadowOf(ecg).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		// The chosen device has to leave the static BtDeviceClassType at B100 for the B100
		// protocol to be used.
		assertEquals("B100", HEBluetoothManager.BtDeviceClassType);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HEBluetoothManager.IsBluetoothConnected();
			}
		});
		// The pipes are set only after the link is up, because HEBluetoothManager.socket is read
		// here; the recorder's output feeds the socket's input, and the app's writes reach the
		// recorder.
		StandIn.pipe(recorder.getInputStream(), shadowOf(HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(HEBluetoothManager.socket).getOutputStreamSink(), recorder.getOutputStream());

		// the app starts measuring by itself once the link is up (开始连接); 开始 would start it over
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recorder.finished() && shadowOf(ecg).peekNextStartedActivity() != null
						&& EcgServices.records(StandIn.server, serviceNo, userSeq).size() > 0;
			}
		});
		assertEquals("66", EcgServices.records(StandIn.server, serviceNo, userSeq).get(0).get("heartRate").getAsString());
		Intent shown = shadowOf(ecg).getNextStartedActivity();
		assertEquals(EcgGraphActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("66", shown.getStringExtra("heartRate"));
		// assertArrayEquals compares element by element, so the graph must receive all 1000 16-bit
		// samples unchanged and in order.
		assertArrayEquals(samples, shown.getShortArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data"));
		EcgGraphActivity graph = Robolectric.buildActivity(EcgGraphActivity.class, shown).setup().get();
		assertFalse(graph.isFinishing());
		StandIn.quiet();
	}
}
