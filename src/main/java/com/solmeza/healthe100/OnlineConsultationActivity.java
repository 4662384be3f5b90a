package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The consultation list: 在线问诊 when the extra "onlinequery" is true, 连线专家 when it is false.
 * For now it shows its title only.
 */
public class OnlineConsultationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(getIntent().getBooleanExtra("onlinequery", true) ? "在线问诊" : "连线专家");
		setContentView(title);
	}
}
