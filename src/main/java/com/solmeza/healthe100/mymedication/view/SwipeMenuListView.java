/*
 * Turns horizontal drags on list rows into a slide that uncovers each row's buttons. A down event,
 * seen in both onInterceptTouchEvent and onTouchEvent, goes to startTouch, which records the point
 * and the row under it and animates every other visible row shut. Once isHorizontalDrag holds, the
 * gesture is taken from the children and the list, and the row follows the finger through swipeTo.
 * On up or cancel, settle snaps the row open or shut. MenuAdapter wraps the app's adapter so each
 * row is a SwipeMenuLayout holding the content view and a strip of buttons laid out just past its
 * right edge.
 */
package com.solmeza.healthe100.mymedication.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView whose rows slide left under a horizontal swipe to show a menu of buttons made by the
 * menu creator. A row opens when let go past half its menu, and closes when another row is
 * touched; a tap on a button calls the menu item listener, and the row closes unless the listener
 * returns true.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Length in milliseconds of every open or close animation run by the row Scroller.
	 */
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Returning true leaves the row open after the tap; false makes it slide shut.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Must be set before the first row is built, because getView calls it with no null check.
	 */
	private SwipeMenuCreator mMenuCreator;
	/**
	 * Must be set before any menu button can be tapped, because the button click calls it with no
	 * null check.
	 */
	private OnMenuItemClickListener mOnMenuItemClickListener;

	/**
	 * Horizontal travel in pixels that a finger must pass before a drag counts as a swipe.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The touched row's scroll at the down event, so a drag on an already open row carries on from
	 * where it stands.
	 */
	private int mDownScrollX;
	private boolean mSwiping;
	/**
	 * Null when the down event hit no SwipeMenuLayout; isHorizontalDrag then never fires, so no
	 * swipe can start.
	 */
	private SwipeMenuLayout mTouchRow;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list only ever sees the wrapper, so every row it holds is a SwipeMenuLayout.
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down is recorded here as well, since a child that consumes it would keep it from
		// onTouchEvent. Returning true on a horizontal move takes the rest of the gesture from the
		// children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// The cancel is sent once, on the first move that qualifies, so the list drops a
			// pending tap, long press or vertical scroll.
			if (!mSwiping && isHorizontalDrag(ev)) {
				mSwiping = true;
				// The list stops treating the gesture as a tap or a scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// Dragging left grows the scroll. With a menu 300 px open (down scroll 300) and
				// the finger moved 100 px right, mDownX - x is -100 and the row goes to 200.
				mTouchRow.swipeTo(mDownScrollX + (int) (mDownX - ev.getX()));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a swipe is settled here; a plain tap or a vertical scroll falls through to the
			// list's own handling.
			if (mSwiping) {
				mSwiping = false;
				mTouchRow.settle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		// pointToPosition gives an adapter position, and subtracting the first visible position
		// turns it into a child index.
		int position = pointToPosition((int) mDownX, (int) mDownY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		mTouchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
		mDownScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		// Only the touched row keeps its state; every other visible row animates shut at each new
		// touch.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mTouchRow && child instanceof SwipeMenuLayout) {
				((SwipeMenuLayout) child).smoothScrollTo(0);
			}
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A swipe needs a row, more than mTouchSlop of horizontal travel, and more horizontal than
		// vertical travel. For example, with a slop of 16, dx 20 and dy 10 is a swipe, while dx 20
		// and dy 25 is not.
		return mTouchRow != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	/**
	 * Wraps each row of the app's adapter in a SwipeMenuLayout with its own menu.
	 */
	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Forwards the app adapter's change notices so the list refreshes when the app's data
			// changes.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a row this wrapper made earlier, so the cast holds.
			SwipeMenuLayout row = (SwipeMenuLayout) convertView;
			if (row == null) {
				SwipeMenu menu = new SwipeMenu(getContext());
				// The menu is built once per new row and kept for as long as the row is recycled.
				mMenuCreator.create(menu);
				row = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menu);
			} else {
				// The return value is ignored, so the app's adapter must fill the view it is given
				// rather than return a new one.
				mAdapter.getView(position, row.getContentView(), parent);
				// Shuts a recycled row at once so an open row does not show up open at another
				// position.
				row.scrollTo(0, 0);
			}
			// Refreshed on every bind so a button tap reports the position the row shows now.
			row.mPosition = position;
			return row;
		}
	}

	/**
	 * A row: the content at full width, and the menu buttons to its right, shown by scrolling.
	 */
	private class SwipeMenuLayout extends ViewGroup {

		private final View mContentView;
		private final LinearLayout mMenuView;
		private final Scroller mScroller;
		/**
		 * Adapter position last bound to this row, read by the button clicks.
		 */
		private int mPosition;

		SwipeMenuLayout(View contentView, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mContentView = contentView;
			mScroller = new Scroller(getContext());
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			// One TextView per menu item, in list order, so the index a click reports matches the
			// item's place in the menu.
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(item.getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
							smoothScrollTo(0);
						}
					}
				});
				// The button keeps the item's width in pixels and matches the row's height.
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			// The content view is added first and the button strip second.
			addView(contentView);
			addView(mMenuView);
		}

		View getContentView() {
			return mContentView;
		}

		void swipeTo(int x) {
			// The scroll is kept between 0 and the strip width. With a 240 px strip, 500 becomes
			// 240 and -30 becomes 0.
			scrollTo(Math.max(0, Math.min(x, mMenuView.getWidth())), 0);
		}

		void settle() {
			// More than half must be shown to open. With a 240 px strip, a scroll of 130 opens the
			// row, while 120 shuts it, since the test is strict.
			smoothScrollTo(getScrollX() > mMenuView.getWidth() / 2 ? mMenuView.getWidth() : 0);
		}

		void smoothScrollTo(int x) {
			// invalidate leads to a redraw, which calls computeScroll, which steps the animation
			// on.
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
			invalidate();
		}

		@Override
		public void computeScroll() {
			// Each frame takes the Scroller's next x and asks for another frame until the
			// animation ends.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content gets the list's width spec, and its height comes from its own layout
			// params.
			mContentView.measure(widthMeasureSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
			int height = mContentView.getMeasuredHeight();
			// The strip may be as wide as its buttons need and is made exactly as tall as the
			// content.
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// The row reports only the list's width, so the strip lies outside the row's bounds
			// until it is scrolled in.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			mContentView.layout(0, 0, width, height);
			// The strip starts at the row's right edge and is uncovered by scrolling by up to its
			// own width.
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}
}
