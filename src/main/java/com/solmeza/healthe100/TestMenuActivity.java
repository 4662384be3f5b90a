package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 心电 home of the old interface (a tab of HeartElecMainMenuActivity).
 * For now it shows its title only.
 */
public class TestMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("心电");
		setContentView(title);
	}
}
