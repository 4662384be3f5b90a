/*
 * Pairs the sugar screen with a meter object over the Bluetooth shadows and checks that a reading
 * travels from the meter to the screen, the display screen and the server. The meter's streams are
 * piped to the shadow socket's, and written counts what the app sends. The manager's device class
 * type is taken from the bonded device's name. The steps must run in order: the device list
 * returns, the link's output stream appears, the app writes its check, the success dialog shows,
 * and only then does the meter measure.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;

import devices.BeneCheckMeter;

/**
 * The blood sugar of the home tile's sugar screen measured with the stand-in BeneCheck meter,
 * bonded under the name the app looks for and linked through the socket shadow: 122 mg/dL shown as
 * 6.8 mmol/L, submitted and held by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucUaCholActivity2MeterTest {
	/**
	 * Kept from the login for the chart data query at the end.
	 */
	private String serviceNo;
	private int userSeq;
	/** Bytes the app has written to the meter. */
	private final AtomicInteger written = new AtomicInteger();

	@Before
	public void logIn() throws Exception {
		// A fresh phone number each run: for a non-negative time, nanoTime % 10000 + 10000 gives a
		// five-digit tail, so a time ending in 4321 gives 137100014321.
		com.solmeza.healthe100.net.packets.LoginPacket packet = StandIn.logIn("1371000" + (System.nanoTime() % 10000 + 10000), "赵六");
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/** Drops the Bluetooth link a test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
	}

	@Test
	public void theMetersSugarIsShownInMmolAndUploaded() throws Exception {
		final GlucUaCholActivity2 sugar = Robolectric.buildActivity(GlucUaCholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), GlucUaCholActivity2.class)).setup().get();
		// A meter set to read sugar at 122 mg/dL.
		BeneCheckMeter meter = new BeneCheckMeter(BeneCheckMeter.SUGAR, 122);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
		// The name has a hyphen; the app stores it with an underscore, as the assertion on
		// BtDeviceClassType shows.
		shadowOf(device).setName("BeneCheck-2AD3");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// 连接: the app picks the bonded meter and links to it
		sugar.findViewById(R.id.btnConnect).performClick();
		Intent pick = shadowOf(sugar).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		// With one bonded meter the list picks it and finishes at once, with no user choice.
		assertTrue(list.isFinishing());
		assertEquals("BeneCheck_2AD3", HEBluetoothManager.BtDeviceClassType);
		// Hands the pick back as RESULT_OK, which makes the sugar screen open the link and the
		// socket that the pipes below attach to.
		shadowOf(sugar).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Meter to app, then app to meter; written counts the bytes the app sends.
		StandIn.pipe(meter.getInputStream(), shadowOf(HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(HEBluetoothManager.socket).getOutputStreamSink(), meter.getOutputStream(), written);
		// the link's thread posts its success before it takes the output stream: wait for the stream
		// before the main looper runs, or the app's online check is not written
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to ten seconds.
		while (HEBluetoothManager.out == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return written.get() > 0; // the app's online check: its meter protocol is set up
			}
		});
		// The link counts as ready once the success dialog shows with its text.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != null && shown.isShowing()
						&& "连接成功！".equals(((TextView) shown.findViewById(R.id.message)).getText().toString());
			}
		});

		// a strip is read: 122 mg/dL, 6.8 mmol/L
		meter.measure();
		final EditText edtSugar = (EditText) sugar.findViewById(R.id.edtSugar);
		// The reading reaches the field from the link thread, so it is awaited; 6.8 is 122 mg/dL
		// expressed in mmol/L to one decimal.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "6.8".equals(edtSugar.getText().toString());
			}
		});
		// Submitting uploads the reading and then starts the display screen, which is awaited.
		sugar.findViewById(R.id.btnCommit).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(sugar).peekNextStartedActivity() != null;
			}
		});
		BloodSugarDisplayActivity display = Robolectric.buildActivity(BloodSugarDisplayActivity.class,
				shadowOf(sugar).getNextStartedActivity()).setup().get();
		assertEquals("6.8", ((TextView) display.findViewById(R.id.bloodsugar_text)).getText().toString());
		// The server's chart data for this member must hold the uploaded value as a string.
		String stored = StandIn.call("GET_CHART_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
				+ ",\"dataType\":\"3\"}");
		assertTrue(stored, stored.contains("\"sugar\":\"6.8\""));
	}
}
