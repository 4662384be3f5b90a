package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 血糖/尿酸/胆固醇 three-in-one meter (v1).
 * For now it shows its title only.
 */
public class GlucUaCholActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("血糖尿酸胆固醇");
		setContentView(title);
	}
}
