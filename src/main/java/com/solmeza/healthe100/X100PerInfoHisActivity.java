/*
 * Hosts three history pages in a ViewPager with a sliding tab strip and, on leaving, packs their
 * contents into one result string. onCreate builds the views, then initData reads three string
 * lists from the launching intent and hands each one to its fragment. The pager adapter returns
 * those fragment instances by position. When the back button or system back is pressed,
 * backDiseaseInfo collects the edited data from the fragments and sets the result before the
 * activity finishes.
 */
package com.solmeza.healthe100;

import android.content.Intent;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 基本信息页面内 病史信息
 
 * 修改既往病史内容
 
 */
public class X100PerInfoHisActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "X100PerInfoHisActivity";
    
    private Button backButton;
    private TextView titileTV;
    private ImageView messImageView;
    
	private X100PagerSlidingTabStrip tabs;
	//该参数可以获取到 当前屏幕属性
	private DisplayMetrics dm;

	//传递来的既往病史列表
	private ArrayList<String> anamnesisCodeList = new ArrayList<String>();
	//传递来的过敏史列表
	private ArrayList<String> allergicCodeList = new ArrayList<String>();
	//传递来的家族病史列表
	private ArrayList<String> familyhistoryCodeList = new ArrayList<String>();
	
	
	private X100PerHisFragment perHisFragment;
	private X100SenHisFragment senHisFragment;
	private X100FamHisFragment famHisFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_perinfo_his);
		
		//对所有设备显示 overflow 菜单按钮
		setOverflowShowingAlways();
		
		//获取当前屏幕属性
		dm = getResources().getDisplayMetrics();
        
		//view pager 和引导栏显示实现
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabs = (X100PagerSlidingTabStrip) findViewById(R.id.tabs);
        
        // getItem reads the fragment fields, which initData only sets at the end of onCreate; the
        // adapter returns whatever those fields hold at the moment the pager asks for a page.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();
		
		initView();
		initData();
	}
	
	private void initView(){
		backButton = (Button)findViewById(R.id.ImageView01);
		messImageView = (ImageView)findViewById(R.id.ImageView02);
		titileTV = (TextView)findViewById(R.id.TextView01);
		
		//隐藏右侧上方按钮
		messImageView.setVisibility(View.GONE);
		
		backButton.setOnClickListener(this);
	}
	
	private void initData(){
		titileTV.setText(getString(R.string.personal_info_medical_history));
		
		//从信息页面得到的 既往病史信息
		ArrayList<String>  tempAnanmesisList = this.getIntent().getStringArrayListExtra("anamnesis");
		Log.e(TAG, "由网络直接获取 tempAnanmesisList:"+tempAnanmesisList);
		//从信息页面得到的 过敏史信息
		ArrayList<String>  tempAllergicList = this.getIntent().getStringArrayListExtra("allergic");
		Log.e(TAG, "由网络直接获取 tempAllergicList:"+tempAllergicList);
		//从信息页面得到的 家族病史信息
		ArrayList<String>  tempFamilyList = this.getIntent().getStringArrayListExtra("familyhistory");
		Log.e(TAG, "由网络直接获取 tempFamilyList:"+tempFamilyList);
			
		//有传入的列表时才替换默认的空列表
		if(tempAnanmesisList!=null && (tempAnanmesisList.size()>0)){
			anamnesisCodeList = tempAnanmesisList;
		}
		if(tempAllergicList!=null && (tempAllergicList.size()>0)){
			allergicCodeList = tempAllergicList;
		}
		if(tempFamilyList!=null && (tempFamilyList.size()>0)){
			familyhistoryCodeList = tempFamilyList;
		}
		
		
		// Each fragment gets the same list object this activity holds, so switch toggles change
		// these fields' contents directly.
		perHisFragment =  new X100PerHisFragment(this,anamnesisCodeList);
		senHisFragment = new X100SenHisFragment(this,allergicCodeList);
		famHisFragment = new X100FamHisFragment(this,familyhistoryCodeList);
	}
    
	/*
	 * 设置 pagerslidingtabstrip 的 各种属性
	 */
    private void setTabsValue() {
        //是否 扩展
        tabs.setShouldExpand(true);
        //分割线颜色设为透明
        tabs.setDividerColor(Color.TRANSPARENT);
        //底线高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm));
        // applyDimension converts to pixels using the density in dm: at density 2.0, 4dp becomes
        // 8px, while the 0dp underline is 0 at any density.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm));
        // The sp unit also scales with the user's font size setting.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm));
        //底座 表示颜色
        tabs.setIndicatorColor(Color.parseColor("#c81624"));
        tabs.setTextColor(Color.parseColor("#464646"));
        tabs.setSelectedTextColor(Color.parseColor("#c81624"));
        //tab背景色
        tabs.setTabBackground(0);
    }


    /**
     * 对所有设备(即包括有实体菜单键的设备)显示 overflow 菜单按钮
     */
    private void setOverflowShowingAlways() {
        // Reflection sets the private static field sHasPermanentMenuKey to false, so the device
        // reports no hardware menu key; any exception, such as the field not existing, is printed
        // and ignored.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Three pages whose titles line up with the positions in getItem; a position outside 0 to 2
	 * would give null, but getCount keeps the pager inside that range.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "既往史", "过敏史", "家族病史"};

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

			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = perHisFragment;
				
				break;
			case 1:
				fragment = senHisFragment;
				break;
			case 2:
				fragment = famHisFragment;
				break;
			}
			return fragment;
		}

	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ImageView01:
			// The result must be set before finish so that it reaches the caller.
			backDiseaseInfo();
			finish();
			break;
		}
	}
	
	//在此处 获取 fragment 中的 三个数据集合 组合回传
	@Override
	public void onBackPressed() {
		// The result is set first because super.onBackPressed finishes the activity.
		backDiseaseInfo();
		super.onBackPressed();
	}
	
	/*
	 * 组成返回代码 向返回页面传递
	 * 		既往病史、过敏史、家族病史
	 */
	private void backDiseaseInfo(){
		// Writes sections ANAMNESIS:, FAMILYHISTORY: and ALLERGIC: in that order, each only when
		// non-empty, joining codes with commas and adding a semicolon only when a later section
		// follows. Example: anamnesis ["1","3"], no family codes and allergy text "x" give
		// "ANAMNESIS:1,3;ALLERGIC:x"; when all three are empty the result is an empty string.
		Intent resulutIntent=new Intent();
		//病史信息（包括家族病史、过敏史）
		String diseaseInfo = "";
		String tempAnamnesis = "ANAMNESIS:";
		//获取 既往病史代码
		anamnesisCodeList = perHisFragment.getAnamnesisCodeList();
		Log.e(TAG, "回传 既往病史信息anamnesisCodeList:"+anamnesisCodeList);
		String tempFamilyHis = "FAMILYHISTORY:";
		//获取 家族病史代码
		familyhistoryCodeList = famHisFragment.getFamilyhistoryCodeList();
		Log.e(TAG, "回传 家族病史信息familyhistoryCodeList:"+familyhistoryCodeList);
		String tempAllergic = "ALLERGIC:";
		//获取 过敏史信息
		String allergicEditList = senHisFragment.getAllergicCodeList();
		Log.e(TAG, "回传 过敏病史信息allergicCodeList:"+allergicEditList);
		
		if(anamnesisCodeList.size()>0){
			for(int i=0;i< anamnesisCodeList.size();i++){
				//最后一项后不加 ','
				if(i== anamnesisCodeList.size()-1){
					tempAnamnesis = tempAnamnesis+ anamnesisCodeList.get(i);
				}else{
					tempAnamnesis = tempAnamnesis+ anamnesisCodeList.get(i)+",";
				}
			}
			//如果 家族病史数目为0 并且 过敏信息的字段长度为0 说明 既往病史放在 字符串的最后
			if((familyhistoryCodeList.size()==0) && (allergicEditList.length()==0)){	
				diseaseInfo = diseaseInfo + tempAnamnesis;
			}else{
				diseaseInfo = diseaseInfo + tempAnamnesis + ";";
			}
		}else{
			Log.e(TAG, "没有 既往病史信息anamnesisCodeList:"+anamnesisCodeList);
		}
		
		if(familyhistoryCodeList.size()>0){
			for(int i=0;i<familyhistoryCodeList.size();i++){
				//最后一项后不加 ','
				if(i==familyhistoryCodeList.size()-1){
					tempFamilyHis = tempFamilyHis + familyhistoryCodeList.get(i);
				}else{
					tempFamilyHis = tempFamilyHis + familyhistoryCodeList.get(i) + ",";
				}
			}
			//若过敏信息的字段长度为0,说明家族病史放在 字符串的最后 不用加 分号 ;
			if(allergicEditList.length()==0){
				diseaseInfo = diseaseInfo + tempFamilyHis;
			}else{
				diseaseInfo = diseaseInfo + tempFamilyHis + ";";
			}
		}else{
			Log.e(TAG, "没有 家族病史信息anamnesisCodeList:"+anamnesisCodeList);
		}
		
		if(allergicEditList.length()>0){
			// The fragment's allergy text is fetched again and appended as is, without being split
			// into codes.
			allergicEditList = tempAllergic + senHisFragment.getAllergicCodeList();
			diseaseInfo = diseaseInfo + allergicEditList;
		}else{
			Log.e(TAG, "没有 过敏病史信息allergicEditList:"+allergicEditList);
		}
		
		Log.e(TAG,"传递病史信息diseaseInfo:"+diseaseInfo);
		//回传信息
		resulutIntent.putExtra("diseaseInfo", diseaseInfo);
		// Result code 200 is set on every call, even when diseaseInfo is empty.
		setResult(200, resulutIntent);
	}
	
    
    
    
}
