/*
 * Shows a popup-style notice with the body of a message passed as an optional JSON extra, and
 * offers to view the message list or to dismiss the notice. The extra is parsed in onCreate before
 * the views are set up, because setupView reads msg to fill the text. Both buttons close this
 * screen; the view button first opens MessageListClassifyActivity.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.onlineexpert.OnlineExpertDetailActivity;
import com.solmeza.healthe100.onlineexpert.OnlineExpertHistoryRecord;
import com.solmeza.healthe100.utils.StringHelper;

public class MessageHintActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_msg;
	private Button btn_look;
	private Button btn_cancel;
	private HMessage msg;
	private String itemId;
	private String userSeq;
	private String messageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_message_hint);
		String json = getIntent().getStringExtra("HMessage");
		// When the extra fails StringHelper.isText, nothing is parsed and msg stays null, which
		// setupView checks before reading it.
		if(StringHelper.isText(json)){
			this.msg = JSON.parseObject(json,HMessage.class);
			itemId = msg.getItemId();
			userSeq= msg.getUserSeq();
			messageType = msg.getMessageType();
		}
		setupRootLayout();

	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btn_look = (Button) findViewById(R.id.btn_look);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_look.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// With a null msg or a body that fails StringHelper.isText, tv_msg keeps whatever text the
		// layout gives it.
		if (msg!=null) {
			String message = msg.getBody();
			if (StringHelper.isText(message)) {
				tv_msg.setText(message);
			}
		}
	}


	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("医百分消息提醒");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:
			Intent mIn = new Intent(this,MessageListClassifyActivity.class);
			startActivity(mIn);
			// Calling finish() after startActivity removes this notice from the back stack, so
			// Back from the list does not return to it.
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * goto specific detail interface
	 */
	private void goDetailAct() {
		if ("3".equals(messageType)) {
			Intent intent = new Intent(getApplicationContext(), OnlineConsultationDetailActivity.class);
			intent.putExtra("id", itemId);
			intent.putExtra("userSeq", Integer.parseInt(userSeq));
			startActivity(intent);
		} else if ("4".equals(messageType)) {
			Intent intent = new Intent(getApplicationContext(), OnlineExpertDetailActivity.class);
			intent.putExtra("isNotification", true);
			OnlineExpertHistoryRecord record = new OnlineExpertHistoryRecord();
			record.id = itemId;
			intent.putExtra("record", record);
			intent.putExtra("userSeq", userSeq);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,MessageDetailActivity.class);
			intent.putExtra("HMessage", JSON.toJSONString(msg));
			startActivity(intent);
		}
		finish();
	}
}
