/*
 * Sets up the three action-bar and image clicks and fills the unread-message count once in
 * setupView. The count therefore does not change while the screen stays open. Each click only
 * starts or toggles another screen, and nothing is sent back to the caller.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.MessageTable;

/**
 * 心电 home of the old interface: the home tab of HeartElecMainMenuActivity, and the screen the gene
 * tile's 心电 opens when the old interface is chosen ("new_old_state"). The heart starts a measurement
 * (HeartEcgMeasureActivity), 历史记录 opens the ECG history, 菜单 the old interface's left menu (opened
 * from the gene tile, the old interface itself).
 */
public class TestMenuActivity extends BaseActivity implements OnClickListener {
	ImageView imageViewHeart;
	TextView countmess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_heartelec_start);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		imageViewHeart = (ImageView) findViewById(R.id.imageViewHeartStart);
		imageViewHeart.setOnClickListener(this);
		countmess = (TextView) findViewById(R.id.message_num);
		HEApplication app = HEApplication.getInstance();
		// The unread count is looked up by the login user's pid from HEApplication.
		countmess.setText(MessageTable.getInstance().queryMessageAsNoReadCount(app.getLoginUserInfoPid()));
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("心电");
		getActivityHelper().setupActionLeftButton("菜单", this);
		getActivityHelper().setupActionRightButton("历史记录", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Inside a parent activity with a live main menu, the left menu is toggled in place.
			// When the screen was started on its own, the main menu activity is opened instead.
			if (getParent() != null && HeartElecMainMenuActivity.getInstance() != null) {
				HeartElecMainMenuActivity.getInstance().changeLeftOrContentView();
			} else {
				startActivity(new Intent(this, HeartElecMainMenuActivity.class));
			}
			break;
		case R.id.actionbar_right_btn:
			startActivity(new Intent(this, HeartHistoryRecord.class));
			break;
		case R.id.imageViewHeartStart:
			startActivity(new Intent(this, HeartEcgMeasureActivity.class));
			break;
		}
	}
}
