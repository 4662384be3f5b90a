package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 健康互动: the contact hub (family, friends, doctors, groups) that leads to the chats.
 * For now it shows its title only.
 */
public class HealthContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("健康互动");
		setContentView(title);
	}
}
