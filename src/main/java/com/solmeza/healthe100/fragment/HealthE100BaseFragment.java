/*
 * Base class for measurement-tile fragments: subclasses build their view in initView and fill it
 * in setData. onCreateView calls initView and only then loads the press and release animations, so
 * the animations are still null while initView runs. Lists handed over through setData2 are
 * applied in onActivityCreated with status 1, so setData2 must be called before that point for
 * them to show. getName, getImg and getIntent map the same position codes to a label, a drawable
 * and a target activity, and a new code has to be added to all three.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.CholActivity2;
import com.solmeza.healthe100.DisplayPointReportActivity;
import com.solmeza.healthe100.GlucUaCholActivity2;
import com.solmeza.healthe100.HeartElecActivity2;
import com.solmeza.healthe100.UaActivity2;
import com.solmeza.healthe100.X100BloodOxygenActivity;
import com.solmeza.healthe100.X100SleepMonitorActivity;
import com.solmeza.healthe100.bloodlipid.BloodLipidActivity2;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;
import com.solmeza.healthe100.bmi.BMIActivity;
import com.solmeza.healthe100.whr.WHRActivity;

import java.util.List;

public abstract class HealthE100BaseFragment extends Fragment{
	protected View v;
	protected Animation animation;
	protected Animation animation2;

	/**
	 * Stored by setData2 and passed on only in onActivityCreated; while it is null,
	 * onActivityCreated does not call setData.
	 */
	private List<Integer> dataList;
	/**
	 * Not read in this class; it is public, so subclasses and callers can read it.
	 */
	public List<Integer> dataNum;
	
	private void initAnim() {
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim2);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = initView();
		initAnim();
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (dataList != null) {
			setData(dataList, 1);
		}
	}
	public void setData2(List<Integer> dataList,List<Integer> dataNum) {
		this.dataList =  dataList;
		this.dataNum = dataNum;
	}
	/**
	 * Codes 1 to 4, 6 to 11 and 18 have labels; any other code, such as 5, gives an empty string.
	 */
	protected String getName(int position) {
		String value = "";
		switch(position) {
			case 1:
				value = "心电";
				break;
			case 2:
				value = "血压";
				break;
			case 3:
				value = "血氧";
				break;
			case 4:
				value = "睡眠";
				break;
			case 6:
				value = "血糖";
				break;
			case 7:
				value = "胆固醇";
				break;
			case 8:
				value = "尿酸";
				break;
			case 9:
				value = "血脂";
				break;
			case 10:
				value = "BMI";
				break;
			case 11:
				value = "腰臀比";
				break;
			case 18:
				value = "心率分析";
				break;
		}
		return value;
	}
	/**
	 * Returns 0, the Android no-resource value, for an unknown code; code 18 reuses the drawable
	 * of code 4.
	 */
	protected int getImg(int position) {
		int value = 0;
		switch(position) {
			case 1:
				value = R.drawable.xindian;
				break;
			case 2:
				value = R.drawable.xueya;
				break;
			case 3:
				value = R.drawable.xueyang;
				break;
			case 4:
				value = R.drawable.shuimian;
				break;
			case 6:
				value = R.drawable.xuetang;
				break;
			case 7:
				value = R.drawable.dangucun;
				break;
			case 8:
				value = R.drawable.niaosuan;
				break;
			case 9:
				value = R.drawable.xuezhi;
				break;
			case 10:
				value = R.drawable.bmi;
				break;
			case 11:
				value = R.drawable.whr;
				break;
			case 18:
				value = R.drawable.shuimian;
				break;
		}
		return value;
	}
	/**
	 * Returns null for an unknown code, so callers must check it before starting an activity.
	 */
	protected Intent getIntent(int position) {
		Intent intent = null;
		switch(position) {
			case 1:
				intent = new Intent(getActivity(), HeartElecActivity2.class);
				break;
			case 2:
				intent = new Intent(getActivity(), BloodPressActivity2.class);
				break;
			case 3:
				intent = new Intent(getActivity(), X100BloodOxygenActivity.class);
				break;
			case 4:
				intent = new Intent(getActivity(), X100SleepMonitorActivity.class);
				break;
			case 6:
				intent = new Intent(getActivity(), GlucUaCholActivity2.class);
				break;
			case 7:
				intent = new Intent(getActivity(), CholActivity2.class);
				break;
			case 8:
				intent = new Intent(getActivity(), UaActivity2.class);
				break;
			case 9:
				intent = new Intent(getActivity(), BloodLipidActivity2.class);
				break;
			case 10:
				intent = new Intent(getActivity(), BMIActivity.class);
				break;
			case 11:
				intent = new Intent(getActivity(), WHRActivity.class);
				break;
			case 18:
				intent = new Intent(getActivity(), DisplayPointReportActivity.class);
				break;
		}
		return intent;
	}
	/**
	 * Must return the fragment's root view; it runs before the animations are loaded.
	 */
	public abstract View initView();
	/**
	 * status is 1 when called from onActivityCreated; other values can come only from subclasses
	 * or callers.
	 */
	public abstract void setData(List<Integer> dataList, int status);
}
