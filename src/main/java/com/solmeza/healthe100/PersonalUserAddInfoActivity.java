package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Second step of adding a family member. Callers pass "memberName", "birthDate", "height",
 * "weight" and "phoneNo", and read the result code: 101 the member was added, 102 back.
 * For now it shows its title only, and every way out is back.
 */
public class PersonalUserAddInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("添加家庭成员");
		setContentView(title);
		setResult(102);
	}
}
