package com.solmeza.healthe100.bmi;

import android.os.Bundle;
import android.widget.TextView;

import com.solmeza.healthe100.BaseActivity;

/**
 * BMI measurement.
 * For now it shows its title only.
 */
public class BMIActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("BMI");
		setContentView(title);
	}
}
