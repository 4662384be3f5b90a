/*
 * Keeps the menu laid out at the left edge and moves only the content child sideways; mContentLeft
 * is the single offset of the content's left edge. Drags set that offset directly, clamped to the
 * menu width. Releases and open()/close() animate it with a Scroller, whose frames computeScroll
 * applies. The open state and the listener callback change only when an animation finishes, never
 * during a drag.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左侧滑动菜单布局：第一个子视图是菜单，第二个是内容。内容向右滑开时露出菜单，
 * 可由手势或 open()/close() 打开、关闭。
 */
public class LeftSliderLayout extends ViewGroup {

	/**
	 * 侧滑状态监听
	 */
	public interface OnLeftSliderLayoutStateListener {
		public void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/**
		 * @return true 时侧滑布局可以拦截这次滑动
		 */
		public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent event);
	}

	private static final int DURATION = 300;

	private Scroller mScroller;
	private int mTouchSlop;
	private OnLeftSliderLayoutStateListener mListener;
	private boolean mEnableSlide = true;
	private boolean mIsOpen = false;
	/**
	 * 0 means closed, and the menu's measured width means fully open.
	 */
	private int mContentLeft = 0;
	private float mDownX;
	private float mDownY;
	private int mDownContentLeft;
	private boolean mDragging = false;

	public LeftSliderLayout(Context context) {
		this(context, null);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	public void enableSlide(boolean bEnable) {
		mEnableSlide = bEnable;
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	public void open() {
		slideTo(getMenuWidth());
	}

	public void close() {
		slideTo(0);
	}

	private View getMenuView() {
		return getChildAt(0);
	}

	private View getContentView() {
		return getChildAt(1);
	}

	private int getMenuWidth() {
		return getMenuView().getMeasuredWidth();
	}

	private void slideTo(int left) {
		mScroller.abortAnimation();
		// The scroll starts from the current offset, so it covers only the remaining distance;
		// from 120 toward a 200 px menu it moves 80 px in 300 ms.
		mScroller.startScroll(mContentLeft, 0, left - mContentLeft, 0, DURATION);
		invalidate();
	}

	private void setContentLeft(int left) {
		// offsetLeftAndRight shifts the content by the difference only, so mContentLeft must
		// always match the content's real position; onLayout places the content at mContentLeft
		// again.
		getContentView().offsetLeftAndRight(left - mContentLeft);
		mContentLeft = left;
		// The menu is hidden only when the content is fully closed.
		getMenuView().setVisibility(left > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void updateState() {
		boolean isOpen = mContentLeft > 0;
		if (isOpen != mIsOpen) {
			mIsOpen = isOpen;
			if (mListener != null) {
				mListener.OnLeftSliderLayoutStateChanged(mIsOpen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation is over, so nothing runs here after
		// the last frame.
		if (mScroller.computeScrollOffset()) {
			setContentLeft(mScroller.getCurrX());
			if (mScroller.isFinished()) {
				updateState();
			} else {
				// Requesting another draw brings computeScroll back for the next frame of the
				// animation.
				postInvalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The menu gets the parent's width spec and picks its own width within it, and that width
		// is how far the content can open; the content always fills the full width.
		measureChild(getMenuView(), widthMeasureSpec, exactHeight);
		getContentView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getMenuView();
		View content = getContentView();
		menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		content.layout(mContentLeft, 0, mContentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
		menu.setVisibility(mContentLeft > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnableSlide) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownContentLeft = mContentLeft;
			mDragging = false;
			// 菜单打开时，点在内容上的触摸由本布局处理（点一下即关闭）
			return mIsOpen && ev.getX() >= mContentLeft;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// A drag is claimed only when it is mostly horizontal and past the touch slop, and the
			// listener can still refuse it; vertical scrolls stay with the children.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (mListener == null || mListener.OnLeftSliderLayoutInterceptTouch(ev))) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnableSlide) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownContentLeft = mContentLeft;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mScroller.abortAnimation();
				// The offset is measured from where the content was at the down, not from zero:
				// dragging an open 200 px menu 50 px left gives 150, and the result is clamped to
				// 0..menu width.
				int left = mDownContentLeft + (int) dx;
				setContentLeft(Math.max(0, Math.min(getMenuWidth(), left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release snaps to the nearer end: with a 200 px menu, 99 closes and 100 opens. A
			// tap with no drag always closes.
			if (!mDragging || mContentLeft < getMenuWidth() / 2) {
				close();
			} else {
				open();
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
