/*
 * Gives MyViewPager two inflated pages, four chosen item codes and their counts. It checks that
 * the pager makes two pages, that each code becomes a tile whose click reaches the context, and
 * how labels and count badges are shown. Home takes the place of the activity: the pager is built
 * on it, and clickedIds records the ids of clicked tiles in order.
 */
package com.solmeza.healthe100.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyViewPagerTest {

	/** Stands for HomeActivity, which takes the tiles' clicks. */
	private static class Home extends ContextWrapper implements View.OnClickListener, View.OnTouchListener {
		final List<Integer> clickedIds = new ArrayList<Integer>();

		Home(Context base) {
			super(base);
		}

		@Override
		public void onClick(View v) {
			clickedIds.add(v.getId());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	@Test
	public void chosenItemsBecomeTilesThatOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		Home home = new Home(app);
		MyViewPager pager = new MyViewPager(home);
		List<View> pages = new ArrayList<View>();
		pages.add(View.inflate(app, R.layout.view_viewpager, null));
		pages.add(View.inflate(app, R.layout.view_viewpager, null));

		// Codes as saved by Measurement2Activity; the last item has no count.
		pager.setViews2(pages, Arrays.asList(1, 7, 8, 9), Arrays.asList(2, 0, 5));

		// Four items split into pages of three give two pages.
		assertEquals(2, pager.getAdapter().getCount());
		int[] ids = { R.id.xindian, R.id.dangucun, R.id.niaosuan, R.id.xuezhi };
		for (int i = 0; i < ids.length; i++) {
			// i / 3 puts items 0 to 2 on page 0 and item 3 on page 1.
			View tile = pages.get(i / 3).findViewById(ids[i]);
			assertNotNull(tile);
			tile.performClick();
		}
		// Codes 1, 7, 8 and 9 map in order to the tiles xindian, dangucun, niaosuan and xuezhi,
		// and each click reaches Home with that tile's id.
		assertEquals(Arrays.asList(R.id.xindian, R.id.dangucun, R.id.niaosuan, R.id.xuezhi), home.clickedIds);

		// The second tile's label on page 0 is expected to show the name for code 7.
		assertEquals("胆固醇", ((TextView) pages.get(0).findViewById(R.id.tv2)).getText().toString());
		// Counts pair with codes by position. Code 1 has count 2, so its badge shows "2". Code 7
		// has count 0, so its badge is GONE.
		assertEquals(View.VISIBLE, pages.get(0).findViewById(R.id.lb1_num_layout1).getVisibility());
		assertEquals("2", ((TextView) pages.get(0).findViewById(R.id.lb1_num1)).getText().toString());
		assertEquals(View.GONE, pages.get(0).findViewById(R.id.lb1_num_layout2).getVisibility());
		// Code 9, the first tile on page 1, has no count in the three-item list, so its badge is
		// hidden.
		assertEquals(View.GONE, pages.get(1).findViewById(R.id.lb1_num_layout1).getVisibility());
		// Page 1 holds only one item, so the second slot stays INVISIBLE and still takes up its
		// space in the layout.
		assertEquals(View.INVISIBLE, pages.get(1).findViewById(R.id.ll2).getVisibility());
	}
}
