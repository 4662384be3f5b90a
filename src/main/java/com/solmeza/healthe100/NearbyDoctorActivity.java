package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 附近医生: the nearby doctors list, opened from SelectPopupWindow.
 * For now it shows its title only.
 */
public class NearbyDoctorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("附近医生");
		setContentView(title);
	}
}
