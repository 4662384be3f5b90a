package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 红包详情: a received red bag. Callers pass "redbag" (an HLRedbag).
 * For now it shows its title only.
 */
public class RedbagRecDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("红包详情");
		setContentView(title);
	}
}
