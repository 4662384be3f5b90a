/*
 * Robolectric tests drive the online-expert screens against the server that StandIn controls, so
 * each tap goes through real requests. A shared helper grants a member the service, files one
 * question, opens the consultation list, taps the first row, and builds the detail screen from the
 * intent the list fired. The tests then check three things: the follow-up countdown and its limit,
 * the thread staying empty when offline, and closing and rating a consultation. Each test logs in
 * a different member, so their server records do not overlap.
 */
package com.solmeza.healthe100.onlineexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.JsonObject;
import com.solmeza.healthe100.MnMember;
import com.solmeza.healthe100.StandIn;

import mcloud.DoctorServices;

/** A consultation's thread (follow-up questions and how many are left), closing and rating it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineExpertThreadTest {

	/** A member with one open consultation, opened from the consultation list as the user taps it. */
	private static OnlineExpertDetailActivity openConsultation(MnMember m) throws Exception {
		// The product grant has to exist before the ONLINE_ADVISORY call, because that call files
		// the opening question under this member's service number and user sequence.
		DoctorServices.addProduct(StandIn.server(), m.serviceNo, m.userSeq, "ONLINE_SERVICE", "在线咨询", 1);
		StandIn.call("ONLINE_ADVISORY", "{\"serviceNo\":\"" + m.serviceNo + "\",\"userSeq\":" + m.userSeq
				+ ",\"context\":\"最近血压偏高怎么办\"}");
		final OnlineExpertMainActivity main = Robolectric.buildActivity(OnlineExpertMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lv_online_expert_main);
		// The list fills asynchronously from the server, so the row count is polled; clicking
		// before the adapter holds the row would click nothing.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(null, 0, 0);
		// Robolectric records the started intent instead of launching the activity, so the detail
		// screen is built from that intent to receive whatever extras the list attached.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final OnlineExpertDetailActivity detail = Robolectric.buildActivity(OnlineExpertDetailActivity.class, intent).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A count of one means the thread holds just the opening question filed above.
				return ((ListView) detail.findViewById(R.id.lv_online_expert_detail)).getAdapter().getCount() == 1;
			}
		});
		return detail;
	}

	@Test
	public void theUserAsksFollowUpQuestionsUntilNoneIsLeft() throws Exception {
		MnMember m = MnMember.logIn("13800000501");
		OnlineExpertDetailActivity detail = openConsultation(m);
		ListView thread = (ListView) detail.findViewById(R.id.lv_online_expert_detail);
		// Building row 0 directly lets the test read the rendered question text without laying out
		// the list.
		View first = thread.getAdapter().getView(0, null, thread);
		assertEquals("最近血压偏高怎么办", ((TextView) first.findViewById(R.id.tv_user_content)).getText().toString());
		EditText content = (EditText) detail.findViewById(R.id.et_online_expert_content);
		assertEquals("还可追问3次", content.getHint().toString());

		// With the field empty, sending is refused locally with a toast, so the hint must still
		// read 3 afterwards.
		detail.findViewById(R.id.tv_online_expert_send).performClick();
		assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());

		for (int left = 2; left >= 0; left--) {
			shadowOf(detail).setCurrentFocus(content); // the user taps into the field
			content.setText("还需要吃药吗" + left);
			// Clearing toasts first makes waitForToast match only the toast from this send, not an
			// identical one from the previous iteration.
			ShadowToast.reset();
			detail.findViewById(R.id.tv_online_expert_send).performClick();
			StandIn.waitForToast("追问内容已经提交，请耐心等待回复通知");
			// The hint drops by one per accepted send: 3 before the loop, then 2, 1, 0 across the
			// three iterations.
			assertEquals("还可追问" + left + "次", content.getHint().toString());
		}
		JsonObject stored = DoctorServices.advisory(StandIn.server(), m.serviceNo, m.userSeq, 0);
		// Four records are the opening question plus three follow-ups, so index 3 is the last one
		// sent, the text ending in 0.
		assertEquals(4, stored.getAsJsonArray("records").size());
		assertEquals("还需要吃药吗0", stored.getAsJsonArray("records").get(3).getAsJsonObject().get("context").getAsString());

		content.setText("还有一个问题");
		ShadowToast.reset();
		detail.findViewById(R.id.tv_online_expert_send).performClick();
		// Once no follow-ups remain, the send is refused with the maximum-reached toast.
		StandIn.waitForToast("本次咨询已达到提问最大次数，请创建新的咨询");
		assertEquals(4, stored.getAsJsonArray("records").size());
	}

	/** With no connection, a consultation shows no thread of the consultation opened before it. */
	@Test
	public void offlineAConsultationShowsNoOtherConsultationsThread() throws Exception {
		MnMember m = MnMember.logIn("13800000503");
		// A second grant lets the member hold a second consultation besides the one the helper
		// opens.
		DoctorServices.addProduct(StandIn.server(), m.serviceNo, m.userSeq, "ONLINE_SERVICE", "在线咨询", 2);
		openConsultation(m);
		StandIn.call("ONLINE_ADVISORY", "{\"serviceNo\":\"" + m.serviceNo + "\",\"userSeq\":" + m.userSeq
				+ ",\"context\":\"头疼怎么办\"}");
		OnlineExpertHistoryRecord other = new OnlineExpertHistoryRecord();
		// Index 1 is taken as the second consultation; the record carries only its id, as the list
		// would pass it.
		other.id = DoctorServices.advisory(StandIn.server(), m.serviceNo, m.userSeq, 1).get("id").getAsString();

		// With the server stopped, the detail screen's load fails and shows the network toast.
		StandIn.server().stop();
		ShadowToast.reset();
		OnlineExpertDetailActivity offline = Robolectric.buildActivity(OnlineExpertDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OnlineExpertDetailActivity.class).putExtra("record", other)).setup().get();
		StandIn.waitForToast("网络连接不可用，请检查网络设置");
		// An empty thread shows that the first consultation's rows, loaded earlier in this
		// process, are not reused for the second.
		assertEquals(0, ((ListView) offline.findViewById(R.id.lv_online_expert_detail)).getAdapter().getCount());
	}

	@Test
	public void theUserClosesAndRatesAConsultationAndSeesTheRating() throws Exception {
		MnMember m = MnMember.logIn("13800000502");
		final OnlineExpertDetailActivity detail = openConsultation(m);
		detail.findViewById(R.id.bt_online_expert_close).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("已经解决您的问题？若有其他问题，您可以发起新的咨询。",
				((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
		ShadowToast.reset();
		// The right dialog button confirms the close; the server then marks the record with status
		// 1.
		ask.findViewById(R.id.bt_dialog_right).performClick();
		StandIn.waitForToast("关闭咨询记录成功");
		JsonObject stored = DoctorServices.advisory(StandIn.server(), m.serviceNo, m.userSeq, 0);
		assertEquals("1", stored.get("status").getAsString());
		// After closing, the input row is hidden and the rating entry is shown.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_send).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_goto_pingjia).getVisibility());

		// the rating dialog opens by itself; a rating needs a text
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.bt_pingjia_send).performClick();
		// An empty rating is refused locally before any request is made.
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		// Choosing the bad option makes the server store star 0, as asserted below.
		rate.findViewById(R.id.tv_bad).performClick();
		((EditText) rate.findViewById(R.id.et_pingjia)).setText("回复太慢");
		ShadowToast.reset();
		rate.findViewById(R.id.bt_pingjia_send).performClick();
		StandIn.waitForToast("追加评论成功");
		// A successful rating finishes the detail screen.
		assertTrue(detail.isFinishing());
		assertEquals("0", stored.get("star").getAsString());
		assertEquals("回复太慢", stored.get("reviewContext").getAsString());

		// opened again from the list, the consultation shows the rating and no input
		final OnlineExpertMainActivity main = Robolectric.buildActivity(OnlineExpertMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lv_online_expert_main);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		list.performItemClick(null, 0, 0);
		final OnlineExpertDetailActivity closed = Robolectric.buildActivity(OnlineExpertDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) closed.findViewById(R.id.lv_online_expert_detail)).getAdapter().getCount() == 1;
			}
		});
		assertEquals(View.GONE, closed.findViewById(R.id.ll_send).getVisibility());
		// Reopened, the closed record shows its stored rating under the bad-rating text view, and
		// the input row stays hidden.
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ll_pingjia).getVisibility());
		assertEquals("回复太慢", ((TextView) closed.findViewById(R.id.tv_pingjia_content_bad)).getText().toString());
	}
}
