package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 充值: pay to recharge the red-bag balance.
 * For now it shows its title only.
 */
public class RedbagPayDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("充值");
		setContentView(title);
	}
}
