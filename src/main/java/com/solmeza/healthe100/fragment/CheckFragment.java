/*
 * Shows a grid of five image buttons, each of which opens its own activity. Every button shares
 * one touch listener and one click listener. The touch listener plays one scale animation on press
 * and another on release or cancel. The click listener maps the view id to an activity class. Both
 * animations are loaded in onCreateView, before any touch can arrive.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.CholActivity2;
import com.solmeza.healthe100.GlucUaCholActivity2;
import com.solmeza.healthe100.UaActivity2;
import com.solmeza.healthe100.bloodlipid.BloodLipidActivity2;
import com.solmeza.healthe100.bmi.BMIActivity;

public class CheckFragment extends Fragment implements OnClickListener,OnTouchListener{
	/**
	 * animation plays on press and animation2 on release or cancel; all five buttons share both
	 * objects.
	 */
	private Animation animation;
	private Animation animation2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout params are not resolved against
		// the container.
		View v = inflater.inflate(R.layout.check_fragment, null);
		ImageButton iv2_1 = (ImageButton) v.findViewById(R.id.xuetang);
		ImageButton iv2_2 = (ImageButton) v.findViewById(R.id.dangucun);
		ImageButton iv2_3 = (ImageButton) v.findViewById(R.id.niaosuan);
		ImageButton iv2_4 = (ImageButton) v.findViewById(R.id.xuezhi);
		ImageButton iv2_5 = (ImageButton) v.findViewById(R.id.bmi);
		iv2_1.setOnTouchListener(this);
		iv2_2.setOnTouchListener(this);
		iv2_3.setOnTouchListener(this);
		iv2_4.setOnTouchListener(this);
		iv2_5.setOnTouchListener(this);
		iv2_1.setOnClickListener(this);
		iv2_2.setOnClickListener(this);
		iv2_3.setOnClickListener(this);
		iv2_4.setOnClickListener(this);
		iv2_5.setOnClickListener(this);
		initAnim();
		return v;
	}
	
	private void initAnim(){
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_anim2);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			view.startAnimation(animation);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.startAnimation(animation2);
			break;
		}
		// Returning false leaves the event unconsumed, so the button still handles the touch
		// itself and onClick fires after the press animation.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent mIm = null;
		// An id not listed here leaves mIm null, and nothing is started.
		switch(v.getId()){
		case R.id.xuetang://血糖
			mIm = new Intent(getActivity(),GlucUaCholActivity2.class);
			break;
		case R.id.dangucun://总胆固醇
			mIm = new Intent(getActivity(),CholActivity2.class);
			break;
		case R.id.niaosuan://尿酸
			mIm = new Intent(getActivity(),UaActivity2.class);
			break;
		case R.id.xuezhi://血脂
			mIm = new Intent(getActivity(),BloodLipidActivity2.class);
			break;
		case R.id.bmi://bmi
			mIm = new Intent(getActivity(),BMIActivity.class);
			break;
		}
		if(mIm !=null){
			startActivity(mIm);
		}
	}
}
