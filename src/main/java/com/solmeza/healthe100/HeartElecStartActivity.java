/*
 * Shows a start screen with an action bar, a heart image and the logged-in user's unread message
 * count. Only the action bar's right button does anything: it opens the history record screen.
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

public class HeartElecStartActivity extends BaseActivity implements OnClickListener {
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
	
	private void setupView(){
		imageViewHeart = (ImageView)findViewById(R.id.imageViewHeartStart);
		imageViewHeart.setOnClickListener(this);
        countmess = (TextView)findViewById(R.id.message_num);
        HEApplication app = HEApplication.getInstance();
		// The count is read once in onCreate, so it does not change while this screen stays open.
		String countNum = MessageTable.getInstance().queryMessageAsNoReadCount(app.getLoginUserInfoPid());
		countmess.setText(countNum);
	}

	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("成员");
		getActivityHelper().setupActionLeftButton("菜单", this);
		getActivityHelper().setupActionRightButton("历史记录", this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_btn:{
			//--历史记录
			Intent mIm = new Intent(HeartElecStartActivity.this, HeartHistoryRecord.class);
			startActivity(mIm);
			break;
		}
		}
	}
    
}
