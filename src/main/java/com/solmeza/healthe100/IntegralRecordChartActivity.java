/*
 * Hosts two swipeable pages over the shared score records: page 0 is the income chart fragment and
 * page 1 the spend fragment, and both get the list from GlobalConstant.globalScoreRecordList. Two
 * header labels switch pages, and a row of underline views marks the active one. toSwith recolours
 * both rows for a page index and is called from label clicks and from the pager's page-change
 * callback. The layout must be inflated before initView looks up the views, and initData assigns
 * scoreRecordList before setting the adapter whose getItem passes it on.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.utils.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

public class IntegralRecordChartActivity extends BaseActivity implements View.OnClickListener{

	private Button backButton;
	private ImageView moreIV;
	private TextView titleTV;
	private TextView incomeTV;
	private TextView spendTV;
	
	private TextView incomeUnTV;
	private TextView spendUnTV;
	
	/**
	 * Both lists are indexed by page, with entry 0 for the income page and entry 1 for the spend
	 * page, which toSwith relies on.
	 */
	private List<TextView> indexTitles;
	private List<TextView> unIndexTitles;

	private ViewPager pagerContainer;
	/**
	 * Created lazily by getItem and kept here, so a repeated request returns the same instance.
	 */
	private IntegralSpendFragment exFragment;//支出积分
	private IntegralIncomeFragment allFragment;//收入积分
	
	private List<ScoreRecordObject> scoreRecordList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_recordchart);
		
		// initData uses the views that initView looks up, so this order is required.
		initView();
		
		initData();
	}
	
	private void initView(){
		backButton=(Button) findViewById(R.id.ImageView01);
		moreIV=(ImageView) findViewById(R.id.ImageView02);
		titleTV=(TextView) findViewById(R.id.TextView01);
		incomeTV=(TextView) findViewById(R.id.TextView02);
		spendTV=(TextView) findViewById(R.id.TextView03);
		
		incomeUnTV=(TextView) findViewById(R.id.TextView05);
		spendUnTV=(TextView) findViewById(R.id.TextView06);
		
		backButton.setOnClickListener(this);
		incomeTV.setOnClickListener(this);
		spendTV.setOnClickListener(this);
		
		pagerContainer=(ViewPager) findViewById(R.id.pager);
	}
	
	private void initData(){
		titleTV.setText(getString(R.string.integral_record));
		moreIV.setVisibility(View.GONE);
		
		indexTitles=new ArrayList<TextView>();
		indexTitles.add(incomeTV);
		indexTitles.add(spendTV);
		
		unIndexTitles=new ArrayList<TextView>();
		unIndexTitles.add(incomeUnTV);
		unIndexTitles.add(spendUnTV);
		
		// The fragments receive this same list reference.
		scoreRecordList=GlobalConstant.globalScoreRecordList;
		MyPagerAdapter myPagerAdapter=new MyPagerAdapter(getSupportFragmentManager());
		pagerContainer.setAdapter(myPagerAdapter);
		// Swipes recolour the tabs as well, so the labels and underline follow the pager however
		// the page changes.
		pagerContainer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				toSwith(position);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ImageView01:
			finish();
			break;
		case R.id.TextView02:
			// Label clicks and pager swipes both recolour the tabs through toSwith.
			pagerContainer.setCurrentItem(0); 
			toSwith(0);
			break;
		case R.id.TextView03:
			pagerContainer.setCurrentItem(1); 
			toSwith(1);
			break;
		}
	}
	
	/**
	 * 切换字体变化 并且 切换底部的条的 颜色变化
	 * @param clickItem 当前点击的标签索引
	 */
	private void toSwith(int clickItem){
		// Sets every label to black, then the one at clickItem to red; an index outside the list
		// leaves all of them black.
		for(int i=0;i<indexTitles.size();i++){
			indexTitles.get(i).setTextColor(getResources().getColor(R.color.black));
			if(i==clickItem){
				indexTitles.get(clickItem).setTextColor(getResources().getColor(R.color.red));
			}
		}
		
		// The underline row follows the same pattern: white for all, red under the active page.
		for(int i=0;i<unIndexTitles.size();i++){
			unIndexTitles.get(i).setBackgroundColor(getResources().getColor(R.color.white));
			if(i==clickItem){
				unIndexTitles.get(clickItem).setBackgroundColor(getResources().getColor(R.color.red));
			}
		}
	}
	
    /**
     * The page count comes from titles, so it has to match the cases in getItem; a position with
     * no case returns null.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * In the order of the tab labels: page 0 is income and page 1 is spend.
         */
        private final String[] titles = { "收入","支出"};
 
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
        	// FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
        	// and the null checks keep a second call from building another instance.
        	Fragment fragment=null;
        	switch (position) {
			case 1:
				if(exFragment==null){
					exFragment=new IntegralSpendFragment(IntegralRecordChartActivity.this,scoreRecordList);
				}
				fragment=exFragment;
				break;
			case 0:
				if(allFragment==null){
					allFragment=new IntegralIncomeFragment(IntegralRecordChartActivity.this,scoreRecordList);
				}
				fragment=allFragment;
				break;
			default:
				break;
			}
            return fragment;
        }
    }
    
}
