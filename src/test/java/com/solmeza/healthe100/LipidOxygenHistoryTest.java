/*
 * Tests the blood lipid and blood oxygen screens and their history lists, the oximeter help page
 * and the heart-rate report, each against readings sent straight to the server before the screen
 * opens. open builds a screen and waits until its loading dialog is gone. firstRow polls a list
 * for its first data row. commentOn makes the history screen the top task, opens the first row's
 * comment box and sends the text. reviews polls the server's chart data until a comment shows.
 * Each test logs in a new member, and its service number and user seq make up the JSON fragment
 * member.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.bloodlipid.BloodLipidActivity2;
import com.solmeza.healthe100.bloodlipid.BloodLipidHistoryActivity2;
import com.solmeza.healthe100.db.LocalBloodOxygenTable;
import com.solmeza.healthe100.fragment.BloodLipidRecordFragment;
import com.solmeza.healthe100.net.packets.LoginPacket;

/** The blood lipid and blood oxygen history screens with their comments, the oximeter help page and the heart-rate report. */
@RunWith(RobolectricTestRunner.class)
public class LipidOxygenHistoryTest {
	/**
	 * Shared across tests so each login gets a new phone: the first is 13800004300, the next
	 * 13800004301.
	 */
	private static int phones;
	/**
	 * Holds the JSON pairs for serviceNo and userSeq, which are pasted inside the braces of every
	 * request below.
	 */
	private String member;

	@Before
	public void logIn() throws Exception {
		LoginPacket packet = StandIn.logIn("1380000" + (4300 + phones++), "王五");
		member = "\"serviceNo\":\"" + packet.getServiceNo() + "\",\"userSeq\":"
				+ packet.getRegistUserInfos().get(0).getUserSeq();
	}

	/** The screen as the home tile opens it, once its first chart sync has come back. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog is taken to be the loading dialog. Having no dialog at all, or
				// one that is no longer showing, both count as the sync being done.
				Dialog loading = ShadowDialog.getLatestDialog();
				return loading == null || !loading.isShowing();
			}
		});
		return activity;
	}

	/** The history list's first reading, once the list holds it. */
	private static View firstRow(final ListView list) throws Exception {
		final View[] row = new View[1];
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Positions before getHeaderViewsCount are headers, so the first reading sits at
				// that position.
				int first = list.getHeaderViewsCount();
				// The view is built through the adapter without a convertView. A row counts only
				// once it has ImageView02, the icon that commentOn clicks.
				row[0] = list.getAdapter() != null && list.getAdapter().getCount() > first
						? list.getAdapter().getView(first, null, list) : null;
				return row[0] != null && row[0].findViewById(R.id.ImageView02) != null;
			}
		});
		return row[0];
	}

	/**
	 * An intent like the one a home tile sends, with no extras.
	 */
	private static Intent tile(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Opens the comment box of the history list's first row, as the system names the screen on top. */
	private static void commentOn(Activity history, String text) throws Exception {
		// The ActivityManager shadow is given a single task whose top is this screen, replacing
		// any tasks set earlier.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(history, history.getClass());
		shadowOf((ActivityManager) history.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				Collections.singletonList(top));
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		View row = firstRow(list);
		row.findViewById(R.id.ImageView02).performClick();
		// The box appears through posted work, so the looper runs before the box is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The two history screens use different ids for the box.
		EditText box = (EditText) history.findViewById(history instanceof BloodLipidHistoryActivity2 ? R.id.lipidEditText
				: R.id.bloodoxygenhistoryEditText);
		box.setText(text);
		// toCommentSend is looked up by name so one helper serves both history classes, and it
		// receives the box as the clicked view.
		history.getClass().getMethod("toCommentSend", View.class).invoke(history, box);
	}

	private String reviews(final String dataType, final String text) throws Exception {
		final String[] chart = new String[1];
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The reply is URL-decoded as UTF-8 before searching, so the comment can be
				// matched as it was typed.
				chart[0] = java.net.URLDecoder.decode(StandIn.call("GET_CHART_DATA", "{" + member + ",\"dataType\":\""
						+ dataType + "\",\"beginDateTime\":\"\",\"endDateTime\":\"\"}"), "UTF-8");
				return chart[0].contains(text);
			}
		});
		return chart[0];
	}

	@Test
	public void lipidHistoryListsTheReadingsAndPostsAComment() throws Exception {
		// Sent before the screen opens, so the screen's opening sync brings this reading into the
		// history.
		StandIn.call("SEND_LIPIDS_CH", "{" + member + ",\"totalCholesterol\":\"4.2\",\"triglycerides\":\"1.1\","
				+ "\"highDensity\":\"1.2\",\"lowDensity\":\"3.1\",\"ifException\":\"0\",\"sendWay\":\"1\"}");
		BloodLipidActivity2 lipid = open(BloodLipidActivity2.class, tile(BloodLipidActivity2.class));
		lipid.findViewById(R.id.btn_history).performClick();
		Intent next = shadowOf(lipid).getNextStartedActivity();
		assertEquals(BloodLipidHistoryActivity2.class.getName(), next.getComponent().getClassName());
		BloodLipidHistoryActivity2 history = open(BloodLipidHistoryActivity2.class, next);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		View row = firstRow(list);
		assertEquals("4.2", ((TextView) row.findViewById(R.id.tv_zongdanguchun)).getText().toString());
		assertEquals("3.1", ((TextView) row.findViewById(R.id.tv_dimidu)).getText().toString());

		// An empty comment is refused at once with a toast, so no wait is needed.
		commentOn(history, "");
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		commentOn(history, "注意饮食");
		// The server's chart data must hold the comment, with the member's name, before the list
		// is checked.
		assertTrue(reviews("11", "注意饮食").contains("王五"));
		StandIn.waitForToast("评论成功");
		// StandIn.comments reads the comments under the first data row as name:text, joined by " |
		// ".
		assertEquals("王五:注意饮食", StandIn.comments(list, list.getHeaderViewsCount()));
		// Reset so the wait for the second comment cannot pass on the first comment's toast.
		ShadowToast.reset();
		commentOn(history, "少吃油腻");
		StandIn.waitForToast("评论成功");
		assertEquals("王五:注意饮食 | 王五:少吃油腻", StandIn.comments(list, list.getHeaderViewsCount()));
	}

	@Test
	public void oxygenHistoryListsTheReadingsAndPostsAComment() throws Exception {
		StandIn.call("SEND_BLOOD_OXY_CH", "{" + member + ",\"spo2\":\"96\",\"pr\":\"70\",\"ifException\":\"0\","
				+ "\"sendWay\":\"1\"}");
		final X100BloodOxygenActivity oxygen = open(X100BloodOxygenActivity.class, tile(X100BloodOxygenActivity.class));
		// the oximeter screen shows no loading dialog: wait until its chart sync has stored the reading
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one stored reading means the one sent above has arrived.
				return LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(HomeActivity.getServiceNo(oxygen),
						HomeActivity.getUserSeq(oxygen) + "").size() == 1;
			}
		});
		oxygen.findViewById(R.id.Button02).performClick();
		Intent next = shadowOf(oxygen).getNextStartedActivity();
		assertEquals(X100BloodOxygensHistoryActivity.class.getName(), next.getComponent().getClassName());
		X100BloodOxygensHistoryActivity history = open(X100BloodOxygensHistoryActivity.class, next);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		View row = firstRow(list);
		// Data rows are the adapter count minus headers and footers; one means only the reading
		// sent above is listed.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(((TextView) row.findViewById(R.id.TextView05)).getText().toString().contains("96"));
		assertTrue(((TextView) row.findViewById(R.id.TextView07)).getText().toString().contains("70"));

		commentOn(history, "");
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		commentOn(history, "多休息");
		assertTrue(reviews("2", "多休息").contains("王五"));
		StandIn.waitForToast("评论成功");
		assertEquals("王五:多休息", StandIn.comments(list, list.getHeaderViewsCount()));
	}

	@Test
	public void theOximeterHelpOpensTheOxygenPage() throws Exception {
		X100BloodOxygenActivity oxygen = open(X100BloodOxygenActivity.class, tile(X100BloodOxygenActivity.class));
		oxygen.findViewById(R.id.ImageView02).performClick();
		Intent next = shadowOf(oxygen).getNextStartedActivity();
		X100BloodOxygenHelpActivity help = Robolectric.buildActivity(X100BloodOxygenHelpActivity.class, next).setup().get();
		assertEquals("血氧", ((TextView) help.findViewById(R.id.actionbar_compat_text)).getText().toString());
		// The help page's WebView must have loaded a URL ending in the oxygen help path.
		assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_casewitness)).getLastLoadedUrl().endsWith("/help/xueyang/index.html"));
	}

	@Test
	public void theV1LipidRecordListsTheMonthsReadings() throws Exception {
		StandIn.call("SEND_LIPIDS_CH", "{" + member + ",\"totalCholesterol\":\"5.0\",\"triglycerides\":\"1.1\","
				+ "\"highDensity\":\"1.2\",\"lowDensity\":\"3.1\",\"ifException\":\"0\",\"sendWay\":\"1\"}");
		// The lipid screen is opened first, and the record screen is built only after that
		// screen's opening sync has finished.
		open(BloodLipidActivity2.class, tile(BloodLipidActivity2.class));
		// Builds BloodLipidHistoryRecord directly with type 1 rather than by a click.
		Intent byBtnhis = new Intent(RuntimeEnvironment.getApplication(), BloodLipidHistoryRecord.class).putExtra("type", 1);
		BloodLipidHistoryRecord record = Robolectric.buildActivity(BloodLipidHistoryRecord.class, byBtnhis).setup().get();
		// Runs pending main-looper work before the title and the list are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("血脂记录", ((TextView) record.findViewById(R.id.actionbar_compat_text)).getText().toString());
		ListView list = (ListView) record.findViewById(R.id.user_record_listview);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void theHeartRateReportListsTheEcgRecordings() throws Exception {
		DisplayPointReportActivity report = open(DisplayPointReportActivity.class, tile(DisplayPointReportActivity.class));
		TextView rates = (TextView) report.findViewById(R.id.tv_displaypoint_heartrate);
		// The new member has no recordings, so the report shows its empty text.
		assertEquals("没有心电记录", rates.getText().toString());
		assertEquals("心率分析", ((TextView) report.findViewById(R.id.actionbar_compat_text)).getText().toString());
		assertTrue(report.findViewById(R.id.id_drawView) != null);

		// The recording is dated one minute ago and is given group 1.
		StandIn.call("SEND_ECG_DATA", "{" + member + ",\"measurementTime\":\"" + (System.currentTimeMillis() - 60000)
				+ "\",\"heartRate\":\"76\",\"heartData\":\"AAEC\",\"groupNo\":\"1\"}");
		// The report is opened again rather than refreshed, and open waits for its sync.
		report = open(DisplayPointReportActivity.class, tile(DisplayPointReportActivity.class));
		rates = (TextView) report.findViewById(R.id.tv_displaypoint_heartrate);
		assertTrue(rates.getText().toString(), rates.getText().toString().contains("心率 76 次/分"));
	}
}
