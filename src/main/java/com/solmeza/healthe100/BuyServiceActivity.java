package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 购买服务: buy a service package, opened when the user has no service card or no service left.
 * For now it shows its title only.
 */
public class BuyServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("购买服务");
		setContentView(title);
	}
}
