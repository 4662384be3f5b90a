/*
 * Drives MainActivity's manual-entry fragments, the history overview and the newest-comments
 * screen against the StandIn server, for a member logged in before each test. openMain builds
 * MainActivity, checks that the warning dialog is up, and adds the logged-in fragment. open clicks
 * a tile and returns whatever fragment then sits in the container; fill sets fields and commits;
 * sent waits for a toast. Results are checked through the server's history replies, which history
 * fetches by data type. send stores a reading directly and cuts its id out of such a reply.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.data.GridItems;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

import cn.jpush.android.api.JPushInterface;
import mcloud.PeopleServices;

/** Manual entry in MainActivity's fragments, the history overview, the newest comments on readings. */
@RunWith(RobolectricTestRunner.class)
public class EntryHistoryCommentsTest {
	/**
	 * The login reply and its first registered user; their serviceNo and userSeq address every
	 * server call here.
	 */
	private LoginPacket packet;
	private RegistUserInfo me;

	@Before
	public void logIn() throws Exception {
		packet = StandIn.logIn("13800000210", "王芳");
		me = packet.getRegistUserInfos().get(0);
	}

	@Test
	public void manualBloodPressureSugarAndOxygenAreStoredForTheMember() throws Exception {
		MainActivity main = openMain();
		// The blood-pressure tile's fragment gets 128/82 with pulse 70.
		fill(open(main, R.id.linearlayoutbloodpress), R.id.edtHight, "128", R.id.edtLow, "82", R.id.edtPulse, "70");
		sent("提交成功");
		// The left action-bar button returns to the main fragment, so the next tile can be opened.
		top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
		Fragment sugar = open(main, R.id.linearlayoutBlooder);
		((Spinner) sugar.getView().findViewById(R.id.spinnerInputPeriod)).setSelection(2); // 餐后2小时
		fill(sugar, R.id.edtsugar, "5.6");
		sent("提交成功");
		top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
		fill(open(main, R.id.linearlayoutBloodoxygen), R.id.edtspo2, "97", R.id.edtpr, "72");
		sent("提交成功");
		// sent on a slow line (the server held a second) and left at once: the app stays up
		top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
		// The lock on the server object is held while the entry is committed and the fragment
		// left. idleFor advances the main looper by one second within that time.
		synchronized (StandIn.server) {
			fill(open(main, R.id.linearlayoutbloodpress), R.id.edtHight, "130", R.id.edtLow, "85", R.id.edtPulse, "70");
			top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Stored values are read back only after StandIn.quiet().
		StandIn.quiet();
		// Both readings are stored, including the one whose screen was left before the reply.
		assertTrue(history("1").contains("\"high\":\"130\""));
		assertTrue(history("1").contains("\"high\":\"128\""));
		// Data type "3" holds the sugar reading with its period index 2, and "2" holds the oxygen
		// reading.
		assertTrue(history("3").contains("\"sugar\":\"5.6\""));
		assertTrue(history("3").contains("\"inputPeriod\":\"2\""));
		assertTrue(history("2").contains("\"spo2\":\"97\""));
	}

	@Test
	public void anEmptyOrImpossibleEntryIsNotSent() throws Exception {
		MainActivity main = openMain();
		fill(open(main, R.id.linearlayoutbloodpress), R.id.edtHight, "", R.id.edtLow, "82", R.id.edtPulse, "70");
		assertEquals("请输入高血压", ShadowToast.getTextOfLatestToast());
		// top(main) is still the blood-pressure fragment. A systolic 250 raises a confirmation
		// dialog instead of a toast, even with diastolic empty.
		fill(top(main), R.id.edtHight, "250", R.id.edtLow, "", R.id.edtPulse, "70");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请您确认，输入高压值是/否正确", shadowOf(confirm).getMessage());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Declining the dialog empties the systolic field.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) top(main).getView().findViewById(R.id.edtHight)).getText().toString());
		// A systolic of 20 is committed, but the history check below shows it is not stored.
		fill(top(main), R.id.edtHight, "20", R.id.edtLow, "82", R.id.edtPulse, "70");
		StandIn.quiet();
		assertTrue(!history("1").contains("\"high\":\"20\""));
		top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
		// For sugar, "0" and "." each get their own refusal toast.
		fill(open(main, R.id.linearlayoutBlooder), R.id.edtsugar, "0");
		assertEquals("请输入大于0的范围值", ShadowToast.getTextOfLatestToast());
		fill(top(main), R.id.edtsugar, ".");
		assertEquals("请输入有效的血糖数据", ShadowToast.getTextOfLatestToast());
		top(main).getView().findViewById(R.id.actionbar_left_btn).performClick();
		fill(open(main, R.id.linearlayoutBloodoxygen), R.id.edtspo2, "", R.id.edtpr, "72");
		assertEquals("请输入参数!", ShadowToast.getTextOfLatestToast());
		// A query with an empty type returns no id, so none of the refused entries was stored.
		assertTrue(!history("").contains("\"id\""));
	}

	@Test
	public void theHistoryOverviewOpensTheRecordsAndTheChart() throws Exception {
		send("150", "85");
		HistoryRecordActivity_r2 overview = Robolectric.buildActivity(HistoryRecordActivity_r2.class,
				new Intent(RuntimeEnvironmentHolder.app(), HistoryRecordActivity_r2.class)).setup().get();
		GridView grid = (GridView) overview.findViewById(R.id.gridview_history_record);
		int bp = 0;
		// Searches the grid by title rather than a fixed position; if no item has that title, the
		// loop runs past the end and fails.
		while (!"血压记录".equals(((GridItems) grid.getAdapter().getItem(bp)).getTitle1())) {
			bp++;
		}
		shadowOf(grid).performItemClick(bp);
		Intent records = shadowOf(overview).getNextStartedActivity();
		// The blood-pressure records open with type 1.
		assertEquals(1, records.getIntExtra("type", 0));
		final BloodPressHistoryRecord list = Robolectric.buildActivity(BloodPressHistoryRecord.class, records).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView lv = (ListView) list.findViewById(R.id.user_record_listview);
				// The records list is expected to hold exactly two entries, with the reading at
				// position 1.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 2;
			}
		});
		shadowOf((ListView) list.findViewById(R.id.user_record_listview)).performItemClick(1);
		assertEquals("150", shadowOf(list).getNextStartedActivity().getStringExtra("hight"));

		// the blood sugar records' 图表 tab draws the fasting readings
		StandIn.call("SEND_BLOOD_SUGAR", "{\"serviceNo\":\"" + packet.getServiceNo() + "\",\"userSeq\":" + me.getUserSeq()
				+ ",\"sugar\":\"5.6\",\"inputPeriod\":\"0\"}");
		// Type 3 opens the same records activity on the sugar readings.
		Intent sugar = new Intent(RuntimeEnvironmentHolder.app(), BloodPressHistoryRecord.class).putExtra("type", 3);
		final BloodPressHistoryRecord sugars = Robolectric.buildActivity(BloodPressHistoryRecord.class, sugar).setup().get();
		StandIn.quiet();
		sugars.findViewById(R.id.tv_chart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the chart tab is pressed, the chart container holds one child view.
		assertEquals(1, ((ViewGroup) sugars.findViewById(R.id.ll_bscv)).getChildCount());

		// the old chart screen of MainActivity (its 历史 tile): the readings of the chosen type as chart points
		final MainActivity main = openMain();
		final Fragment chart = open(main, R.id.linearlayoutHistory);
		// Waits for the chart fragment's toast before choosing a type.
		sent("成功");
		chart.getView().findViewById(R.id.radio1).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView web = (WebView) chart.getView().findViewById(R.id.viewpager);
				String url = shadowOf(web).getLastLoadedUrl();
				// Robolectric's WebView only records URLs and runs no page, so the test calls
				// onPageFinished itself. It then reads the next URL the fragment loads.
				if (url != null && url.startsWith("file:")) {
					shadowOf(web).getWebViewClient().onPageFinished(web, url);
					url = shadowOf(web).getLastLoadedUrl();
				}
				// Done once a javascript:show call carrying the 150 reading is loaded.
				return url != null && url.startsWith("javascript:show") && url.contains("150");
			}
		});
	}

	@Test
	public void theNewestCommentsShowWhatFriendsWroteOnTheReadings() throws Exception {
		// The reading's id lets the friend comment on it.
		String id = send("128", "82");
		LoginPacket friend = StandIn.logIn("13800000211", "李雷");
		StandIn.call("USER_FRIEND_DATAREVIEW", "{\"userId\":\"" + friend.getRegistUserInfos().get(0).getId()
				+ "\",\"dataId\":\"" + id + "\",\"context\":\"血压控制得不错\",\"userType\":\"1\"}");
		// A blank context is rejected with a "context is empty" reply.
		assertTrue(StandIn.call("USER_FRIEND_DATAREVIEW", "{\"userId\":\"x\",\"dataId\":\"" + id
				+ "\",\"context\":\" \"}").contains("context is empty"));
		// The first member logs in again before the pushes are taken.
		StandIn.logIn("13800000210", "王芳");
		// the comment reaches 王芳's open home by push (message type 9), kept unread for her blood pressure tile
		List<String[]> pushes = PeopleServices.takePushes(StandIn.server, me.getId());
		StandIn.home();
		for (String[] push : pushes) {
			JPushInterface.deliver(RuntimeEnvironmentHolder.app(), push[0], push[1]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// One unread message of type 9 is stored for the logged-in member.
		assertEquals(1, MessageTable.getInstance()
				.readHMessageMessageReadNoList(HEApplication.getInstance().getLoginUserInfoPid(), 9, "1").size());
		final NewCommentActivity comments = Robolectric.buildActivity(NewCommentActivity.class).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.lv_newcomment);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The comment list holds exactly the friend's one comment. Its row shows the reading's
		// type and both values.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李雷", text(row, R.id.tv_comment_name));
		assertEquals("血压控制得不错", text(row, R.id.tv_comment_info));
		assertEquals("血压", text(row, R.id.tv_comment_type));
		assertEquals("128", text(row, R.id.tv_comment_info_6));
		assertEquals("82", text(row, R.id.tv_comment_info_1));

		// a member the server does not know: its error is shown
		HomeActivity.setServiceNo(RuntimeEnvironmentHolder.app(), "nobody");
		Robolectric.buildActivity(NewCommentActivity.class).setup();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().length() > 0;
			}
		});
	}

	private MainActivity openMain() {
		Intent intent = new Intent(RuntimeEnvironmentHolder.app(), MainActivity.class);
		intent.putExtra("data", me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// the expiry check stays in force: its warning stands over the screens below
		assertEquals("警告", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		// Idling commits the fragment transaction this call starts, so top(main) finds the new
		// fragment.
		main.addFragmentOfLoginToMain();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks a tile of the main fragment and returns the fragment it opens. */
	private static Fragment open(MainActivity main, int tile) {
		top(main).getView().findViewById(tile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return top(main);
	}

	private static Fragment top(MainActivity main) {
		// The fragment currently in the container is whichever screen the last tile or back press
		// put there.
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Arguments alternate: an Integer view id, then its String text. An odd count throws on the
	 * missing value. Toasts are cleared first, so a check afterwards sees only this commit's
	 * toast.
	 */
	private static void fill(Fragment fragment, Object... fieldsAndValues) {
		ShadowToast.reset();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			((EditText) fragment.getView().findViewById((Integer) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
		}
		fragment.getView().findViewById(R.id.btnCommit).performClick();
	}

	private static void sent(final String toast) throws Exception {
		// Clears the toast once it is seen, so the next sent cannot match it.
		StandIn.waitForToast(toast);
		ShadowToast.reset();
	}

	private String history(String dataType) throws Exception {
		// dataType picks the kind of reading: "1" blood pressure, "2" oxygen, "3" sugar, as the
		// tests use them.
		return StandIn.call("GET_HISTORY_DATA", "{\"serviceNo\":\"" + packet.getServiceNo() + "\",\"userSeq\":"
				+ me.getUserSeq() + ",\"dataType\":\"" + dataType + "\"}");
	}

	/** A blood-pressure reading the member's meter sent; returns its id. */
	private String send(String high, String low) throws Exception {
		StandIn.call("SEND_BLOOD_PRESS", "{\"serviceNo\":\"" + packet.getServiceNo() + "\",\"userSeq\":" + me.getUserSeq()
				+ ",\"high\":\"" + high + "\",\"low\":\"" + low + "\",\"pulse\":\"70\"}");
		String h = history("1");
		// Takes the first id in the reply: for {"id":"42",...}, indexOf gives 1, plus 6 is 7, and
		// the substring up to the next quote is 42.
		int at = h.indexOf("\"id\":\"") + 6;
		return h.substring(at, h.indexOf('"', at));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static final class RuntimeEnvironmentHolder {
		/**
		 * Returns the Robolectric application that the intents in this class are built with.
		 */
		static android.app.Application app() {
			return org.robolectric.RuntimeEnvironment.getApplication();
		}
	}
}
