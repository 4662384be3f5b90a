package com.solmeza.healthe100.bloodpress;

import android.os.Bundle;
import android.widget.TextView;

import com.solmeza.healthe100.BaseActivity;

/**
 * 血压 measurement (v2).
 * For now it shows its title only.
 */
public class BloodPressActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("血压");
		setContentView(title);
	}
}
