/*
 * Tests the points exchange screen against the server. A new member earns points through
 * MoneyServices, the screen loads its products and the total, and each exchange is confirmed in a
 * dialog whose outcome arrives as a toast. The server's ledger is then read back to count the
 * records.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;

import mcloud.MoneyServices;

/** Points from the home menu: the total, the products, exchanging points for one. */
@RunWith(RobolectricTestRunner.class)
public class IntegralJobTest {

	@Test
	public void measurementsEarnPointsThatBuyAProductButNotOneTooDear() throws Exception {
		String id = JlMember.logIn("张三");
		// Two earnings give 20 points; the records test shows each of these earnings as +10.
		MoneyServices.earn(StandIn.server(), id, "1");
		MoneyServices.earn(StandIn.server(), id, "2");
		final IntegralExchangeActivity points = Robolectric.buildActivity(IntegralExchangeActivity.class,
				new Intent(HEApplication.getInstance(), IntegralExchangeActivity.class)).setup().get();
		final ListView products = (ListView) points.findViewById(R.id.ListView01);
		final TextView score = (TextView) points.findViewById(R.id.TextView03);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return products.getAdapter() != null;
			}
		});
		// Runs the looper longer so the rows and the score are filled before they are counted.
		JlMember.idle();
		assertEquals(3, products.getAdapter().getCount());

		// Product 0 costs more than the balance, so this exchange is refused.
		products.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.TextView13).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("积分兑换失败!", ShadowToast.getTextOfLatestToast());
		// Reset so the next wait can only see the toast from the second exchange.
		ShadowToast.reset();

		// Product 2 uses the whole balance. That leaves 0 points and adds a third ledger record
		// after the two earnings.
		products.performItemClick(null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.TextView13).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("积分兑换成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("0积分", score.getText().toString());
		String ledger = StandIn.call("USER_SCORE_RECORD", "{\"serviceNo\":\"" + JlMember.serviceNo + "\",\"userSeq\":\"1\"}");
		assertEquals(3, new org.json.JSONObject(ledger).getJSONArray("result").length());
	}
}
