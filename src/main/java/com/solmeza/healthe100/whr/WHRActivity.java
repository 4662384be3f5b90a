package com.solmeza.healthe100.whr;

import android.os.Bundle;
import android.widget.TextView;

import com.solmeza.healthe100.BaseActivity;

/**
 * WHR (waist-hip ratio) measurement.
 * For now it shows its title only.
 */
public class WHRActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("WHR");
		setContentView(title);
	}
}
