/*
 * Composite view that inflates a layout holding a ViewPager and a row of page dots. setViews
 * stores a page count and three integer lists, rebuilds the dots when there is more than one page,
 * and installs a FragmentStatePagerAdapter. That adapter gets fragments from FragmentFoctory and
 * fills them from the lists. On page selection the view logs the page's values, pushes data into a
 * factory fragment and recolours the dots. pointList exists only after setViews has built the
 * dots, so setViews must come first.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.fragment.FragmentFoctory;
import com.solmeza.healthe100.fragment.HealthE100BaseFragment;
import com.solmeza.healthe100.utils.DensityUtil;
import com.solmeza.healthe100.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager2 extends FrameLayout implements ViewPager.OnPageChangeListener {
	private View mView;
	private ViewPager mViewPager;

	private LinearLayout ll_point;

	private List<ImageView> pointList;
	
	private FragmentFoctory foctory;
	private int length;
	
	public List<Integer> dataList;
	public List<Integer> dataList2;
	public List<Integer> dataList3;
	
	public MyViewPager2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyViewPager2(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		foctory = new FragmentFoctory();
		// The inflated layout is the single child of this FrameLayout. The pager and the dot row
		// are looked up inside it.
		mView = View.inflate(getContext(), R.layout.root_myviewpager2, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(params);
		addView(mView);
		setLayoutParams(params);
		mViewPager=(ViewPager) mView.findViewById(R.id.myviewpager);
		// The listener is registered here, before any adapter is set.
		mViewPager.setOnPageChangeListener(this);
		
		ll_point = (LinearLayout) mView.findViewById(R.id.ll_point);
	}

	private void initPoint() {
		pointList = new ArrayList<ImageView>();
		// Clearing first keeps repeated setViews calls from stacking dots.
		ll_point.removeAllViews();
		
		for(int i=0;i<length;i++) {
			ImageView iv = new ImageView(getContext());
			pointList.add(iv);
		}
		for(int i=0;i<length;i++) {
			ImageView iv = pointList.get(i);
			LinearLayout.LayoutParams params = null;
			// The first dot starts red with no margin. Each later dot is gray and sits 10 dp right
			// of the previous one.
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
	public void setViews(int length, FragmentManager fm, List<Integer> dataList, List<Integer> dataList2, List<Integer> dataList3) {
		this.length = length;
		
		this.dataList = dataList;
		this.dataList2 = dataList2;
		this.dataList3 = dataList3;
		
		// A count of 0 or 1 hides the dot row and builds no dots.
		if(length <= 1){
			ll_point.setVisibility(View.GONE);
		}else{
			ll_point.setVisibility(View.VISIBLE);
			initPoint();
		}
		
		// A new adapter is made on each call, so getCount reads the length just stored.
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(fm);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 gets dataList and dataList3 through setData2, then dataList with tag 1. Page 1
		// gets dataList2 with tag 2. Pages 2 and above only recolour the dots.
		if(position == 0) {
			for(int s : dataList) {
				LogUtils.e("第一屏: "+s);
			}
			foctory.createFragment(position).setData2(dataList, dataList3);
			foctory.createFragment(position).setData(dataList, 1);
		}else if(position == 1) {
			for(int s : dataList2) {
				LogUtils.e("第二屏: "+s);
			}
			foctory.createFragment(position).setData(dataList2, 2);
		}
		changPointPosition(position);
	}

	/**
	 * 修改点的位置颜色
	 * @param position 当前要显示的位置
	 */
	private void changPointPosition(int position) {
		// Exactly the dot matching position turns red. A position past the last dot leaves them
		// all gray.
		for(int i=0;i<pointList.size();i++) {
			ImageView iv = pointList.get(i);
			if(i == position) {
				iv.setBackgroundResource(R.drawable.shape_circlepoint_red);
			}else {
				iv.setBackgroundResource(R.drawable.shape_circlepoint_gray);
			}
		}
	}

	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			 HealthE100BaseFragment fragment = foctory.createFragment(position);
			// Page 0 pairs dataList with dataList3; every other page pairs dataList2 with
			// dataList3.
			if(position == 0) {
				fragment.setData2(dataList, dataList3);
			}else {
				fragment.setData2(dataList2, dataList3);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			
			// The page count is the length passed to setViews.
			return length;
		}
		
	}
}
