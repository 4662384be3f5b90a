/*
 * Checks the red-bag records screen and the exchange of points for red-bag money. Bags are sent
 * and opened by direct server calls through StandIn. The records screen is reached from the
 * red-bag screen once the local table holds the expected rows, and its pager's lists are read
 * through list. The exchange test checks the empty-field toast, a refused amount and an accepted
 * one, and the money and points left afterwards.
 */
package com.solmeza.healthe100.redbag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.JlMember;
import com.solmeza.healthe100.StandIn;
import com.solmeza.healthe100.db.LocalRedbagTable;

import mcloud.MoneyServices;

/** The records of red bags received and sent, and exchanging points for red-bag money. */
@RunWith(RobolectricTestRunner.class)
public class RedbagRecordsExchangeTest {

	/**
	 * Builds the red-bag screen and waits until TextView03 shows the given balance, which arrives
	 * after set-up.
	 */
	private static RedbagActivity openRedbag(final String shown) throws Exception {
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

	/** The records screen as the red-bag screen's records button opens it, once that screen stored the lists. */
	private static RedbagRecordsActivity openRecords(final String userId, final int bags, String shown) throws Exception {
		RedbagActivity redbag = openRedbag(shown);
		// The wait is for an exact row count, so a table holding more rows than expected keeps
		// waiting.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocalRedbagTable.getInstance().readLocalRedbags(userId).size() == bags;
			}
		});
		// Button02 starts the records screen, which is built from the intent the red-bag screen
		// started.
		redbag.findViewById(R.id.Button02).performClick();
		return Robolectric.buildActivity(RedbagRecordsActivity.class, shadowOf(redbag).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theRecordsListTheBagsSentAndTheBagsReceived() throws Exception {
		String receiverId = JlMember.logIn("李四");
		String receiverNo = JlMember.serviceNo;
		String senderId = JlMember.logIn("张三");
		MoneyServices.credit(StandIn.server(), senderId, "20");
		// A USER_RED_SEND request template with %s for the money and the message. serviceNo is the
		// sender's at this point, and reviceInfo is the receiver's id.
		String sent = "{\"serviceNo\":\"" + JlMember.serviceNo + "\",\"userSeq\":\"1\",\"reviceInfo\":\"" + receiverId
				+ "\",\"money\":\"%s\",\"context\":\"%s\"}";
		// The ids of the first bag are kept so that only that bag is opened later.
		String opened = new JSONObject(StandIn.call("USER_RED_SEND", String.format(sent, "5", "恭喜发财"))).getString("ids");
		StandIn.call("USER_RED_SEND", String.format(sent, "3", "新年好"));

		// 20 - 5 - 3 leaves "12.00元", and both sent bags are stored for the sender.
		RedbagRecordsActivity records = openRecords(senderId, 2, "12.00元");
		// The sender's sent page lists both bags, and the received page is hidden.
		assertEquals(2, list(records, 1).getAdapter().getCount());
		assertEquals(View.GONE, list(records, 0).getVisibility());

		for (com.solmeza.healthe100.mod.HLRedbag bag : LocalRedbagTable.getInstance().readLocalRedbags(senderId)) {
			LocalRedbagTable.getInstance().delete(bag.getId()); // the receiver's phone holds none of the sender's rows
		}
		JlMember.use(receiverId);
		// Only the five-yuan bag is opened, so the receiver's balance is 5.00元, yet both bags
		// appear as received.
		StandIn.call("USER_RED_OPEN", "{\"serviceNo\":\"" + receiverNo + "\",\"userSeq\":\"1\",\"id\":\"" + opened + "\"}");
		records = openRecords(receiverId, 2, "5.00元");
		ListView received = list(records, 0);
		assertEquals(2, received.getAdapter().getCount());
		// The row order is not fixed, so a TreeSet sorts the "money message" strings, making the
		// comparison independent of order.
		java.util.Set<String> shown = new java.util.TreeSet<String>();
		for (int i = 0; i < 2; i++) {
			View row = received.getAdapter().getView(i, null, received);
			shown.add(((TextView) row.findViewById(R.id.TextView02)).getText() + " " + ((TextView) row.findViewById(R.id.TextView03)).getText());
		}
		assertEquals("[3.00元 新年好, 5.00元 恭喜发财]", shown.toString());
		assertEquals(View.GONE, list(records, 1).getVisibility());
	}

	@Test
	public void pointsExchangeForMoneyButNotAnEmptyFieldOrMorePointsThanHeld() throws Exception {
		String id = JlMember.logIn("王五");
		MoneyServices.credit(StandIn.server(), id, "10");
		MoneyServices.earn(StandIn.server(), id, "1");
		MoneyServices.earn(StandIn.server(), id, "2");
		// 10 credited shows as "10.00元". TextView04 on this screen starts the exchange screen.
		final RedbagActivity redbag = openRedbag("10.00元");
		redbag.findViewById(R.id.TextView04).performClick();
		Intent exchange = shadowOf(redbag).getNextStartedActivity();

		RedbagExchangeActivity exchanging = Robolectric.buildActivity(RedbagExchangeActivity.class, exchange).setup().get();
		// Cleared so that an earlier toast cannot pass for the empty-field message.
		ShadowToast.reset();
		exchanging.findViewById(R.id.TextView04).performClick();
		assertEquals("请先行输入兑换金额...", ShadowToast.getTextOfLatestToast());
		((EditText) exchanging.findViewById(R.id.EditText01)).setText("3");
		exchanging.findViewById(R.id.TextView04).performClick();
		// The exchange reply arrives later, so this waits for the toast. 3 is refused here, while
		// 2 is accepted below.
		StandIn.waitForToast("积分兑换失败..");

		// The second attempt uses a new screen built from the same intent.
		exchanging = Robolectric.buildActivity(RedbagExchangeActivity.class, exchange).setup().get();
		((EditText) exchanging.findViewById(R.id.EditText01)).setText("2");
		ShadowToast.reset();
		exchanging.findViewById(R.id.TextView04).performClick();
		StandIn.waitForToast("积分兑换成功");
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The exchange of 2 raises the money from 10.00 to 12.00.
				return ((TextView) redbag.findViewById(R.id.TextView03)).getText().toString().equals("12.00元");
			}
		});
		// USER_SCORE_INFO returns the points in result[0].scoreNum, which is "0" after the
		// exchange.
		JSONObject points = new JSONObject(StandIn.call("USER_SCORE_INFO", "{\"userId\":\"" + id + "\"}"))
				.getJSONArray("result").getJSONObject(0);
		assertEquals("0", points.getString("scoreNum"));
	}

	/** The list of a page of the records screen's pager: 0 received, 1 sent. */
	private static ListView list(RedbagRecordsActivity records, int page) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// looks a page up without holding the adapter. The page must already be created and have a
		// view.
		Fragment f = records.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return (ListView) f.getView().findViewById(R.id.ListView01);
	}

}
