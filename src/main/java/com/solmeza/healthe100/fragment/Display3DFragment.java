/*
 * Inflates the 3D display layout and returns it with no further setup.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branemex.health.e100.R;

public class Display3DFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.display3d_fragment, null);

		return v;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {

		}
		// Returning false leaves the touch event to be handled elsewhere.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent mIm = null;
		switch (v.getId()) {

		}
		// An activity is started only when the switch above has built an intent.
		if (mIm != null) {
			startActivity(mIm);
		}
	}
}
