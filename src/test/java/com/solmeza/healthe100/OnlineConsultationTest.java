/*
 * Drives the doctor consultation screens under Robolectric and checks both what they show and what
 * the server then holds. Each test logs a member in through StandIn.logIn, clicks a control, and
 * builds the next screen from the Intent that click started, so screens are chained by their
 * Intents rather than by a real back stack. Server replies arrive asynchronously, so assertions
 * that depend on them come only after StandIn.waitForToast or StandIn.waitUntil. DoctorServices
 * reads and seeds server records keyed by the login packet's service number and first user's
 * sequence.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.JsonArray;
import com.solmeza.healthe100.net.packets.LoginPacket;

import mcloud.DoctorServices;

/** 连线专家 and 在线问诊 from ConnectToDoctorActivity2, a new consultation from its list. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConsultationTest {

	/**
	 * Clicks the view with the given id and returns the Intent that click started, taking it off
	 * Robolectric's queue; if nothing was started the result is null and building an activity from
	 * it fails.
	 */
	private static Intent clicked(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void connectExpertSendsTheCallBackRequest() throws Exception {
		LoginPacket p = StandIn.logIn("13800000601", "李四");
		ConnectToDoctorActivity2 menu = Robolectric.buildActivity(ConnectToDoctorActivity2.class).setup().get();
		Intent intent = clicked(menu, R.id.connect_doc);
		OnlineConsultationActivity screen = Robolectric.buildActivity(OnlineConsultationActivity.class, intent).setup().get();
		assertEquals("13800000601", ((EditText) screen.findViewById(R.id.edtUsersNumber)).getText().toString());
		screen.findViewById(R.id.btn_Send).performClick();
		// An empty question is refused on the screen without a request, so the toast can be read
		// at once without waiting.
		assertEquals("问题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edtUserQuestion)).setText("血压偏高怎么办");
		screen.findViewById(R.id.btn_Send).performClick();
		// This send does reach the server, so the test waits for its toast before checking that
		// the screen has finished.
		StandIn.waitForToast("发送成功");
		assertTrue(screen.isFinishing());
		int seq = p.getRegistUserInfos().get(0).getUserSeq();
		// Index 0 is the first call-back request stored for this member, and its question must
		// match what was typed.
		JsonArray calls = DoctorServices.doctorCalls(StandIn.server(), p.getServiceNo(), seq);
		assertEquals("血压偏高怎么办", calls.get(0).getAsJsonObject().get("questionDesc").getAsString());
	}

	@Test
	public void onlineQueryListsAndCreatesConsultations() throws Exception {
		LoginPacket p = StandIn.logIn("13800000602", "王五");
		int seq = p.getRegistUserInfos().get(0).getUserSeq();
		ConnectToDoctorActivity2 menu = Robolectric.buildActivity(ConnectToDoctorActivity2.class).setup().get();
		Intent intent = clicked(menu, R.id.online_ask);
		final OnlineConsultationActivity list = Robolectric.buildActivity(OnlineConsultationActivity.class, intent).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_online_consultation);
		// The adapter may still be null until the list reply is handled, so the test polls for it
		// before counting; a new member has no consultations.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		assertEquals(0, lv.getAdapter().getCount());

		// no package yet: the server refuses and the app offers to buy one
		Intent createIntent = clicked(list, R.id.bt_online_consultation);
		OnlineConsultationCreateActivity create = Robolectric.buildActivity(OnlineConsultationCreateActivity.class, createIntent).setup().get();
		create.findViewById(R.id.bt_online_consultation_create).performClick();
		assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_online_consultation_create)).setText("孩子发烧三天");
		create.findViewById(R.id.bt_online_consultation_create).performClick();
		// Without an ONLINE_SERVICE product the server refuses the request, and the create screen
		// then opens BuyServiceActivity instead of returning.
		StandIn.waitForToast("已达到咨询的最大次数，请联系客服");
		assertEquals(BuyServiceActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		// Seeding the product with a count of 3 lets the same, still open create screen succeed on
		// its next click.
		DoctorServices.addProduct(StandIn.server(), p.getServiceNo(), seq, "ONLINE_SERVICE", "在线咨询", 3);
		create.findViewById(R.id.bt_online_consultation_create).performClick();
		StandIn.waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		// Robolectric does not deliver results between activities built separately, so the create
		// screen's RESULT_OK is handed to the list by hand, after which the list reloads.
		shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		assertTrue(((String) lv.getAdapter().getItem(0)).contains("孩子发烧三天"));
		assertTrue(((String) lv.getAdapter().getItem(0)).contains("未答复"));
		assertEquals("孩子发烧三天", DoctorServices.advisory(StandIn.server(), p.getServiceNo(), seq, 0).get("context").getAsString());

		// Reading the queue once first drains any Intent started earlier, so the one read after
		// the item click is the detail Intent.
		Intent detail = shadowOf(list).getNextStartedActivity();
		lv.performItemClick(null, 0, 0);
		detail = shadowOf(list).getNextStartedActivity();
		assertEquals(OnlineConsultationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(DoctorServices.advisory(StandIn.server(), p.getServiceNo(), seq, 0).get("id").getAsString(),
				detail.getStringExtra("id"));
	}

	@Test
	public void aQuestionLeftInTheGeneModuleFillsItsList() throws Exception {
		LoginPacket p = StandIn.logIn("13800000603", "陈二");
		DoctorServices.addProduct(StandIn.server(), p.getServiceNo(), p.getRegistUserInfos().get(0).getUserSeq(), "ONLINE_SERVICE", "在线咨询", 1);
		OnlineConsultationForGeneActivity gene = Robolectric.buildActivity(OnlineConsultationForGeneActivity.class).setup().get();
		StandIn.waitForToast("当前您还没有咨询记录，请创建咨询记录");
		Intent createIntent = clicked(gene, R.id.bt_online_consultation);
		// Started from the gene module, the create Intent carries isLeavewords, which changes the
		// create screen's title.
		assertTrue(createIntent.getBooleanExtra("isLeavewords", false));
		OnlineConsultationCreateActivity create = Robolectric.buildActivity(OnlineConsultationCreateActivity.class, createIntent).setup().get();
		assertEquals("提问留言", ((TextView) create.findViewById(R.id.actionbar_compat_text)).getText().toString());
		((EditText) create.findViewById(R.id.et_online_consultation_create)).setText("检测报告怎么看");
		create.findViewById(R.id.bt_online_consultation_create).performClick();
		StandIn.waitForToast("提交成功");
		// The create screen's own result code is passed on rather than an assumed RESULT_OK.
		shadowOf(gene).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
		final ListView lv = (ListView) gene.findViewById(R.id.lv_online_consultation);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
	}
}
