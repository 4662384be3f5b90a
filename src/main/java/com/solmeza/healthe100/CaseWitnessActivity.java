package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 案例见证: the gene module's case studies.
 * For now it shows its title only.
 */
public class CaseWitnessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("案例见证");
		setContentView(title);
	}
}
