package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 常见问题: the gene module's common questions.
 * For now it shows its title only.
 */
public class CommonQuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("常见问题");
		setContentView(title);
	}
}
