package com.solmeza.healthe100;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 最新评论: the new comments on the user's data.
 * For now it shows its title only.
 */
public class NewCommentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("最新评论");
		setContentView(title);
	}
}
