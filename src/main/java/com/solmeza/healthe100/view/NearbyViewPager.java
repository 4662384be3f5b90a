/*
 * Composite view that shows caller-supplied views in a ViewPager, with a row of page dots below.
 * setViews stores the list, builds one dot per view unless there is exactly one view, then
 * attaches a PagerAdapter over the same list and registers this view as page listener. Each page
 * change turns the matching dot red and the others gray.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NearbyViewPager extends FrameLayout implements ViewPager.OnPageChangeListener  {
	private View mView;
	private ViewPager mViewPager;

	private LinearLayout ll_point;

	private List<View> viewList;
	private List<ImageView> pointList;

	public NearbyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public NearbyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NearbyViewPager(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// 初始化布局 组件
		mView = View.inflate(getContext(), R.layout.activity_nearby_myviewpager, null);
		// The inflated layout fills the width and wraps its height, and this view adopts the same
		// parameters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(params);// 设置布局参数
		addView(mView);
		setLayoutParams(params);
		
		mViewPager=(ViewPager) mView.findViewById(R.id.myviewpager);
		
		ll_point = (LinearLayout) mView.findViewById(R.id.ll_point);
	}

	private void initPoint() {
		pointList = new ArrayList<ImageView>();
		// One ImageView is created per page. The first is red with no margin; the rest are gray
		// with a 10 dp left margin.
		for(int i=0;i<viewList.size();i++) {
			ImageView iv = new ImageView(getContext());
			pointList.add(iv);
		}
		for(int i=0;i<viewList.size();i++) {
			ImageView iv = pointList.get(i);
			LinearLayout.LayoutParams params = null;
			if (i == 0) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				iv.setBackgroundResource(R.drawable.shape_circlepoint_red);
			} else {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);// 设置点与点之间的距离
				iv.setBackgroundResource(R.drawable.shape_circlepoint_gray);
			}
			iv.setLayoutParams(params);
			ll_point.addView(iv);
		}
	}
	public void setViews(List<View> views) {
		this.viewList = views;
		// A single view hides the dot row. Any other size, including zero, goes through initPoint.
		if(views.size() == 1){
			ll_point.setVisibility(View.GONE);
		}else{
			initPoint();
		}
		initViewPager();
	}
	private void initViewPager() {
		MyViewPagerAdapter adapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		// The listener is registered only after the adapter is set, so dot updates begin once
		// setViews has run.
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		changPointPosition(position);
	}

	/**
	 * 修改点的位置颜色
	 * @param position 当前要显示的位置
	 */
	private void changPointPosition(int position) {
		for(int i=0;i<pointList.size();i++) {
			ImageView iv = pointList.get(i);
			if(i == position) {
				iv.setBackgroundResource(R.drawable.shape_circlepoint_red);
			}else {
				iv.setBackgroundResource(R.drawable.shape_circlepoint_gray);
			}
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows the live size of the stored list.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a key to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's view is detached straight from the pager.
			mViewPager.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is added to the pager, and the same view is returned as the page key.
			mViewPager.addView(viewList.get(position));
			return viewList.get(position);
		}
		
	}
}
