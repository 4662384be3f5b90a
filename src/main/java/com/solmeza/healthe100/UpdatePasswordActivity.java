package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 修改密码: change the password.
 * For now it shows its title only.
 */
public class UpdatePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("修改密码");
		setContentView(title);
	}
}
