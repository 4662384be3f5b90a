package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.BluetoothMsgId;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;

import devices.KangBeiMeter;

/**
 * The blood pressure screen measures with the KangBei meter, bonded as "BP128A 01" and linked
 * through the socket shadow: 连接 picks the meter, the app's connect answer starts a measurement,
 * the result fills the fields and the submit uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressActivity2KangBeiTest {
	/** Drops the Bluetooth link: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		// Runs after every test, including a failed one, so the next test starts with no link.
		StandIn.unlinkBluetooth();
	}

	@Test
	public void theMetersReadingIsShownSubmittedAndHeldByTheServer() throws Exception {
		// The `serviceNo` and the first registered user's `userSeq` from this login are what the
		// history query at the end looks up.
		com.solmeza.healthe100.net.packets.LoginPacket packet = StandIn.logIn("13700009019", "王五");
		final String serviceNo = packet.getServiceNo();
		final int userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		final BloodPressActivity2 bp = Robolectric.buildActivity(BloodPressActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), BloodPressActivity2.class)).setup().get();
		// The meter reports 150/85 and pulse 72; the assertions below expect these same numbers in
		// the high, low and pulse fields.
		final KangBeiMeter meter = new KangBeiMeter(150, 85, 72);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// The name is the KangBei prefix constant followed by "01". It is the only bonded device,
		// so the device list has exactly one candidate.
		shadowOf(device).setName(BluetoothMsgId.BT_DEVICE_NAME_BP_KANGBEI + "01");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// 连接: the app picks the bonded meter and links to it
		bp.findViewById(R.id.btnConnect).performClick();
		Intent pick = shadowOf(bp).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		// The test expects the device list to finish during its own setup, with no tap on a row.
		assertTrue(Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get().isFinishing());
		// Handing `RESULT_OK` back to the screen is what makes it connect. This must come before
		// the two pipes, which read the socket that the connect leaves in
		// `HEBluetoothManager.socket`.
		shadowOf(bp).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Meter output feeds the socket's input, and the next line routes the app's writes into
		// the meter, giving a full duplex link.
		StandIn.pipe(meter.getInputStream(), shadowOf(HEBluetoothManager.socket).getInputStreamFeeder());
		StandIn.pipe(shadowOf(HEBluetoothManager.socket).getOutputStreamSink(), meter.getOutputStream());

		// the meter answers the connect, the app starts the measurement: the cuff's reports, then the
		// result, each sent once the app has read the frame before it
		final AtomicInteger replies = new AtomicInteger();
		// Counts each "receive rsp" broadcast, one per frame the app has read; the counter is
		// registered on the application so it outlives no particular activity.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.incrementAndGet();
			}
		}, new IntentFilter("receive rsp"));
		final EditText edtHight = (EditText) bp.findViewById(R.id.edtHight);
		// A one-element array so the anonymous `Callable` can update it. It holds the reply count
		// at the moment the last frame was sent.
		final int[] seen = { 0 };
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A frame is sent only when a reply has arrived since the last send, and `seen`
				// moves only if `sendNext` reports a frame went out. For example, when `replies`
				// is 1 and `seen` is 0, one frame is sent and `seen` becomes 1. Later polls send
				// nothing until `replies` reaches 2.
				if (replies.get() > seen[0] && meter.sendNext()) {
					seen[0] = replies.get();
				}
				return "150".equals(edtHight.getText().toString());
			}
		});
		assertEquals("85", ((EditText) bp.findViewById(R.id.edtLow)).getText().toString());
		assertEquals("72", ((EditText) bp.findViewById(R.id.edtPulse)).getText().toString());

		// The reading in the fields is submitted, and the wait ends once the screen starts its
		// next activity, the display.
		bp.findViewById(R.id.btnCommit).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(bp).peekNextStartedActivity() != null;
			}
		});
		BloodPressDisplayActivity display = Robolectric.buildActivity(BloodPressDisplayActivity.class,
				shadowOf(bp).getNextStartedActivity()).setup().get();
		assertEquals("150", ((TextView) display.findViewById(R.id.bloodpress_high)).getText().toString());
		String held = StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
				+ ",\"dataType\":\"1\",\"date\":\"\"}");
		assertTrue(held, held.contains("\"high\":\"150\"") && held.contains("\"low\":\"85\"")
				&& held.contains("\"pulse\":\"72\""));
	}
}
