/*
 * Plain RadioGroup links only RadioButtons that are its direct children. This class therefore has
 * addView walk each added layout and attach one shared listener to every RadioButton found at any
 * depth. When such a button becomes checked, the listener calls check with its id, and the base
 * class then unchecks the previously checked button.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose buttons may sit inside child layouts (a button with its text field in a row):
 * checking any of them unchecks the others, as for direct children.
 */
public class MyRadioGroup extends RadioGroup {

	private boolean mChecking;

	private final CompoundButton.OnCheckedChangeListener mNestedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// mChecking stops re-entry: the base check() flips buttons itself, and without the
			// flag each flip would call check() again from this listener.
			if (isChecked && !mChecking) {
				check(buttonView.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Only buttons already inside the layout when it is added are found; a button added to
		// that layout later gets no listener.
		if (child instanceof ViewGroup) {
			listenToNestedButtons((ViewGroup) child);
		}
	}

	@Override
	public void check(int id) {
		mChecking = true;
		super.check(id);
		mChecking = false;
	}

	private void listenToNestedButtons(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// This replaces any checked-change listener set on the button before.
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(mNestedListener);
			} else if (child instanceof ViewGroup) {
				listenToNestedButtons((ViewGroup) child);
			}
		}
	}
}
