/*
 * Follows creating an online expert consultation. A member given an ONLINE_SERVICE product on the
 * StandIn server confirms, writes a question and lands on the detail screen. A member without one
 * is sent to BuyServiceActivity. DoctorServices.advisory reads the server's copy back, to check
 * what the screens sent.
 */
package com.solmeza.healthe100.onlineexpert;

import com.solmeza.healthe100.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.JsonObject;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.MnMember;

import mcloud.DoctorServices;

/** Online expert consultation and buying a service package when none is left. */
@RunWith(RobolectricTestRunner.class)
public class OnlineExpertTest {

	/**
	 * Polls with peek so the Intent is not consumed while waiting, then takes it once it exists.
	 * Screens here start activities only after a server reply.
	 */
	private static Intent next(final Activity screen) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void withAPackageTheUserCreatesAConsultationAndSeesItListed() throws Exception {
		MnMember m = MnMember.logIn("13800000101");
		// A product with count 2, which the confirm dialog reports as two chances left today.
		DoctorServices.addProduct(StandIn.server(), m.serviceNo, m.userSeq, "ONLINE_SERVICE", "在线咨询", 2);
		OnlineExpertMainActivity main = Robolectric.buildActivity(OnlineExpertMainActivity.class).setup().get();
		main.findViewById(R.id.bt_online_expert_create).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the question, not the loading dialog shown while the service is asked
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null;
			}
		});
		// Once the wait is over, the latest dialog is the confirm question, and its right button
		// starts the create screen.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您今天还有2次咨询机会，是否创建咨询？", ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
		ask.findViewById(R.id.bt_dialog_right).performClick();
		Intent createIntent = shadowOf(main).getNextStartedActivity();
		OnlineExpertCreateActivity create = Robolectric.buildActivity(OnlineExpertCreateActivity.class, createIntent).setup().get();
		// Empty content is refused with a toast before any request.
		create.findViewById(R.id.tv_online_expert_create).performClick();
		assertEquals("咨询内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_online_expert_create)).setText("最近血压偏高怎么办");
		create.findViewById(R.id.tv_online_expert_create).performClick();
		Intent detail = next(create);
		assertEquals(OnlineExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
		OnlineExpertHistoryRecord record = (OnlineExpertHistoryRecord) detail.getSerializableExtra("record");
		assertEquals("3", record.count);

		// Index 0 is the member's first consultation on the server. Its id matches the record
		// handed to the detail screen, and its context is the text typed.
		JsonObject stored = DoctorServices.advisory(StandIn.server(), m.serviceNo, m.userSeq, 0);
		assertEquals(record.id, stored.get("id").getAsString());
		assertEquals("最近血压偏高怎么办", stored.get("context").getAsString());

		// the list, polled from the server, shows the new consultation
		final OnlineExpertMainActivity list = Robolectric.buildActivity(OnlineExpertMainActivity.class).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.widget.ListView) list.findViewById(R.id.lv_online_expert_main)).getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void withoutAPackageTheUserIsSentToBuyOne() throws Exception {
		MnMember.logIn("13800000102");
		OnlineExpertMainActivity main = Robolectric.buildActivity(OnlineExpertMainActivity.class).setup().get();
		main.findViewById(R.id.bt_online_expert_create).performClick();
		// With no product, tapping create toasts that the maximum is reached and starts the buy
		// screen, which must build from that Intent.
		Intent buy = next(main);
		assertEquals(BuyServiceActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("已达到创建咨询最大次数，请联系客服", ShadowToast.getTextOfLatestToast());
		BuyServiceActivity screen = Robolectric.buildActivity(BuyServiceActivity.class, buy).setup().get();
		assertTrue(screen != null);
	}
}
