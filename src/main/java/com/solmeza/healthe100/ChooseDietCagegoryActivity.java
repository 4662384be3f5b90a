package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 选择饮食: choose a diet category and food. Started for a result; the caller reloads on RESULT_OK.
 * For now it shows its title only.
 */
public class ChooseDietCagegoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("选择饮食");
		setContentView(title);
	}
}
