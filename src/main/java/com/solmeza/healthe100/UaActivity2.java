package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 尿酸 measurement (v2).
 * For now it shows its title only.
 */
public class UaActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("尿酸");
		setContentView(title);
	}
}
