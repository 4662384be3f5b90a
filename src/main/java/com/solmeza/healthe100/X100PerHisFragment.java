/*
 * Shows nine switches for past medical history and keeps a list of code strings in step with them.
 * The list arrives through the constructor and is the same instance the caller holds, so edits
 * made here are visible to it. onCreateView inflates the layout, binds and wires the switches in
 * initView, then turns on the switches whose codes are already listed in initData. Afterwards each
 * toggle adds or removes its code, and getAnamnesisCodeList drops duplicates before handing the
 * list back.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.view.Switch2Button;

import java.util.ArrayList;
import java.util.List;

public class X100PerHisFragment extends Fragment {
	private static final String TAG = "X100PerHisFragment";

	private Switch2Button sugarButton,highPressButton,highBloodLipidBt,heartButton,
							  brainButton,tumorButton,liverButton,nephButton,highSpritBt;
	
	private TextView saveTV;
    private View familyHisView;
    
    private Context context;
    
    //传递来的既往病史列表 
    private ArrayList<String> anamnesisCodeList = new ArrayList<String>();
    
	
    /**
     * Holds the nine switches in binding order; initView appends to it on every onCreateView call
     * and it is never cleared.
     */
    private List<Switch2Button> allHisList = new ArrayList<Switch2Button>();
    
    
	
	public X100PerHisFragment(){
	}
	
	/**
	 * Keeps the caller's list by reference rather than copying it; the no-argument constructor
	 * leaves the field as a fresh empty list.
	 */
	public X100PerHisFragment(Context context,ArrayList<String> anamnesisCodeList){
		this.context = context;
		this.anamnesisCodeList = anamnesisCodeList;
	}
	
	/**
	 * Removes duplicates in place, keeping the first occurrence of each code and the existing
	 * order, and returns the same list object. For ["2","1","2"], i=0 deletes index 2, giving
	 * ["2","1"]. An empty list skips the loop because size()-1 is -1.
	 */
	public ArrayList<String> getAnamnesisCodeList(){
		//去掉 集合中重复的元素
		for(int i=0;i<anamnesisCodeList.size()-1;i++){
			// Walking j downward means a removal only shifts entries that were already checked, so
			// no element is skipped.
			for(int j=anamnesisCodeList.size()-1;j > i;j--){
				if(anamnesisCodeList.get(j).equals(anamnesisCodeList.get(i))){
					anamnesisCodeList.remove(j);
				}
			}
		}
		Log.e(TAG, "回传 所有既往史代码 既往病史信息anamnesisCodeList:"+anamnesisCodeList);
		return anamnesisCodeList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated with a null root, so it is wrapped in a full-size FrameLayout
		// built in code.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		familyHisView = inflater.inflate(
				R.layout.x100_activity_perhis_fragment, null);
		
		// initView must run first, because initData calls setChecked on the buttons that initView
		// looks up.
		initView();
		initData();
		
	    fl.addView(familyHisView);
        return fl;	
	}
	
	//初始化UI
	private void initView(){
		//ui 上添加的代码
		sugarButton = (Switch2Button)familyHisView.findViewById(R.id.Button01);
		highPressButton = (Switch2Button)familyHisView.findViewById(R.id.Button02);
		highBloodLipidBt = (Switch2Button)familyHisView.findViewById(R.id.Button03);
		heartButton = (Switch2Button)familyHisView.findViewById(R.id.Button04);
		brainButton = (Switch2Button)familyHisView.findViewById(R.id.Button05);
		tumorButton = (Switch2Button)familyHisView.findViewById(R.id.Button06);
		liverButton = (Switch2Button)familyHisView.findViewById(R.id.Button07);
		nephButton = (Switch2Button)familyHisView.findViewById(R.id.Button08);
		highSpritBt = (Switch2Button)familyHisView.findViewById(R.id.Button09);
		
		//对 switch buttons 添加 check 改变监听器
		sugarButton.setOnCheckedChangeListener(new CheckBoxListener());
		highPressButton.setOnCheckedChangeListener(new CheckBoxListener());
		highBloodLipidBt.setOnCheckedChangeListener(new CheckBoxListener());
		heartButton.setOnCheckedChangeListener(new CheckBoxListener());
		brainButton.setOnCheckedChangeListener(new CheckBoxListener());
		tumorButton.setOnCheckedChangeListener(new CheckBoxListener());
		liverButton.setOnCheckedChangeListener(new CheckBoxListener());
		nephButton.setOnCheckedChangeListener(new CheckBoxListener());
		highSpritBt.setOnCheckedChangeListener(new CheckBoxListener());
		//将 所有Switch 加入集合
		allHisList.add(sugarButton);
		allHisList.add(highPressButton);
		allHisList.add(highBloodLipidBt);
		allHisList.add(heartButton);
		allHisList.add(brainButton);
		allHisList.add(tumorButton);
		allHisList.add(liverButton);
		allHisList.add(nephButton);
		allHisList.add(highSpritBt);
		
	}
	
	//初始化 fragement 中的数据 即 Checked 状态
	private void initData(){
		if(anamnesisCodeList != null && (anamnesisCodeList.size()>0)){
			for(int i=0;i<anamnesisCodeList.size();i++){
				String tempIll = anamnesisCodeList.get(i);
				//根据 所患疾病序号来对其状态进行编辑
				if(tempIll.equals("2")){
					sugarButton.setChecked(true);
				}
				if(tempIll.equals("1")){
					highPressButton.setChecked(true);
				}
				if(tempIll.equals("3")){
					highBloodLipidBt.setChecked(true);
				}
				if(tempIll.equals("4")){
					heartButton.setChecked(true);
				}
				if(tempIll.equals("5")){
					brainButton.setChecked(true);
				}
				if(tempIll.equals("6")){
					tumorButton.setChecked(true);
				}
				if(tempIll.equals("7")){
					liverButton.setChecked(true);
				}
				if(tempIll.equals("8")){
					nephButton.setChecked(true);
				}
				if(tempIll.equals("9")){
					highSpritBt.setChecked(true);
				}
			}
			// If setChecked notifies the listener, each switch turned on here appends its code
			// again, e.g. ["2"] becomes ["2","2"]; this call collapses it back to ["2"].
			getAnamnesisCodeList();
		}
		
	}
	
	
	//switch check 监听代码
	class CheckBoxListener implements CompoundButton.OnCheckedChangeListener
	{
		/**
		 * List.remove(Object) drops only the first match, so a code added twice needs two unchecks
		 * to disappear; the dedupe in getAnamnesisCodeList collapses such repeats when the list is
		 * read. Views with any other id leave the list unchanged.
		 */
		@Override
		public void onCheckedChanged(CompoundButton localView, boolean isChecked) {
			switch(localView.getId()){
				case R.id.Button01:
				{
					if(isChecked){
						anamnesisCodeList.add("2");
					}else{
						anamnesisCodeList.remove("2");
					}
					break;
				}
				case R.id.Button02:
				{
					if(isChecked){
						anamnesisCodeList.add("1");
					}else{
						anamnesisCodeList.remove("1");
					}
					break;
				}
				case R.id.Button03:
				{
					if(isChecked){
						anamnesisCodeList.add("3");
					}else{
						anamnesisCodeList.remove("3");
					}
					break;
				}
				case R.id.Button04:
				{
					if(isChecked){
						anamnesisCodeList.add("4");
					}else{
						anamnesisCodeList.remove("4");
					}
					break;
				}
				case R.id.Button05:
				{
					if(isChecked){
						anamnesisCodeList.add("5");
					}else{
						anamnesisCodeList.remove("5");
					}
					break;
				}
				case R.id.Button06:
				{
					if(isChecked){
						anamnesisCodeList.add("6");
					}else{
						anamnesisCodeList.remove("6");
					}
					break;
				}
				case R.id.Button07:
				{
					if(isChecked){
						anamnesisCodeList.add("7");
					}else{
						anamnesisCodeList.remove("7");
					}
					break;
				}
				case R.id.Button08:
				{
					if(isChecked){
						anamnesisCodeList.add("8");
					}else{
						anamnesisCodeList.remove("8");
					}
					break;
				}
				case R.id.Button09:
				{
					if(isChecked){
						anamnesisCodeList.add("9");
					}else{
						anamnesisCodeList.remove("9");
					}
					break;
				}
			}
		}
	}
}
