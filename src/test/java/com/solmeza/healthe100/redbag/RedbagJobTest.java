/*
 * Drives the red-bag screens end to end against the server reached through StandIn, with money
 * credited through MoneyServices and pushes collected through PeopleServices. The first test sends
 * part of a balance to another member. It then delivers that member's pushes through
 * JPushInterface and follows the single notification to the opened bag and its details, checking
 * both balances. The second test sends with no balance, follows the recharge prompt to the pay
 * screen, and checks that the balance only changes once the payment is credited and settled.
 */
package com.solmeza.healthe100.redbag;

import com.solmeza.healthe100.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.JlMember;
import com.solmeza.healthe100.db.LocalRedbagTable;

import cn.jpush.android.api.JPushInterface;
import mcloud.MoneyServices;
import mcloud.PeopleServices;

/** Red bags from the home tile: balance, sending one to a member, opening it, recharging. */
@RunWith(RobolectricTestRunner.class)
public class RedbagJobTest {

	/**
	 * Reads the result of USER_RED_INFO for a service number with userSeq 1. This is the balance
	 * as a two-decimal string, for example "15.00".
	 */
	private static String balanceOf(String serviceNo) throws Exception {
		return new JSONObject(StandIn.call("USER_RED_INFO", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":\"1\"}")).getString("result");
	}

	/**
	 * The balance reaches TextView03 after the screen is set up, so this waits until the exact
	 * text appears rather than reading it at once.
	 */
	private RedbagActivity openRedbag(final String shown) throws Exception {
		final RedbagActivity redbag = Robolectric.buildActivity(RedbagActivity.class,
				new Intent(HEApplication.getInstance(), RedbagActivity.class)).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) redbag.findViewById(R.id.TextView03)).getText().toString().equals(shown);
			}
		});
		return redbag;
	}

	@Test
	public void aRedBagSentIsTakenFromTheBalanceAndOpenedByItsReceiver() throws Exception {
		// logIn returns the member id and changes JlMember.serviceNo, so the receiver's number
		// must be kept before the next logIn replaces it.
		String receiverId = JlMember.logIn("李四");
		String receiverNo = JlMember.serviceNo;
		// the receiver's phone has home open
		StandIn.home();
		String senderId = JlMember.logIn("张三");
		MoneyServices.credit(StandIn.server(), senderId, "20");
		// A credit of 20 shows as "20.00元".
		RedbagActivity redbag = openRedbag("20.00元");

		// The send screen is opened directly with the balance and receiver as extras, instead of
		// through a click on the red-bag screen.
		Intent send = new Intent(redbag, RedbagSendActivity.class);
		send.putExtra("balance", "20.00");
		send.putExtra("receIds", receiverId);
		send.putExtra("receNames", "李四");
		final RedbagSendActivity sending = Robolectric.buildActivity(RedbagSendActivity.class, send).setup().get();
		((EditText) sending.findViewById(R.id.EditText01)).setText("5");
		((EditText) sending.findViewById(R.id.EditText02)).setText("恭喜发财");
		// TextView04 sends the bag. The reply arrives later, so the test waits for the screen to
		// finish before checking the toast and the balance.
		sending.findViewById(R.id.TextView04).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sending.isFinishing();
			}
		});
		assertEquals("赠送红包成功!", ShadowToast.getTextOfLatestToast());
		// JlMember.serviceNo is still the sender's here: 20 - 5 leaves 15.00.
		assertEquals("15.00", balanceOf(JlMember.serviceNo));

		// the receiver's phone gets the push, keeps the bag once and shows one notification, which opens the bag
		// (the sender's screens, which share this database, are done with their records first)
		StandIn.quiet();
		JlMember.use(receiverId);
		// Each push is delivered with its two strings, in the order the server returns them, as
		// the receiver's phone would get them.
		for (String[] push : PeopleServices.takePushes(StandIn.server, receiverId)) {
			JPushInterface.deliver(HEApplication.getInstance(), push[0], push[1]);
		}
		// Running the main looper's queued work stores the bag and posts the notification before
		// they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one unread bag for the receiver, so the delivered pushes leave a single row.
		assertEquals(1, LocalRedbagTable.getInstance().unReadLocalRedbags(receiverId).size());
		List<Notification> notifications = shadowOf((NotificationManager) HEApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		// The notification's saved content intent is used as is to open the bag, so the test
		// follows the same path a tap would.
		Intent packed = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		final RedbagPackedRBActivity open = Robolectric.buildActivity(RedbagPackedRBActivity.class, packed).setup().get();
		// ImageView02 opens the bag. Once the screen finishes, the activity it started is the
		// details screen.
		open.findViewById(R.id.ImageView02).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return open.isFinishing();
			}
		});
		Intent details = shadowOf(open).getNextStartedActivity();
		RedbagRecDetailsActivity shown = Robolectric.buildActivity(RedbagRecDetailsActivity.class, details).setup().get();
		assertEquals("5.00元", ((TextView) shown.findViewById(R.id.TextView06)).getText().toString());
		assertEquals("恭喜发财", ((TextView) shown.findViewById(R.id.TextView03)).getText().toString());
		// receiverNo is used because JlMember.serviceNo still holds the sender's number.
		assertEquals("5.00", balanceOf(receiverNo));
	}

	@Test
	public void tooLittleBalanceAsksToRechargeAndAPaymentStaysUnpaidUntilSettled() throws Exception {
		// The second logIn leaves the sender, with no credit, as the active member, so the screen
		// shows "0.00元".
		String receiverId = JlMember.logIn("王五");
		String senderId = JlMember.logIn("赵六");
		RedbagActivity redbag = openRedbag("0.00元");
		Intent send = new Intent(redbag, RedbagSendActivity.class);
		send.putExtra("balance", "0.00");
		send.putExtra("receIds", receiverId);
		send.putExtra("receNames", "王五");
		RedbagSendActivity sending = Robolectric.buildActivity(RedbagSendActivity.class, send).setup().get();
		((EditText) sending.findViewById(R.id.EditText01)).setText("5");
		sending.findViewById(R.id.TextView04).performClick();
		// With too little balance, sending shows a dialog, and TextView13 in it starts the charge
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.TextView13).performClick();
		Intent charge = shadowOf(sending).getNextStartedActivity();
		assertEquals(RedbagChargeActivity.class.getName(), charge.getComponent().getClassName());

		RedbagChargeActivity charging = Robolectric.buildActivity(RedbagChargeActivity.class, charge).setup().get();
		charging.findViewById(R.id.TextView04).performClick();
		final RedbagPayDemoActivity pay = Robolectric.buildActivity(RedbagPayDemoActivity.class,
				shadowOf(charging).getNextStartedActivity()).setup().get();
		((EditText) pay.findViewById(R.id.EditText01)).setText("30");
		// Paying 30 before the server holds the money gives the "支付未完成" toast and leaves the
		// balance at 0.00.
		pay.findViewById(R.id.TextView04).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", balanceOf(JlMember.serviceNo));

		// The money is credited first so that paid() finds it settled. The pay screen then
		// finishes, and after JlMember.idle the red-bag screen built earlier shows 30.00元 without
		// being rebuilt.
		MoneyServices.credit(StandIn.server(), senderId, "30");
		pay.paid();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		JlMember.idle();
		assertEquals("30.00元", ((TextView) redbag.findViewById(R.id.TextView03)).getText().toString());
	}
}
