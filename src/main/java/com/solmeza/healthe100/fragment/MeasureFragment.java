/*
 * Shows a grid of six measurement buttons and starts a matching activity when one is tapped.
 * onCreateView inflates the layout, registers this fragment as touch and click listener for every
 * button, and loads the two scale animations. onTouch plays the press and release animations.
 * onClick maps the button id to an activity class. Only four of the six ids have a target, so the
 * other two animate but open nothing.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HeartElecActivity2;
import com.solmeza.healthe100.X100BloodOxygenActivity;
import com.solmeza.healthe100.X100SleepMonitorActivity;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;

public class MeasureFragment extends Fragment implements View.OnClickListener,
	View.OnTouchListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// A null parent means the layout is inflated without the container's layout parameters.
	View v = inflater.inflate(R.layout.measure_fragment, null);

	ImageButton xindianButton = (ImageButton) v.findViewById(R.id.xindian);
	ImageButton xueyaButton = (ImageButton) v.findViewById(R.id.xueya);
	ImageButton xueyangButton = (ImageButton) v.findViewById(R.id.xueyang);
	ImageButton shuimianButton = (ImageButton) v.findViewById(R.id.shuimian);
	ImageButton huxiButton = (ImageButton) v.findViewById(R.id.huxi);
	ImageButton xueguantanxingButton = (ImageButton) v
		.findViewById(R.id.xueguantanxing);

	// One shared touch handler serves every button, so all six get the same press animation.
	xindianButton.setOnTouchListener(this);
	xueyaButton.setOnTouchListener(this);
	xueyangButton.setOnTouchListener(this);
	shuimianButton.setOnTouchListener(this);
	huxiButton.setOnTouchListener(this);
	xueguantanxingButton.setOnTouchListener(this);

	xindianButton.setOnClickListener(this);
	xueyaButton.setOnClickListener(this);
	xueyangButton.setOnClickListener(this);
	shuimianButton.setOnClickListener(this);
	huxiButton.setOnClickListener(this);
	xueguantanxingButton.setOnClickListener(this);

	// This runs after the listeners are set but before the view is returned, so the animations
	// exist before any touch can reach onTouch.
	initAnim();
	return v;
    }


	/**
	 * Loaded in initAnim; they are null until onCreateView runs.
	 */
	private Animation animation;
	private Animation animation2;

	private void initAnim() {
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_anim2);
	}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.startAnimation(animation);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				view.startAnimation(animation2);
				break;
			default:
				break;
		}
	// Returning false keeps the event unconsumed, so the click handler still runs after the
	// animation.
	return false;

    }

    @Override
    public void onClick(View v) {
	Intent mIm = null;

	switch (v.getId()) {
	case R.id.xindian:
		mIm = new Intent(getActivity(), HeartElecActivity2.class);
	    break;
	case R.id.xueya:
		mIm = new Intent(getActivity(), BloodPressActivity2.class);
	    break;
	case R.id.xueyang:
		mIm = new Intent(getActivity(), X100BloodOxygenActivity.class);
	    break;
	case R.id.shuimian:
		mIm = new Intent(getActivity(), X100SleepMonitorActivity.class);
	    break;
	}
	// The huxi and xueguantanxing ids have no case, so mIm stays null and those taps start
	// nothing.
	if (mIm != null) {
	    startActivity(mIm);
	}

    }


}
