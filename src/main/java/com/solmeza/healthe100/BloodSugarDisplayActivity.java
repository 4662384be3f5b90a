package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 血糖 result. Callers pass "sugar", "readtext", "propose", "measurementTime" and "selectPosition".
 * For now it shows its title only.
 */
public class BloodSugarDisplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("血糖");
		setContentView(title);
	}
}
