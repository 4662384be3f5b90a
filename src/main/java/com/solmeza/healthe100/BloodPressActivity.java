package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 血压 measurement (v1).
 * For now it shows its title only.
 */
public class BloodPressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("血压");
		setContentView(title);
	}
}
