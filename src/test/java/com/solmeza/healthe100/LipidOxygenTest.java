package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.bloodlipid.BloodLipidActivity2;
import com.solmeza.healthe100.bloodlipid.BloodLipidDisplayActivity;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.db.LocalBloodLipidTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.utils.GlobalConstant;

import devices.CardiocheckMeter;

/**
 * Blood lipids and blood oxygen: typed on the home tiles' screens, uploaded, shown; the lipid
 * meter's printed panel fills the lipid form and is read out.
 */
@RunWith(RobolectricTestRunner.class)
public class LipidOxygenTest {
	/**
	 * Static because JUnit builds a new instance for every test, so only a shared counter gives
	 * each test its own phone number.
	 */
	private static int phones;
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		// Post-increment, so the first test registers "13800004100" and the next one
		// "13800004101". This keeps registrations from colliding on the shared server.
		String phone = "1380000" + (4100 + phones++);
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"李四\","
				+ "\"birthDate\":\"1970-01-01\",\"sex\":\"1\"}");
		// The first user info in the reply is taken as the member just registered; every later id
		// in these tests comes from it.
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		// The same two values are also saved through the home screen's setters, the way the app
		// holds them after a real login.
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), serviceNo);
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), userSeq);
	}

	/** The screen as the home tile opens it, once its first chart sync has come back. */
	private <T extends Activity> T open(Class<T> screen) throws Exception {
		// setup drives the activity through create, start and resume, so the first chart sync is
		// already under way when the wait begins.
		final T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog loading = ShadowDialog.getLatestDialog();
				// A null latest dialog means none was ever shown. Otherwise the loop waits until
				// the loading dialog is dismissed, so later clicks don't race the sync.
				return loading == null || !loading.isShowing();
			}
		});
		return activity;
	}

	/**
	 * Asks the server for this member's stored readings of one data type, passed exactly as the
	 * tests use it ("11" for lipids, "2" for oxygen). The date is left empty.
	 */
	private String history(String dataType) throws Exception {
		return StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq
				+ ",\"dataType\":\"" + dataType + "\",\"date\":\"\"}");
	}

	private static Intent shown(final Activity activity) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the started intent queued. The later get both returns it and removes
				// it, so a second call sees only newer starts.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void typedLipidsAreShownStoredSentAndScored() throws Exception {
		final BloodLipidActivity2 lipid = open(BloodLipidActivity2.class);
		((EditText) lipid.findViewById(R.id.et_zongdanguchun)).setText("6.1");
		((EditText) lipid.findViewById(R.id.et_ganyousanzhi)).setText("1.2");
		((EditText) lipid.findViewById(R.id.et_gaomidu)).setText("1.3");
		((EditText) lipid.findViewById(R.id.et_dimidu)).setText("3.0");
		lipid.findViewById(R.id.btn_save).performClick();
		Intent next = shown(lipid);
		assertEquals(BloodLipidDisplayActivity.class.getName(), next.getComponent().getClassName());
		// The saved record travels in the display intent's extras; its id locates the local row
		// whose upload status is polled below.
		final LocalBloodLipid record = (LocalBloodLipid) next.getSerializableExtra("record");
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Send status 1 marks the local row as sent. Waiting for it keeps the history
				// query from running before the upload has finished.
				return LocalBloodLipidTable.getInstance().getBLById(record.getId()).getSendStatus() == 1;
			}
		});
		// With these four typed values the screen's score view shows "10".
		assertEquals("10", ((TextView) lipid.findViewById(R.id.scores)).getText().toString());
		String stored = history("11");
		// The server keeps the values as the typed strings, and ifException "1" flags this panel
		// as abnormal. The display's diagnosis below carries the matching abnormal-result message.
		assertTrue(stored, stored.contains("\"totalCholesterol\":\"6.1\"") && stored.contains("\"lowDensity\":\"3.0\"")
				&& stored.contains("\"ifException\":\"1\""));
		// The display is built from the very intent the entry screen started, so it shows only
		// what was put in the extras.
		BloodLipidDisplayActivity display = Robolectric.buildActivity(BloodLipidDisplayActivity.class, next).setup().get();
		assertEquals("6.1", ((TextView) display.findViewById(R.id.tv_zongdanguchun)).getText().toString());
		assertTrue(((TextView) display.findViewById(R.id.tv_diagnosis)).getText().toString().contains("测量结果异常，请及时咨询医生"));
	}

	@Test
	public void theLipidMetersPanelFillsTheFormAndIsReadOut() throws Exception {
		// Sound is turned on in the "config" preferences before the screen opens, because a
		// sound-service start is asserted at the end.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("sound", "1").commit();
		final BloodLipidActivity2 lipid = open(BloodLipidActivity2.class);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The adapter is enabled and this one named device is bonded, so the connect click has
		// exactly one device to link to.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
		shadowOf(device).setName("Cardiocheck Meter");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		lipid.findViewById(R.id.ll_connect).performClick();
		StandIn.waitForToast("蓝牙连接成功!");
		// Arguments fill total cholesterol, triglycerides and HDL. The expected LDL of 3.40 equals
		// 5.20 − 1.30 − 1.10 / 2.2.
		CardiocheckMeter meter = new CardiocheckMeter(5.2, 1.1, 1.3);
		// The activity's private socket field is read by reflection. Bytes written to its feeder
		// arrive on the socket's input stream, as if the meter had sent them.
		OutputStream link = shadowOf((BluetoothSocket) ReflectionHelpers.getField(lipid, "socket")).getInputStreamFeeder();
		byte[] buffer = new byte[1024];
		meter.measure();
		// One read of at most 1024 bytes takes the printed panel, and exactly that many bytes are
		// forwarded. This relies on the panel fitting into a single read.
		link.write(buffer, 0, meter.getInputStream().read(buffer));
		link.flush();
		final EditText ldl = (EditText) lipid.findViewById(R.id.et_dimidu);
		// The test waits on the LDL field, then checks the other three fields, which must hold
		// two-decimal text.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3.40".equals(ldl.getText().toString());
			}
		});
		assertEquals("5.20", ((EditText) lipid.findViewById(R.id.et_zongdanguchun)).getText().toString());
		assertEquals("1.10", ((EditText) lipid.findViewById(R.id.et_ganyousanzhi)).getText().toString());
		assertEquals("1.30", ((EditText) lipid.findViewById(R.id.et_gaomidu)).getText().toString());
		// The next started service on the application is the read-out request. Slot 3 of its
		// extras names the LDL sound and its value.
		Intent spoken = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.solmeza.healthe100.service.sounds.play", spoken.getAction());
		assertEquals(GlobalConstant.NUM_DIMIDUDANBAI + "", spoken.getStringExtra("addSoundId3"));
		assertEquals("3.40", spoken.getStringExtra("soundValue3"));
	}

	@Test
	public void anEmptyOrOutOfRangeLipidIsRefused() throws Exception {
		BloodLipidActivity2 lipid = open(BloodLipidActivity2.class);
		lipid.findViewById(R.id.btn_save).performClick();
		// An empty total cholesterol is the first check and stops the save there.
		assertEquals("请输入总胆固醇", ShadowToast.getTextOfLatestToast());
		// The earlier toast is cleared so it cannot be mistaken for the next attempt's result.
		ShadowToast.reset();
		((EditText) lipid.findViewById(R.id.et_zongdanguchun)).setText("16");
		((EditText) lipid.findViewById(R.id.et_ganyousanzhi)).setText("1.2");
		((EditText) lipid.findViewById(R.id.et_gaomidu)).setText("1.3");
		((EditText) lipid.findViewById(R.id.et_dimidu)).setText("3.0");
		lipid.findViewById(R.id.btn_save).performClick();
		assertNull(shadowOf(lipid).getNextStartedActivity());
		// The first history call only builds the failure message; the second is the value actually
		// checked for an empty result list.
		assertTrue(history("11"), history("11").contains("\"result\":[]"));
	}

	@Test
	public void aTypedOxygenReadingIsAdvisedShownAndStored() throws Exception {
		// Saturation 97 and pulse 72 are typed into the two fields. The display shows them in
		// views whose ids are shared with the blood pressure layout.
		X100BloodOxygenActivity oxygen = open(X100BloodOxygenActivity.class);
		((EditText) oxygen.findViewById(R.id.EditText01)).setText("97");
		((EditText) oxygen.findViewById(R.id.EditText02)).setText("72");
		oxygen.findViewById(R.id.Button01).performClick();
		Intent next = shown(oxygen);
		assertEquals(X100BloodOxygenDisplayActivity.class.getName(), next.getComponent().getClassName());
		X100BloodOxygenDisplayActivity display = Robolectric.buildActivity(X100BloodOxygenDisplayActivity.class, next)
				.setup().get();
		assertEquals("97", ((TextView) display.findViewById(R.id.tv_bp_gaoya)).getText().toString());
		assertEquals("72", ((TextView) display.findViewById(R.id.tv_bp_diya)).getText().toString());
		// A one-element array, because the anonymous Callable can't assign a local variable but
		// can write into an array slot.
		final String[] stored = new String[1];
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The history is fetched again on every poll, since the upload runs after the
				// display starts. The last reply is kept for the message below.
				stored[0] = history("2");
				return stored[0].contains("\"spo2\":\"97\"");
			}
		});
		// ifException "0" marks a normal reading, unlike the lipid case above.
		assertTrue(stored[0], stored[0].contains("\"pr\":\"72\"") && stored[0].contains("\"ifException\":\"0\""));
	}

	@Test
	public void anEmptyOrOutOfRangeOxygenReadingIsRefused() throws Exception {
		X100BloodOxygenActivity oxygen = open(X100BloodOxygenActivity.class);
		oxygen.findViewById(R.id.Button01).performClick();
		// An empty saturation is checked first. A saturation of 40 is then refused without
		// starting a screen or storing anything.
		assertEquals("请输入饱和度", ShadowToast.getTextOfLatestToast());
		((EditText) oxygen.findViewById(R.id.EditText01)).setText("40");
		((EditText) oxygen.findViewById(R.id.EditText02)).setText("72");
		oxygen.findViewById(R.id.Button01).performClick();
		assertNull(shadowOf(oxygen).getNextStartedActivity());
		assertTrue(history("2"), history("2").contains("\"result\":[]"));
	}
}
