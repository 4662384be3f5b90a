package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 提问留言: create a consultation. Callers pass "isLeavewords" and start it for a result;
 * the caller reloads its list on RESULT_OK.
 * For now it shows its title only.
 */
public class OnlineConsultationCreateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("提问留言");
		setContentView(title);
	}
}
