/*
 * Shows the logged-in user's red-bag history, read from the local table, in a two-tab pager with
 * received bags on one tab and sent bags on the other. onCreate first wires the pager and styles
 * the tab strip. initView then sets up the title bar, and initData loads, splits and sorts the
 * records and builds both fragments. The adapter only returns the fragment fields, so a page is
 * null until initData has assigned it.
 */
package com.solmeza.healthe100.redbag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.RedbagReceFragment;
import com.solmeza.healthe100.RedbagSendFragment;
import com.solmeza.healthe100.X100PagerSlidingTabStrip;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RedbagRecordsActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG="RedbagRecordsActivity";
	
	private Button backButton;
	private ImageView messImageView;
	private X100PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private TextView titileTV;
	
	private RedbagReceFragment myReceFragment;
	private RedbagSendFragment mySendFragment;
	private ArrayList<HLRedbag> myReceRedbags= new ArrayList<HLRedbag>();
	private ArrayList<HLRedbag> mySendRedbags= new ArrayList<HLRedbag>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_records);
		setOverflowShowingAlways();
		
		dm=getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabs = (X100PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
		
		initView();
		initData();
	}
	
	/** 初始化 View*/
	private void initView() {
		// R.id.ImageView01 is cast to a Button and is the back control handled in onClick; the
		// message icon is hidden on this screen.
		backButton = (Button)findViewById(R.id.ImageView01);
		messImageView=(ImageView)findViewById(R.id.ImageView02);
		titileTV=(TextView)findViewById(R.id.TextView01);
		messImageView.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
	}
	
	/** 初始化数据*/
	private void initData() {
		titileTV.setText(getString(R.string.red_redbag_records));
		String userId=HEApplication.getInstance().getLoginRegistUserInfo().getId();
		
		Log.e(TAG, "本地数据处理...");
		LocalRedbagTable redbagTable=LocalRedbagTable.getInstance();
		ArrayList<HLRedbag> localBags=redbagTable.readLocalRedbags(userId);
		HLRedbag receHlRedbag;
		// Walks the stored list from its last entry to its first; Collections.sort is stable, so
		// records with equal sort keys keep this reversed order after sorting.
		for(int i=0;i<localBags.size();i++){
			receHlRedbag=localBags.get(localBags.size()-i-1);
			// Only bag type "1" counts as received; every other type, including the "2" that
			// RedbagSendActivity stores, lands in the sent list.
			if("1".equals(receHlRedbag.getBagType())){//我收到的
				myReceRedbags.add(receHlRedbag);
			}else{
				mySendRedbags.add(receHlRedbag);
			}
		}
		
		// Sorts newest first: each date goes through formatDateHasHour and is parsed as a long,
		// and a smaller left value returns 1. Example: left 100, right 200 gives temp -100, so
		// compare returns 1 and the 200 record sorts ahead.
		Collections.sort(myReceRedbags,new Comparator<HLRedbag>() {

			@Override
			public int compare(HLRedbag lhs, HLRedbag rhs) {
				Long leftTime=Long.parseLong(DateTimeFormatter.formatDateHasHour(lhs.getDate()));
				Long rightTime=Long.parseLong(DateTimeFormatter.formatDateHasHour(rhs.getDate()));
				long temp=leftTime-rightTime;
				return temp<0?1:(temp>0?-1:0);
			}
			
		});
		
		
		// Same newest-first ordering for the sent list.
		Collections.sort(mySendRedbags,new Comparator<HLRedbag>() {

			@Override
			public int compare(HLRedbag lhs, HLRedbag rhs) {
				Long leftTime=Long.parseLong(DateTimeFormatter.formatDateHasHour(lhs.getDate()));
				Long rightTime=Long.parseLong(DateTimeFormatter.formatDateHasHour(rhs.getDate()));
				long temp=leftTime-rightTime;
				return temp<0?1:(temp>0?-1:0);
				
			}
			
		});
		
		// Built only after both lists are filled and sorted; getItem hands these fields to the
		// pager.
		myReceFragment=new RedbagReceFragment(RedbagRecordsActivity.this, myReceRedbags);
		mySendFragment=new RedbagSendFragment(RedbagRecordsActivity.this, mySendRedbags);
	}
	
	/** 设置tab的值 */
	private void setTabsValue() {
		// The dp and sp sizes below are turned into pixels with the display metrics read in
		// onCreate, so dm must be set first. A 0 dp underline hides the bottom line, and the
		// indicator is 4 dp tall.
		tabs.setShouldExpand(true);
		// 设置Tab是自动填充满屏幕的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab的分割线是透明的
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab底部线的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab栏上的字体大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 18, dm));
		// 设置Tag Indicator 的颜色
		tabs.setIndicatorColor(Color.parseColor("#c81624"));
		// 设置Tab 的字体颜色
		tabs.setTextColor(Color.parseColor("#464646"));
		// 设置选中的Tab 的字体颜色
		tabs.setSelectedTextColor(Color.parseColor("#c81624"));
		// 0 gives the tabs no background resource.
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Title order matches getItem: position 0 is received, position 1 is sent.
		 */
		private final String[] titles = { "我收到的", "我发出的"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 or 1 return null; getCount limits the pager to the two
			// titles.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment =myReceFragment;
				break;
			case 1:
				fragment =mySendFragment;
				break;
			}
			return fragment;
		}
	}

	//强制显示menu
	private void setOverflowShowingAlways() {
		// Uses reflection to set the private sHasPermanentMenuKey field of this context's
		// ViewConfiguration to false, so the overflow menu is shown even on devices with a menu
		// key. If the field cannot be found or set, the exception is printed and the screen
		// carries on.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Only the back control has a case, and it closes the screen.
		switch (arg0.getId()) {
		case R.id.ImageView01:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
