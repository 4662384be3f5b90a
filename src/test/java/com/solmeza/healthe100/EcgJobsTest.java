/*
 * Drives the ECG screen end to end against a server run through StandIn, for a new member
 * registered and logged in before each test. The measure helper exposes one bonded device on the
 * shadow Bluetooth adapter, links it, and pipes a generated E100Recorder's streams through the
 * shadow socket. It then waits until the recording is finished, the waveform screen is started and
 * the server holds the record. Tests follow that recording into the graph and a paid reading, the
 * history list, the doctor's reading state and history comments. They also check the history
 * filter, a failed waveform download and the export flags of device broadcast receivers. The
 * Bluetooth manager is static, so @After drops its link after every test.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.google.gson.JsonObject;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.ecg.core.CommMsgIdClass;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.ecg.core.EcgPlayerActivity;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.net.packets.LoginPacket;

import devices.E100Recorder;
import mcloud.DoctorServices;
import mcloud.EcgServices;

/** An ECG measured with the E100 recorder from the home tile's screen, uploaded, shown, sent for a reading, and found again in the history, filtered there. */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {
	/**
	 * Taken from the login reply and also stored through HomeActivity, so the screens and the
	 * tests' server queries name the same member.
	 */
	private String serviceNo;
	private int userSeq;

	@Before
	public void logIn() throws Exception {
		StandIn.server();
		// A suffix derived from nanoTime gives each test its own member. For a non-negative
		// nanoTime it lies between 10000 and 19999; a remainder of 1234 gives suffix 11234.
		String phone = "1380000" + (System.nanoTime() % 10000 + 10000);
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"张三\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		// The reply is parsed into LoginPacket; its first registered user is the member for the
		// rest of the test.
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		serviceNo = packet.getServiceNo();
		userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		// The screens take the member from these stored values.
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), serviceNo);
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), userSeq);
	}

	/** The top of the ECG screen's list: the measure and history buttons. */
	static View top(HeartElecActivity2 ecg) {
		// Builds position 0 with no view to recycle. theEcgScreenShowsOneTopWhoseButtonsWork shows
		// this hands back the same button instance the screen shows, so clicks on it reach the
		// screen's listeners.
		ListView list = (ListView) ecg.findViewById(R.id.HeartListView);
		return list.getAdapter().getView(0, null, list);
	}

	/** Drops the Bluetooth link a test made: its manager is static and outlives the test's application. */
	@After
	public void unlink() {
		StandIn.unlinkBluetooth();
	}

	/** Measures with the E100 recorder, bonded and linked over Bluetooth, on the ECG screen and returns the waveform screen it opens. */
	private Intent measure(final HeartElecActivity2 ecg, int heartRate) throws Exception {
		return measure(ecg, heartRate, 800);
	}

	/** Measures as above a recording of that many samples. */
	private Intent measure(final HeartElecActivity2 ecg, int heartRate, int count) throws Exception {
		// Builds a sine wave around 128 with amplitude 60 and a period of about 50 samples (2π·8).
		// Narrowing to byte wraps values above 127: at i = 12, 128 + 60·sin(1.5) ≈ 187.85 becomes
		// 187, then byte -69.
		byte[] samples = new byte[count];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (byte) (128 + 60 * Math.sin(i / 8.0));
		}
		final E100Recorder recorder = new E100Recorder(heartRate, samples);
		// The adapter is enabled and reports exactly this one bonded device, with this address and
		// name.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("finltop");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));

		top(ecg).findViewById(R.id.ConnectButton).performClick();
		Intent pick = shadowOf(ecg).getNextStartedActivity();
		// The connect button first opens the device list.
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		// The device list finishes on its own during setup, so its result is handed to the ECG
		// screen below.
		assertTrue(list.isFinishing());
		// Robolectric does not route results between separately built activities, so the list's
		// result code and intent are delivered to the ECG screen by hand.
		shadowOf(ecg).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HEBluetoothManager.IsBluetoothConnected();
			}
		});
		// The shadow socket exists only once the link is up, so the pipes are set after the wait.
		// Recorder output feeds the socket's input, and the socket's output feeds the recorder, so
		// the two talk both ways.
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
		// Taking the intent removes it from the queue, so a later getNextStartedActivity sees only
		// what comes after.
		return shadowOf(ecg).getNextStartedActivity();
	}

	@Test
	public void aRecordingIsUploadedShownAndSentForAReading() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		Intent shown = measure(ecg, 72);
		assertEquals(EcgGraphActivity.class.getName(), shown.getComponent().getClassName());
		// The heart rate travels as a string extra, and the sample bytes arrive whole: 800 in, 800
		// out.
		assertEquals("72", shown.getStringExtra("heartRate"));
		assertEquals(800, shown.getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data").length);
		// stored is the server's own record object, so later changes the app makes to it are seen
		// through this reference.
		final JsonObject stored = EcgServices.records(StandIn.server, serviceNo, userSeq).get(0);
		assertEquals("72", stored.get("heartRate").getAsString());

		final EcgGraphActivity graph = Robolectric.buildActivity(EcgGraphActivity.class, shown).setup().get();
		// With no reading product yet, the request button leads to BuyServiceActivity.
		graph.findViewById(R.id.btn_request_id).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(graph).peekNextStartedActivity() != null;
			}
		});
		assertEquals(BuyServiceActivity.class.getName(), shadowOf(graph).getNextStartedActivity().getComponent().getClassName());

		// Gives the member 2 uses of the reading product; one request leaves 1, as checked at the
		// end.
		DoctorServices.addProduct(StandIn.server, serviceNo, userSeq, "ECG_ANALYSIS", "心电判读", 2);
		graph.findViewById(R.id.btn_request_id).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_Button) != null;
			}
		});
		// Confirms the request in the dialog the second press raised.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_Button).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits both for the server record's ifTranslation to become "1" and for a toast,
				// then checks the toast text.
				return "1".equals(stored.get("ifTranslation").getAsString()) && ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("申请判读成功，请等待医生的判读结果", ShadowToast.getTextOfLatestToast());
		// 2 uses minus the one request leaves serviceItemRemain 1.
		assertTrue(StandIn.call("QUERY_MYSERVICE", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq + "}")
				.contains("\"serviceItemRemain\":1"));
	}

	/** 850 samples come in frames of 100 and a last one of 50. */
	@Test
	public void aRecordingWhoseLastFrameIsShortIsShownWhole() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		// 850 samples give frames of 100 and a last one of 50. The length check shows that last
		// short frame is kept.
		Intent shown = measure(ecg, 72, 850);
		assertEquals(850, shown.getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data").length);
	}

	/** The measuring screens and the ECG player take their devices' broadcasts from this app alone, so another app's broadcast can't put a trace or a reading on them. */
	@Test
	public void theMeasuringScreensTakeTheirDeviceBroadcastsFromThisAppAlone() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		Intent shown = measure(ecg, 72);
		// The player is built from a copy of the waveform intent, with only the target class
		// changed.
		Robolectric.buildActivity(EcgPlayerActivity.class, new Intent(shown).setClass(ecg, EcgPlayerActivity.class)).setup();
		// Each listed screen is built once so its receivers are registered alongside the ECG
		// screen's and the player's.
		for (Class<? extends Activity> screen : Arrays.asList(HeartElecActivity.class, HeartEcgMeasureActivity.class,
				BloodOxygenActivity.class, X100BloodOxygenActivity.class, X100BloodOxygenActivityTest.class, BloodLipidActivity.class,
				CholActivity.class, GlucUaCholActivity2.class, UaHistoryRecord2.class, BloodPressActivity2.class)) {
			Robolectric.buildActivity(screen).setup();
		}
		int screens = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// A receiver is counted once, at the first of the four actions its filter lists,
			// however many of them it has.
			for (String action : new String[] { CommMsgIdClass.ECG_PLAYER_BROADCAST_ACTION, "receive rsp", "receive finish", "fall off" }) {
				if (receiver.intentFilter.hasAction(action)) {
					// The masked flags equal RECEIVER_NOT_EXPORTED only when that bit is set; the
					// receiver's toString names the offender on failure.
					assertEquals(receiver.broadcastReceiver.toString(), Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
					screens++;
					break;
				}
			}
		}
		// 12 is the number of matching receivers the test expects from the player, the ECG screen
		// and the ten screens together.
		assertEquals(12, screens);
	}

	@Test
	public void theHistoryListsTheRecordingAndOpensItsDownloadedWaveform() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		// A heart rate of 110 makes the row below easy to identify by its text.
		measure(ecg, 110);
		top(ecg).findViewById(R.id.btnHearthistory).performClick();
		Intent history = shadowOf(ecg).getNextStartedActivity();
		assertEquals(HeartHistoryRecord2.class.getName(), history.getComponent().getClassName());
		final HeartHistoryRecord2 list = Robolectric.buildActivity(HeartHistoryRecord2.class, history).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.heart_history);
		// Position 1 is the first recording; position 0 is not a recording row in this list.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("110", ((TextView) row.findViewById(R.id.heartTextView06)).getText().toString());
		// A tap on the row downloads the waveform before the graph screen is started, hence the
		// wait below.
		row.findViewById(R.id.heartHistoryRelativeLayout).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(list).peekNextStartedActivity() != null;
			}
		});
		Intent shown = shadowOf(list).getNextStartedActivity();
		assertEquals(EcgGraphActivity.class.getName(), shown.getComponent().getClassName());
		// The downloaded waveform has the same 800 bytes as the recording measured.
		assertEquals(800, shown.getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data").length);
		// Building the graph from this intent checks it opens without error.
		Robolectric.buildActivity(EcgGraphActivity.class, shown).setup();
	}

	/** What a row of the ECG screen's or the history's list says of the doctor's reading. */
	private static String reading(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.heartHistoryPropose)).getText().toString();
	}

	@Test
	public void aRecordingShowsItIsReadOnlyOnceADoctorHasReadIt() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		measure(ecg, 72);
		// A new recording shows 未判读 both on the ECG screen's list and in the history.
		assertEquals("未判读", reading((ListView) ecg.findViewById(R.id.HeartListView), 1));
		top(ecg).findViewById(R.id.btnHearthistory).performClick();
		HeartHistoryRecord2 history = Robolectric.buildActivity(HeartHistoryRecord2.class,
				shadowOf(ecg).getNextStartedActivity()).setup().get();
		assertEquals("未判读", reading((ListView) history.findViewById(R.id.heart_history), 1));

		// a doctor reads it; the ECG screen opened again takes the reading from the server
		EcgServices.records(StandIn.server, serviceNo, userSeq).get(0).addProperty("propose", "窦性心律，注意休息");
		HeartElecActivity2 again = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		final ListView rows = (ListView) again.findViewById(R.id.HeartListView);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() > 1 && "已判读".equals(reading(rows, 1));
			}
		});
	}

	@Test
	public void theEcgScreenShowsOneTopWhoseButtonsWork() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		// The top's ConnectButton is the same view the screen finds by id, so there is one top,
		// not a copy.
		assertSame(top(ecg).findViewById(R.id.ConnectButton), ecg.findViewById(R.id.ConnectButton));
		// Cleared so the next started intent is the one the history button records.
		shadowOf(ecg).clearNextStartedActivities();
		ecg.findViewById(R.id.btnHearthistory).performClick();
		assertEquals(HeartHistoryRecord2.class.getName(), shadowOf(ecg).getNextStartedActivity().getComponent().getClassName());
		ecg.findViewById(R.id.actionbar_left_btn).performClick();
		// The left action-bar button finishes the screen.
		assertTrue(ecg.isFinishing());
	}

	@Test
	public void theHelpButtonOpensTheEcgHelp() throws Exception {
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		Button help = (Button) top(ecg).findViewById(R.id.actionbar_right_btn);
		assertEquals("帮助", help.getText().toString());
		assertTrue(help.getVisibility() == View.VISIBLE);
		shadowOf(ecg).clearNextStartedActivities();
		help.performClick();
		HeartElec2HelpActivity page = Robolectric.buildActivity(HeartElec2HelpActivity.class,
				shadowOf(ecg).getNextStartedActivity()).setup().get();
		// The help page loads a URL ending in the ECG help path.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webViewheartelechelp)).getLastLoadedUrl().endsWith("/help/xindian/index.html"));
	}

	/** The history as the ECG screen opens it, once the screen has synced the recordings the server holds at these heart rates. */
	private HeartHistoryRecord2 history(final int... heartRates) throws Exception {
		for (int heartRate : heartRates) {
			// Each measurementTime is set heartRate seconds back, so recordings get distinct
			// times: 76 is 76000 ms ago and 110 is 110000 ms ago. heartData is a fixed short
			// value.
			StandIn.call("SEND_ECG_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + userSeq + ",\"measurementTime\":\""
					+ (System.currentTimeMillis() - heartRate * 1000L) + "\",\"heartRate\":\"" + heartRate + "\",\"heartData\":\"AAEC\"}");
		}
		HeartElecActivity2 ecg = Robolectric.buildActivity(HeartElecActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), HeartElecActivity2.class)).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each test has its own member, so the local table holds exactly the recordings
				// sent here once the screen's sync is done.
				return LocalHeartElecTable.getInstance().readLocalHeartElec(serviceNo, userSeq).size() == heartRates.length;
			}
		});
		// Cleared so the intent read below is the history button's.
		shadowOf(ecg).clearNextStartedActivities();
		top(ecg).findViewById(R.id.btnHearthistory).performClick();
		return Robolectric.buildActivity(HeartHistoryRecord2.class, shadowOf(ecg).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aFirstAndASecondCommentShowOnTheirHistoryRowAtOnce() throws Exception {
		HeartHistoryRecord2 history = history(76);
		ListView rows = (ListView) history.findViewById(R.id.heart_history);
		for (String text : new String[] { "注意休息", "少喝咖啡" }) {
			ShadowToast.reset();
			// Opens the comment input for the row at position 1; idling lets the posted work that
			// shows the input run.
			rows.getAdapter().getView(1, null, rows).findViewById(R.id.ImageView02).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((EditText) history.findViewById(R.id.heartEditText)).setText(text);
			// The send handler is called directly with no view.
			history.toCommentSend(null);
			StandIn.waitForToast("评论成功");
		}
		// Both comments show on the row in the order sent, each prefixed with the member's name.
		assertEquals("张三:注意休息 | 张三:少喝咖啡", StandIn.comments(rows, 1));
	}

	@Test
	public void theHistoryFilterShowsAndKeepsTheAbnormalRecording() throws Exception {
		HeartHistoryRecord2 history = history(76, 110);
		Button filter = (Button) history.findViewById(R.id.actionbar_right_btn);
		assertTrue(filter.isShown());
		assertEquals("筛选", filter.getText().toString());
		filter.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Position 0 in the first drop-down and 1 in the second, as listed in choose's comment.
		dialog.findViewById(R.id.rl_choose_change).performClick();
		choose(0);
		dialog.findViewById(R.id.rl_choose_state).performClick();
		choose(1);
		dialog.findViewById(R.id.bt_history_query).performClick();
		ListView rows = (ListView) history.findViewById(R.id.heart_history);
		// Header and footer views are subtracted, so 1 means a single recording row remains: the
		// 110 recording, not the 76.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("110", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.heartTextView06)).getText().toString());
	}

	@Test
	public void aRecordingWhoseDownloadCameBackWithoutItsWaveformIsDownloadedAgain() throws Exception {
		final HeartHistoryRecord2 history = history(76);
		ListView rows = (ListView) history.findViewById(R.id.heart_history);
		View row = rows.getAdapter().getView(1, null, rows);
		row.findViewById(R.id.heartHistoryRelativeLayout).performClick();
		// The record sent with the short heartData cannot be shown, and the app reports it with
		// this toast.
		StandIn.waitForToast("数据异常，无法显示");
		// the server now holds the whole waveform; the failed reply was not kept
		EcgServices.records(StandIn.server, serviceNo, userSeq).get(0).addProperty("heartData",
				URLEncoder.encode(Base64.getEncoder().encodeToString(new byte[800]), "UTF-8"));
		Thread.sleep(1000); // a row takes one tap a second
		// A second tap on the same row must fetch again, because the failed reply was not kept.
		row.findViewById(R.id.heartHistoryRelativeLayout).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(history).peekNextStartedActivity() != null;
			}
		});
		// The retried download carries the full 800 bytes.
		assertEquals(800, shadowOf(history).getNextStartedActivity().getByteArrayExtra("Requst.Draw.EcgGraph.Key.Ecg.Data").length);
	}

	/** Picks the item at position in the filter's open drop-down (全部, 近一周, 近一月 or 全部, 异常, 正常). */
	private static void choose(int position) {
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, position, 0);
	}
}

