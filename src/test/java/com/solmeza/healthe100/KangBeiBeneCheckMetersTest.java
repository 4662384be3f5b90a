/*
 * Takes one cholesterol reading from a BeneCheckMeter through the cholesterol screen. The meter is
 * registered as a bonded Bluetooth device, the device list picks it, and its streams are piped
 * into the socket that HEBluetoothManager holds. The test then waits, in turn, for the app's first
 * write, the value in the field, the display screen and the server's history, because the link and
 * the upload run off the main thread. Setup logs in a member for the history query, and teardown
 * drops the static link.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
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
import org.robolectric.android.controller.ActivityController;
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

import devices.BeneCheckMeter;

/**
 * A reading taken over Bluetooth from the stand-in BeneCheck meter, bonded under the name the
 * app looks for and linked through the socket shadow: its cholesterol on the home tile's cholesterol
 * screen. (The KangBei meter is measured from the blood pressure screen: BloodPressActivity2KangBeiTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class KangBeiBeneCheckMetersTest {
	/**
	 * Taken from the login packet and used only in the history query that checks the upload.
	 */
	private String serviceNo;
	private int userSeq;
	/** Bytes the app has written to the meter. */
	private final AtomicInteger written = new AtomicInteger();

	@Before
	public void logIn() throws Exception {
		// The phone is 1370000 followed by a number taken from the clock's nanoseconds, so each
		// run registers a new account.
		com.solmeza.healthe100.net.packets.LoginPacket packet = StandIn.logIn("1370000" + (System.nanoTime() % 10000 + 10000), "王五");
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/** Drops the Bluetooth link a test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
	}

	/** The meter, bonded to the phone under the given name, with Bluetooth on. */
	private static void bond(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		// Only this one device is bonded, which gives the device list a single choice.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Joins the meter to the socket the app's Connect_To_Server made, and waits for the link. */
	private void link(InputStream meterOut, OutputStream meterIn) throws Exception {
		// The meter's output feeds the socket's input, and the socket's output goes to the meter,
		// counting into written. The socket must already exist, so link is called only after the
		// picker's result has reached the screen.
		StandIn.pipe(meterOut, shadowOf(HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(HEBluetoothManager.socket).getOutputStreamSink(), meterIn, written);
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds for HEBluetoothManager.out. It returns on timeout too, which
		// leaves the waits that follow to fail.
		while (HEBluetoothManager.out == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void theBeneCheckMetersCholesterolIsShownAdvisedAndUploaded() throws Exception {
		ActivityController<CholActivity2> screen = Robolectric.buildActivity(CholActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), CholActivity2.class)).setup();
		final CholActivity2 chol = screen.get();
		// The meter is set to give a cholesterol reading of 200.
		BeneCheckMeter meter = new BeneCheckMeter(BeneCheckMeter.CHOLESTEROL, 200);
		bond("BeneCheck-2AD3");

		// 连接: the app picks the bonded meter and links to it
		chol.findViewById(R.id.cholLinearLayoutConnect).performClick();
		Intent pick = shadowOf(chol).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		// The list finishes without a click, having picked the single bonded device, and the class
		// type records the name with an underscore in place of the dash.
		assertTrue(list.isFinishing());
		assertEquals("BeneCheck_2AD3", HEBluetoothManager.BtDeviceClassType);
		// The result is handed back to the screen by hand; that makes the screen connect, which
		// creates the socket that link joins.
		shadowOf(chol).receiveResult(pick, Activity.RESULT_OK, new Intent());
		link(meter.getInputStream(), meter.getOutputStream());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return written.get() > 0; // the app's online check: its meter protocol is set up
			}
		});

		// a strip is read: 200 mg/dL, 5.17 mmol/L
		meter.measure();
		final EditText edtChol = (EditText) chol.findViewById(R.id.edtChol);
		// The field is filled off the main thread, so it is polled.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "5.17".equals(edtChol.getText().toString());
			}
		});
		chol.findViewById(R.id.btnCommit).performClick();
		// The display screen starts only after the commit's work is done, so the queue is peeked
		// until an intent appears, and it is not consumed.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(chol).peekNextStartedActivity() != null;
			}
		});
		Intent shown = shadowOf(chol).getNextStartedActivity();
		assertEquals(CholDisplayActivity.class.getName(), shown.getComponent().getClassName());
		CholDisplayActivity display = Robolectric.buildActivity(CholDisplayActivity.class, shown).setup().get();
		assertEquals("5.17", ((TextView) display.findViewById(R.id.chol_text)).getText().toString());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The server's history is polled until it holds the uploaded value under the field
				// name cholestero.
				return StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
						+ ",\"dataType\":\"8\",\"date\":\"\"}").contains("\"cholestero\":\"5.17\"");
			}
		});
		StandIn.quiet(); // the upload's reply runs here, not in the next test class
		screen.pause().stop().destroy(); // ends its online check, which would write to the next test's link
	}
}
