/*
 * Tests the points record list and the chart screen it opens, both built from points that are
 * earned, spent and given on the server before any screen opens. openRecords walks from the points
 * screen to the record list and waits for its adapter. rows flattens every child row into "title
 * amount;" text, so a whole list can be compared as one string. chartText reads a view from one of
 * the chart pager's fragments.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branemex.health.e100.R;

import mcloud.MoneyServices;

/** The points records by type, and the monthly income and spending charts, from the points screen. */
@RunWith(RobolectricTestRunner.class)
public class IntegralRecordsChartTest {

	/** The records screen as the points screen's records icon opens it, once the ledger has come. */
	private static IntegralRecordListActivity openRecords() throws Exception {
		IntegralExchangeActivity points = Robolectric.buildActivity(IntegralExchangeActivity.class,
				new Intent(HEApplication.getInstance(), IntegralExchangeActivity.class)).setup().get();
		points.findViewById(R.id.ImageView02).performClick();
		final IntegralRecordListActivity records = Robolectric.buildActivity(IntegralRecordListActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is set only once the ledger has arrived, so a non-null adapter means
				// the list is loaded.
				return ((ExpandableListView) records.findViewById(R.id.ListView01)).getExpandableListAdapter() != null;
			}
		});
		return records;
	}

	private static String rows(IntegralRecordListActivity records) {
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.ListView01);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		// Rows are walked in adapter order, group by group, and that fixes the order in the
		// expected strings. An empty ledger gives an empty string.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Each child view is built fresh through the adapter, so rows are read whether or
				// not their group is expanded.
				View row = adapter.getChildView(g, c, false, null, list);
				shown.append(((TextView) row.findViewById(R.id.TextView01)).getText()).append(' ')
						.append(((TextView) row.findViewById(R.id.TextView03)).getText()).append(';');
			}
		}
		return shown.toString();
	}

	@Test
	public void theRecordsShowAllThenOneTypeAndTheChartsSplitTheMonth() throws Exception {
		// The giver is logged in first only so it can give points. Logging in 张三 afterwards makes
		// 张三 the current member on the screens.
		String giver = JlMember.logIn("李四");
		MoneyServices.earn(StandIn.server(), giver, "1");
		String giverNo = JlMember.serviceNo;
		String id = JlMember.logIn("张三");
		MoneyServices.earn(StandIn.server(), id, "1");
		MoneyServices.earn(StandIn.server(), id, "2");
		// Buying P003 spends 20 of the 20 points earned. The gift of 10 that follows adds a fourth
		// record.
		StandIn.call("USER_SCORE_BUY", "{\"serviceNo\":\"" + JlMember.serviceNo + "\",\"userSeq\":\"1\",\"productId\":\"P003\",\"count\":\"1\"}");
		StandIn.call("USER_SCORE_HANDSEL", "{\"serviceNo\":\"" + giverNo + "\",\"userSeq\":\"1\",\"toUserId\":\"" + id + "\",\"score\":\"10\"}");

		IntegralRecordListActivity records = openRecords();
		assertEquals("测量 - 血压 +10;测量 - 血氧 +10;兑换 - 健康咨询券 -20;被赠予 - 李四 +10;", rows(records));
		// TextView03 filters the list down to exchanges. TextView04 opens a popup of record types,
		// and its TextView13 picks the gifts received.
		records.findViewById(R.id.TextView03).performClick();
		assertEquals("兑换 - 健康咨询券 -20;", rows(records));
		records.findViewById(R.id.TextView04).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.TextView13).performClick();
		assertEquals("被赠予 - 李四 +10;", rows(records));

		records.findViewById(R.id.ImageView02).performClick();
		ActivityController<IntegralRecordChartActivity> chartScreen = Robolectric.buildActivity(IntegralRecordChartActivity.class,
				shadowOf(records).getNextStartedActivity()).setup();
		IntegralRecordChartActivity charts = chartScreen.get();
		// Measurements make up 67% of income: 20 of the 30 points earned, with the other 10 coming
		// from the gift.
		assertEquals("测量:67%", chartText(charts, 0, R.id.TextView04));
		assertEquals("20积分", chartText(charts, 0, R.id.TextView05));
		charts.findViewById(R.id.TextView03).performClick();
		// The page switch is settled on the main looper before page 1's fragment is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The spending page holds only the exchange, so it takes 100% of the 20 points spent.
		assertEquals("兑换:100%", chartText(charts, 1, R.id.TextView04));
		assertEquals("20积分", chartText(charts, 1, R.id.TextView05));
		// turning the phone rebuilds both chart pages
		chartScreen.recreate();
		// After recreation only the prefixes of the labels are checked.
		assertTrue(chartText(chartScreen.get(), 0, R.id.TextView04).startsWith("测量:"));
		assertTrue(chartText(chartScreen.get(), 1, R.id.TextView04).startsWith("兑换:"));
	}

	@Test
	public void withNoPointsRecordedTheChartsAreNotOpened() throws Exception {
		JlMember.logIn("王五");
		IntegralRecordListActivity records = openRecords();
		assertEquals("", rows(records));
		// Reset so the toast read next can only come from clicking the chart icon.
		ShadowToast.reset();
		records.findViewById(R.id.ImageView02).performClick();
		assertEquals("暂无积分数据", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(records).getNextStartedActivity());
	}

	private static String chartText(IntegralRecordChartActivity charts, int page, int id) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so that
		// tag finds the page's fragment. Its view exists only once the page has been created.
		Fragment f = charts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}
}
