package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 胆固醇 result. Callers pass "chol", "readtext", "propose", "measurementTime" and "position".
 * For now it shows its title only.
 */
public class CholDisplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("胆固醇");
		setContentView(title);
	}
}
