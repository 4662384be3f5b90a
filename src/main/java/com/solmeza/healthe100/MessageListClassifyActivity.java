package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 消息: the user's messages grouped by type.
 * For now it shows its title only.
 */
public class MessageListClassifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("消息");
		setContentView(title);
	}
}
