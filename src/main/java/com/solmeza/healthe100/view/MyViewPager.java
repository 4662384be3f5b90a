/*
 * Tile pages arrive already inflated. setViews2 and setViews3 bind tiles into them by slot, hide
 * the unused slots, and then hand the same View objects to a plain PagerAdapter. Tile i goes to
 * page i / 3 and slot i % 3, one page later in setViews3. Three switches turn a code into the
 * button id, the label and the background.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.util.List;

/**
 * A row of home tiles, paged. setViews pages the given views as they are; setViews2 and setViews3
 * first fill view_viewpager pages, three tiles a page, from the item codes the user chose in
 * Measurement2Activity. A tile's button gets the item's view id and forwards clicks and touches
 * to the activity that holds this pager (HomeActivity), which opens the item's screen.
 */
public class MyViewPager extends ViewPager {

	private static final int TILES_PER_PAGE = 3;
	/**
	 * The five id arrays run in parallel: index s names the button, label, slot container, badge
	 * and count view of slot s on a page.
	 */
	private static final int[] BUTTON_IDS = { R.id.ib1, R.id.ib2, R.id.ib3 };
	private static final int[] NAME_IDS = { R.id.tv1, R.id.tv2, R.id.tv3 };
	private static final int[] SLOT_IDS = { R.id.ll1, R.id.ll2, R.id.ll3 };
	private static final int[] BADGE_IDS = { R.id.lb1_num_layout1, R.id.lb1_num_layout2, R.id.lb1_num_layout3 };
	private static final int[] NUMBER_IDS = { R.id.lb1_num1, R.id.lb1_num2, R.id.lb1_num3 };

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(List<View> views) {
		setAdapter(new ViewsAdapter(views));
	}

	/**
	 * Fills the pages with the tiles of codes; counts.get(i) is the unread count shown on tile i.
	 */
	public void setViews2(List<View> views, List<Integer> codes, List<Integer> counts) {
		for (int i = 0; i < codes.size(); i++) {
			// A code with no count (the heart-rate analysis item) shows none.
			int count = i < counts.size() ? counts.get(i) : 0;
			// With seven codes, i = 6 lands on page 2, slot 0, so views must hold at least
			// (codes.size() + 2) / 3 pages or get throws.
			bindTile(views.get(i / TILES_PER_PAGE), i % TILES_PER_PAGE, codes.get(i), count);
		}
		// Hides every slot from the last tile to the end of the last page.
		hideEmptySlots(views, 0, codes.size());
		setViews(views);
	}

	/**
	 * The first view is kept as it is; the tiles of codes fill the pages after it, the online
	 * expert tile counting chatCount and the red bag tile redbagCount.
	 */
	public void setViews3(List<View> views, List<Integer> codes, int chatCount, int redbagCount) {
		for (int i = 0; i < codes.size(); i++) {
			int code = codes.get(i);
			// Only the online expert tile (13) and the red bag tile (17) carry counts; every other
			// code gets 0 and so no badge.
			int count = code == 13 ? chatCount : code == 17 ? redbagCount : 0;
			// The 1 + skips the kept first page, so i = 0 fills page 1, slot 0.
			bindTile(views.get(1 + i / TILES_PER_PAGE), i % TILES_PER_PAGE, code, count);
		}
		hideEmptySlots(views, 1, codes.size());
		setViews(views);
	}

	private void bindTile(View page, int slot, int code, int count) {
		ImageButton button = (ImageButton) page.findViewById(BUTTON_IDS[slot]);
		TextView name = (TextView) page.findViewById(NAME_IDS[slot]);
		View badge = page.findViewById(BADGE_IDS[slot]);
		TextView number = (TextView) page.findViewById(NUMBER_IDS[slot]);
		// The button's layout id is replaced by the item's id, which is what tells the tiles apart
		// to the activity's listeners; an unknown code sets View.NO_ID.
		button.setId(getTileId(code));
		// Codes with no image, 13 to 17, keep the background from the page layout.
		if (getTileImage(code) != 0) {
			button.setBackgroundResource(getTileImage(code));
		}
		// These casts need the context to implement both View.OnClickListener and
		// View.OnTouchListener, or they throw ClassCastException.
		button.setOnClickListener((View.OnClickListener) getContext());
		button.setOnTouchListener((View.OnTouchListener) getContext());
		name.setText(getTileName(code));
		number.setText(String.valueOf(count));
		// GONE rather than INVISIBLE, so the badge takes no space when the count is zero.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Slots left without a tile keep their space, so the tiles stay in place.
	 */
	private void hideEmptySlots(List<View> views, int firstPage, int tileCount) {
		// With seven tiles over three pages, i runs over 7 and 8, that is slots 1 and 2 of page 2.
		// In setViews3 the first page is left out of this count.
		for (int i = tileCount; i < (views.size() - firstPage) * TILES_PER_PAGE; i++) {
			View page = views.get(firstPage + i / TILES_PER_PAGE);
			page.findViewById(SLOT_IDS[i % TILES_PER_PAGE]).setVisibility(View.INVISIBLE);
		}
	}

	private static int getTileId(int code) {
		switch (code) {
		case 1:
			return R.id.xindian;
		case 2:
			return R.id.xueya;
		case 3:
			return R.id.xueyang;
		case 4:
			return R.id.shuimian;
		case 6:
			return R.id.xuetang;
		case 7:
			return R.id.dangucun;
		case 8:
			return R.id.niaosuan;
		case 9:
			return R.id.xuezhi;
		case 10:
			return R.id.bmi;
		case 11:
			return R.id.whr;
		case 13:
			return R.id.zaixianzhuanjia;
		case 14:
			return R.id.jiankanghudong;
		case 15:
			return R.id.fujinyiliao;
		case 16:
			return R.id.wodeyongyao;
		case 17:
			return R.id.redbag;
		case 18:
			return R.id.iv_xinlvfenxi;
		}
		// Unlisted codes such as 5 and 12 end here.
		return View.NO_ID;
	}

	private static String getTileName(int code) {
		switch (code) {
		case 1:
			return "心电";
		case 2:
			return "血压";
		case 3:
			return "血氧";
		case 4:
			return "睡眠";
		case 6:
			return "血糖";
		case 7:
			return "胆固醇";
		case 8:
			return "尿酸";
		case 9:
			return "血脂";
		case 10:
			return "BMI";
		case 11:
			return "WHR";
		case 13:
			return "在线专家";
		case 14:
			return "健康互联";
		case 15:
			return "附近医疗";
		case 16:
			return "我的用药";
		case 17:
			return "红包";
		case 18:
			return "心率分析";
		}
		return "";
	}

	private static int getTileImage(int code) {
		switch (code) {
		case 1:
			return R.drawable.xindian;
		case 2:
			return R.drawable.xueya;
		case 3:
			return R.drawable.xueyang;
		case 4:
		// Codes 4 and 18 share one background drawable.
		case 18:
			return R.drawable.shuimian;
		case 6:
			return R.drawable.xuetang;
		case 7:
			return R.drawable.dangucun;
		case 8:
			return R.drawable.niaosuan;
		case 9:
			return R.drawable.xuezhi;
		case 10:
			return R.drawable.bmi;
		case 11:
			return R.drawable.whr;
		}
		return 0;
	}

	private static class ViewsAdapter extends PagerAdapter {

		private final List<View> mViews;

		ViewsAdapter(List<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the View itself, because instantiateItem returns the view as the
			// page object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing only detaches the view; the list keeps it, so the same object is added
			// again when the page comes back.
			container.removeView((View) object);
		}
	}
}
