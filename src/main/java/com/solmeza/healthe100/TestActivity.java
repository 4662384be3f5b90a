/*
 * The whole content is a single TextView built in code, so no layout resource is used.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The content of the old interface's cancel and exit tabs (HeartElecMainMenuActivity), whose specs
 * are built but not added. For now it shows its title only.
 */
public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("医百分");
		setContentView(title);
	}
}
