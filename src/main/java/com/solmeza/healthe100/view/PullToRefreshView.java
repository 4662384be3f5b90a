/*
 * Adds a pull-down refresh header above a ListView placed inside this vertical layout. The header
 * is inflated first and hidden with a negative top padding equal to its measured height.
 * onInterceptTouchEvent takes over a downward drag when the list is at its top, and onTouchEvent
 * then moves the padding with the finger and steps the state from pull-down to release to
 * refreshing. switchState updates the header text and arrow for each state, and a release past the
 * header height calls the listener's pullDownRefresh. The caller must call setListView before any
 * drag, and hideHeadView when its refresh is done, which hides the header again and stamps the
 * update time.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshView extends LinearLayout {

	// 用于判断是否滚动到顶部的ListView
	private ListView mListView;
	// 手指按下的点为(mLastMotionX,mLastMotionY)
	private int mLastMotionX, mLastMotionY;

	// header view
	private View headView;

	// 整个Header Vew所占高度
	private int headHeight;

	// TextView显示刷新状态
	private TextView headViewState;

	// ImageView图标
	private ImageView headIv;

	// 刷新时齿轮转动效果
	private ProgressBar bgHead;

	// 显示update的时间
	private String lastRefreshDate;

	private TextView tvDate;

	// 监听接口
	private OnRefreshStateChangeListener listener;

	// Header状态常量
	private final int PULL_DOWN_REFRESH = 0;
	private final int RELEASE_REFRESH = 1;
	private final int REFRESHING = 2;

	// 当前的状态
	private int currentState = PULL_DOWN_REFRESH;

	/**
	 * upAnimation turns the arrow from 0 to -180 degrees on entering the release state, and
	 * downAnimation from -180 to -360 on returning; both pivot at the image centre and keep their
	 * end angle.
	 */
	private RotateAnimation upAnimation;
	private RotateAnimation downAnimation;

	private int deltaY;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 获取要显示的ListView控件
	 * 
	 * @param listView
	 */
	public void setListView(ListView listView) {
		// Required before the first move event, because both touch handlers read its first visible
		// position to decide whether the list is at its top.
		mListView = listView;
	}

	private void init(Context context) {
		// 设置线性布局垂直排列
		setOrientation(LinearLayout.VERTICAL);
		// 初始化动画
		initAnimation();
		// 初始化头部
		initHead();
	}

	private void initAnimation() {
		upAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		upAnimation.setDuration(500);
		upAnimation.setFillAfter(true);
		downAnimation = new RotateAnimation(-180, -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		downAnimation.setDuration(500);
		downAnimation.setFillAfter(true);

	}

	/**
	 * 初始化HeadView，并将其隐藏在顶部
	 */
	private void initHead() {
		// 得到整个Header View 对象
		headView = View.inflate(getContext(), R.layout.headview, null);
		// 得到TextView对象，用于显示状态
		headViewState = (TextView) headView.findViewById(R.id.tv_head_tate);
		// 得到ImageView对象，用于显示图标
		headIv = (ImageView) headView.findViewById(R.id.iv_head);
		// 得到刷新时转动的齿轮
		bgHead = (ProgressBar) headView.findViewById(R.id.bg_head);
		// 得到时间的TextView对象
		tvDate = (TextView) headView.findViewById(R.id.tv_head_date);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(headView, layoutParams);
		// measure(0, 0) passes UNSPECIFIED for both sizes, so the header reports its natural
		// height before any layout pass has run.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// A negative top padding shifts every child up by the header height, so the header sits
		// just above the visible area and the children added after it start at the top.
		setPadding(0, -headHeight, 0, 0);
	}

	/**
	 * 设置更新时间
	 * 
	 * @param date
	 */
	public void setLastRefreshDate(String date) {
		// Only changes the shown text; getLastRefreshDate still returns the time recorded by
		// hideHeadView.
		tvDate.setText("最后更新：" + date);
	}

	/**
	 * 获得更新的时间
	 * 
	 * @return
	 */
	public String getLastRefreshDate() {
		// Null until hideHeadView first runs.
		return lastRefreshDate;
	}

	/**
	 * 拦截Touch事件，处理交给ListView以及自己的onTouchEvent提高效率
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录按下的点
			mLastMotionX = x;
			mLastMotionY = y;
			// While refreshing, the whole gesture is taken from the list, so it cannot scroll or
			// start another pull.
			if (currentState == REFRESHING) {
				ret = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动距离
			int deltaX = x - mLastMotionX;
			// Only a mostly vertical downward drag of over 10 px while the first item is shown is
			// intercepted; e.g. moving from (50,100) to (55,130) gives deltaX 5 and deltaY 30 and
			// is taken, while an upward or sideways move stays with the list.
			deltaY = y - mLastMotionY;
			// 满足显示条件
			if (Math.abs(deltaX) < Math.abs(deltaY)
					&& Math.abs(deltaY) > 10
					&& deltaY > 0
					&& mListView.getFirstVisiblePosition() == 0) {
				ret = true;
			}
			break;
		default:
			break;
		}
		if (!ret) {
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// 拖拽过程中Head的Padding依然在改变
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (currentState == PULL_DOWN_REFRESH) {
				// Released before the header was fully pulled out, so it is hidden again without a
				// refresh.
				setPadding(0, -headHeight, 0, 0);
			} else if (currentState == RELEASE_REFRESH) {
				// 设置状态为正在刷新
				currentState = REFRESHING;
				// Zero padding keeps the whole header visible while the refresh runs.
				setPadding(0, 0, 0, 0);
				switchState();
				if (null != listener) {
					listener.pullDownRefresh();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 非刷新状态
			if (currentState != REFRESHING) {
				int y = (int) ev.getY();
				// 滑动距离
				int deltaY = y - mLastMotionY;
				if (deltaY > 0
						&& mListView.getFirstVisiblePosition() == 0) {
					// The padding follows the finger: with headHeight 100, a 60 px drag gives -40
					// (header partly shown), and a 130 px drag gives 30, which crosses zero and
					// switches to the release state.
					int padding = -headHeight + deltaY;
					if (padding > 0
							&& currentState == PULL_DOWN_REFRESH) {
						// switchState runs only when zero is crossed, so each arrow animation
						// starts once per crossing and not on every move.
						currentState = RELEASE_REFRESH;
						switchState();
					} else if (padding < 0
							&& currentState == RELEASE_REFRESH) {
						currentState = PULL_DOWN_REFRESH;
						switchState();
					}
					// 处理等相关界面HeadView
					setPadding(0, padding, 0, 0);
					ret = true;
				}
			} else {
				ret = true;
			}
			break;
		default:
			break;
		}
		// 这里处理其它Touch事件
		if (!ret) {
			ret = super.onTouchEvent(ev);
		}
		return ret;
	}

	// 处理UI的切换
	private void switchState() {
		switch (currentState) {
		case PULL_DOWN_REFRESH:
			headViewState.setText("下拉刷新");
			headIv.startAnimation(downAnimation);
			break;
		case RELEASE_REFRESH:
			headViewState.setText("释放刷新");
			headIv.startAnimation(upAnimation);
			break;
		case REFRESHING:
			headViewState.setText("正在刷新...");
			headIv.clearAnimation();
			// The arrow is swapped for the progress bar; hideHeadView swaps them back.
			headIv.setVisibility(View.INVISIBLE);
			bgHead.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 为HeadView状态的切换接口
	 * 
	 * @param listener
	 */
	public void setOnRrefreshStateChangeListener(
			OnRefreshStateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 隐藏头部
	 */
	public void hideHeadView() {
		// Without this call after a refresh, the view stays in REFRESHING and takes every gesture.
		bgHead.setVisibility(android.view.View.INVISIBLE);
		headIv.setVisibility(View.VISIBLE);
		currentState = PULL_DOWN_REFRESH;
		// 获取更新时间
		lastRefreshDate = getLastDate();
		tvDate.setText("最后更新：" + lastRefreshDate);
		headViewState.setText("下拉刷新");
		// 恢复HeadView的Padding
		setPadding(0, -headHeight, 0, 0);
	}

	/**
	 * 获取当前的更新时间
	 * 
	 * @return
	 */
	private String getLastDate() {
		// Only the device's time of day is kept, e.g. 14:05:09.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(new Date());
	}
}
