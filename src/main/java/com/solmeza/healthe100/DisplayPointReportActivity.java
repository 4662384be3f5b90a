package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 心率分析: the heart-rate analysis report, the measurement tile with code 18.
 * For now it shows its title only.
 */
public class DisplayPointReportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("心率分析");
		setContentView(title);
	}
}
