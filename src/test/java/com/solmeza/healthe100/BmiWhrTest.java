/*
 * Exercises BMI and WHR from their home-tile screens: values are typed and saved, the result
 * screen's value and text are read, and local table rows and server records are checked. Each
 * history list is then opened from the action-bar button. Comments are posted through `commentOn`,
 * which fakes the running task list, opens a row's comment box, sends the comment, and checks both
 * the server's review list and the row's shown comments. `ReportMember` registers and logs in the
 * member, setting the same application state the app's login sets. Every test starts from that
 * login.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.bmi.BMIActivity;
import com.solmeza.healthe100.bmi.BMIHistoryActivity;
import com.solmeza.healthe100.bmi.LocalBmiRecord;
import com.solmeza.healthe100.bmi.ShowBmiResultActivity;
import com.solmeza.healthe100.db.LocalBmiTable;
import com.solmeza.healthe100.db.LocalWhrTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.whr.ShowWhrResultActivity;
import com.solmeza.healthe100.whr.WHRActivity;
import com.solmeza.healthe100.whr.WHRHistoryActivity;

/** BMI and WHR: typed on their home-tile screens, kept, shown on the dial and in the history, commented on there. */
@RunWith(RobolectricTestRunner.class)
public class BmiWhrTest {
	private String[] member;

	@Before
	public void logIn() throws Exception {
		// An empty ID card number is sent. `member[0]` is the `serviceNo` and `member[1]` the
		// `userSeq` as text.
		member = ReportMember.logIn("13800000101", "");
	}

	@Test
	public void aBmiIsUploadedKeptShownAndListed() throws Exception {
		final BMIActivity bmi = open(BMIActivity.class);
		((EditText) bmi.findViewById(R.id.et_bmi_height)).setText("175");
		((EditText) bmi.findViewById(R.id.et_bmi_weight)).setText("70");
		bmi.findViewById(R.id.bt_bmi_save).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(bmi).peekNextStartedActivity() != null;
			}
		});
		Intent shown = shadowOf(bmi).getNextStartedActivity();
		ShowBmiResultActivity result = Robolectric.buildActivity(ShowBmiResultActivity.class, shown).setup().get();
		// 70 / (1.75 × 1.75) ≈ 22.86, which is shown to one decimal as 22.9.
		assertEquals("22.9", ((TextView) result.findViewById(R.id.tv_bmi_value)).getText().toString());
		assertEquals("    您本次检测BMI为22.9。检测结果为您的体重在正常范围，请继续保持。",
				((TextView) result.findViewById(R.id.tv_bmi_result)).getText().toString());
		// `userSeq` is concatenated unquoted, so it goes out as a JSON number.
		String stored = StandIn.call("GET_BMI", "{\"serviceNo\":\"" + member[0] + "\",\"userSeq\":" + member[1] + "}");
		assertTrue(stored, stored.contains("\"bmi\":\"22.9\""));
		// Exactly one local row is kept for this member, and it carries a non-empty `dataId`.
		List<LocalBmiRecord> kept = LocalBmiTable.getInstance().getAllRecords(member[0], member[1]);
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).getDataId().length() > 0);

		bmi.findViewById(R.id.actionbar_right_btn).performClick();
		BMIHistoryActivity history = Robolectric.buildActivity(BMIHistoryActivity.class,
				shadowOf(bmi).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// Header and footer views are subtracted, so only reading rows are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void anEmptyOrImpossibleBmiIsRefused() throws Exception {
		BMIActivity bmi = open(BMIActivity.class);
		((EditText) bmi.findViewById(R.id.et_bmi_height)).setText("");
		bmi.findViewById(R.id.bt_bmi_save).performClick();
		assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
		((EditText) bmi.findViewById(R.id.et_bmi_height)).setText("350");
		((EditText) bmi.findViewById(R.id.et_bmi_weight)).setText("70");
		bmi.findViewById(R.id.bt_bmi_save).performClick();
		assertEquals("请输入正确的身高", ShadowToast.getTextOfLatestToast());
		((EditText) bmi.findViewById(R.id.et_bmi_height)).setText(".");
		bmi.findViewById(R.id.bt_bmi_save).performClick();
		assertEquals("请输入正确的身高", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bmi).getNextStartedActivity());
	}

	@Test
	public void aWhrIsKeptShownAndListed() throws Exception {
		WHRActivity whr = open(WHRActivity.class);
		((EditText) whr.findViewById(R.id.et_whr_waist)).setText("80");
		((EditText) whr.findViewById(R.id.et_whr_hip)).setText("92");
		whr.findViewById(R.id.bt_whr_save).performClick();
		ShowWhrResultActivity result = Robolectric.buildActivity(ShowWhrResultActivity.class,
				shadowOf(whr).getNextStartedActivity()).setup().get();
		// 80 / 92 ≈ 0.8696, shown to two decimals as 0.87.
		assertEquals("0.87", ((TextView) result.findViewById(R.id.tv_whr_value)).getText().toString());
		assertEquals(1, LocalWhrTable.getInstance().getAllRecords(member[0], member[1]).size());
		whr.findViewById(R.id.actionbar_right_btn).performClick();
		WHRHistoryActivity history = Robolectric.buildActivity(WHRHistoryActivity.class,
				shadowOf(whr).getNextStartedActivity()).setup().get();
		assertTrue(history.findViewById(R.id.lv_history) != null);

		// Even with the app's login user info cleared, a save still opens the result and adds a
		// second row under the same `serviceNo` and `userSeq`.
		HEApplication.getInstance().setLoginRegistUserInfo(null);
		whr.findViewById(R.id.bt_whr_save).performClick();
		// The result screen is built before counting, just as after the first save.
		Robolectric.buildActivity(ShowWhrResultActivity.class, shadowOf(whr).getNextStartedActivity()).setup();
		assertEquals(2, LocalWhrTable.getInstance().getAllRecords(member[0], member[1]).size());
		((EditText) whr.findViewById(R.id.et_whr_hip)).setText("");
		whr.findViewById(R.id.bt_whr_save).performClick();
		assertEquals("请输入臀围", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentOnABmiRowIsStoredAndShown() throws Exception {
		final BMIActivity bmi = open(BMIActivity.class);
		// Saves whatever the fields hold when the screen opens, with nothing typed.
		bmi.findViewById(R.id.bt_bmi_save).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(bmi).peekNextStartedActivity() != null;
			}
		});
		// Drops the result screen's intent so the next started activity read is the history.
		shadowOf(bmi).clearNextStartedActivities();
		bmi.findViewById(R.id.actionbar_right_btn).performClick();
		BMIHistoryActivity history = Robolectric.buildActivity(BMIHistoryActivity.class,
				shadowOf(bmi).getNextStartedActivity()).setup().get();
		// The row shows the commenter's registered name, 张三, joined to the text by a colon.
		assertEquals("张三:多运动", commentOn(history, R.id.bmiHistoryEditText, "多运动"));
	}

	@Test
	public void aWhrIsUploadedAndACommentOnItsRowIsStoredAndShown() throws Exception {
		WHRActivity whr = open(WHRActivity.class);
		((EditText) whr.findViewById(R.id.et_whr_waist)).setText("80");
		((EditText) whr.findViewById(R.id.et_whr_hip)).setText("92");
		whr.findViewById(R.id.bt_whr_save).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the saved WHR row has a `dataId`, so the comment attaches to a
				// reading the server knows.
				return LocalWhrTable.getInstance().getAllRecords(member[0], member[1]).get(0).getDataId() != null;
			}
		});
		// Drops the result screen's intent so the next started activity read is the history.
		shadowOf(whr).clearNextStartedActivities();
		whr.findViewById(R.id.actionbar_right_btn).performClick();
		WHRHistoryActivity history = Robolectric.buildActivity(WHRHistoryActivity.class,
				shadowOf(whr).getNextStartedActivity()).setup().get();
		assertEquals("张三:腰围偏大", commentOn(history, R.id.whrEditText, "腰围偏大"));
	}

	/**
	 * Comments on the history's first reading as the member does (its comment button, the box, 发送),
	 * checks the server keeps the comment, and returns the row's comments as the list shows them.
	 */
	private String commentOn(Activity history, int box, String text) throws Exception {
		// The shadowed `ActivityManager` is given one task whose top activity is this history, so
		// code reading the running tasks sees it on top.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(history, history.getClass());
		shadowOf((ActivityManager) history.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// Builds the first reading's row, at the position after the headers, and taps its comment
		// image.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ImageView02).performClick();
		// Runs work posted to the main looper, so the comment box exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) history.findViewById(box);
		edit.setText(text);
		ViewGroup bar = (ViewGroup) edit.getParent();
		// The send button is the box's sibling in a two-child bar: 1 − index picks the other child
		// (0 → 1, 1 → 0).
		bar.getChildAt(1 - bar.indexOfChild(edit)).performClick();
		StandIn.waitForToast("评论成功");
		// The review list comes back URL-encoded, so it is decoded as UTF-8 before the comment
		// text is searched for.
		String stored = URLDecoder.decode(StandIn.call("USER_DATAREVIEW_LIST", "{\"serviceNo\":\"" + member[0]
				+ "\",\"userSeq\":" + member[1] + "}"), "UTF-8");
		assertTrue(stored, stored.contains(text));
		return StandIn.comments(list, list.getHeaderViewsCount());
	}

	/**
	 * Builds a screen through its full setup with an explicit intent to itself.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}
}

/** Test helper: registers a member (with an ID card number) on the stand-in server and logs it in as the app's login does. */
final class ReportMember {
	/** The member's serviceNo and userSeq. */
	static String[] logIn(String phone, String idCard) throws Exception {
		StandIn.server();
		// Registers with the fixed password 123456 and the name 张三; the registration response is
		// ignored.
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"张三\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\",\"height\":\"175\",\"weight\":\"70\",\"idCard\":\"" + idCard + "\"}");
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		// The packet and its first registered user are set on the application, as the app's login
		// does.
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		int userSeq = packet.getRegistUserInfos().get(0).getUserSeq();
		// `serviceNo` and `userSeq` are also stored through `HomeActivity`'s setters on the
		// application context.
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), packet.getServiceNo());
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), userSeq);
		// `userSeq` is returned as text because callers concatenate it into JSON bodies.
		return new String[] { packet.getServiceNo(), String.valueOf(userSeq) };
	}
}
