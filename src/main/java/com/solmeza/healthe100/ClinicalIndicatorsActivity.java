package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 临床指标: the gene module's clinical indicators.
 * For now it shows its title only.
 */
public class ClinicalIndicatorsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("临床指标");
		setContentView(title);
	}
}
