/*
 * Builds a horizontally scrolling row of text tabs for a ViewPager and draws an indicator bar, a
 * full-width underline and dividers beneath them. setViewPager creates one TextView per adapter
 * page and installs a page listener. From then on onPageScrolled feeds mCurrentPosition and
 * mCurrentPositionOffset to onDraw and keeps the scroll near the moving tab, while onPageSelected
 * moves the selected text colour. Each setter stores a style value and then either restyles every
 * tab or just redraws. setViewPager must come after the pager has its adapter, and it replaces any
 * page-change listener set on the pager before.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row over a ViewPager: one tab per page, titled with the adapter's page title. A tap on a tab
 * shows its page; an indicator bar under the tabs follows the paging, and the selected tab's text
 * takes the selected colour.
 */
public class X100PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Sole child of the scroll view; it holds the tabs in page order, so a child's index equals
	 * its page index.
	 */
	private final LinearLayout mTabsContainer;
	private ViewPager mPager;

	/**
	 * Page the indicator is drawn from, together with the fraction (0 to 1) of the way to the next
	 * page; both change on every scroll step.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	/**
	 * Page whose tab shows mSelectedTextColor; it changes only when a page is selected, not while
	 * dragging.
	 */
	private int mSelectedPosition;

	private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean mShouldExpand;
	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	/**
	 * How far the current tab is kept from the left edge while scrolling, in pixels.
	 */
	private int mScrollOffset;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;
	private int mTabBackgroundResId;

	public X100PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public X100PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setWillNotDraw(false) is needed so onDraw runs for this view, which paints the
		// indicator, underline and dividers itself.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Sizes are converted from dp and sp to pixels once here; the setters later take pixel
		// values directly.
		mIndicatorHeight = dp(8);
		mUnderlineHeight = dp(2);
		mDividerPadding = dp(12);
		mTabPadding = dp(24);
		mScrollOffset = dp(52);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		mDividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new PageListener());
		// Old tabs are removed first, so setViewPager can be called again after the adapter's
		// pages change.
		mTabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		mCurrentPosition = mSelectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(position);
			}
		});
		mTabsContainer.addView(tab);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// With mShouldExpand the tabs share the width equally (width 0, weight 1) and lose
			// their side padding; otherwise each tab is as wide as its text plus mTabPadding on
			// both sides.
			tab.setLayoutParams(mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(mShouldExpand ? 0 : mTabPadding, 0, mShouldExpand ? 0 : mTabPadding, 0);
			tab.setBackgroundResource(mTabBackgroundResId);
			// mTextSize already holds pixels, hence COMPLEX_UNIT_PX.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		View tab = mTabsContainer.getChildAt(position);
		int scrollX = tab.getLeft() + offset;
		// The first tab at rest scrolls to 0; every other position is pulled back by mScrollOffset
		// so the current tab is not flush with the left edge. For example, tab 2 with its left
		// edge at 300 px, offset 0 and an mScrollOffset of 52 px gives a scrollX of 248.
		if (position > 0 || offset > 0) {
			scrollX -= mScrollOffset;
		}
		scrollTo(scrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = mTabsContainer.getChildCount();
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();

		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Between pages the bar's edges move toward the next tab: with the current tab at 0 to
		// 100, the next at 100 to 250 and an offset of 0.5, the bar spans 50 to 175.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < tabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft += mCurrentPositionOffset * (nextTab.getLeft() - lineLeft);
			lineRight += mCurrentPositionOffset * (nextTab.getRight() - lineRight);
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

		mRectPaint.setColor(mUnderlineColor);
		// The underline runs under the whole tab container, not only the visible part.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		mDividerPaint.setColor(mDividerColor);
		// A divider follows every tab except the last, inset by mDividerPadding at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			// The pixel offset is the page fraction times the current tab's width, so the scroll
			// follows the finger tab by tab.
			scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the scroll snaps to the current item with no offset.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int heightPx) {
		mIndicatorHeight = heightPx;
		invalidate();
	}

	public void setUnderlineHeight(int heightPx) {
		mUnderlineHeight = heightPx;
		invalidate();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}
}
