package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Another person's 个人中心 (family member, friend or stranger). Callers pass "userId", "userType",
 * "privacyType" ("1" family, "2" friend, "4" stranger), "user", "flag", "remoteFlag", "serviceNo" and "uesrSeq".
 * For now it shows its title only.
 */
public class X100OtherPersInfoActivity extends X100BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("个人中心");
		setContentView(title);
	}

	@Override
	public void onClick(View v) {
	}
}
