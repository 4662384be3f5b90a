package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 附近医疗: nearby hospitals and medical resources.
 * For now it shows its title only.
 */
public class NearbyHospitalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("附近医疗");
		setContentView(title);
	}
}
