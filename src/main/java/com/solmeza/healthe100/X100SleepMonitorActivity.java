package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 睡眠监测: sleep monitoring with the X100 device.
 * For now it shows its title only.
 */
public class X100SleepMonitorActivity extends X100BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("睡眠监测");
		setContentView(title);
	}

	@Override
	public void onClick(View v) {
	}
}
