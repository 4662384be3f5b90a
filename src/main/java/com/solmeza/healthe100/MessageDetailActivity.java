/*
 * Shows one message passed in as JSON and marks it read. After filling the subject, body and time
 * views, it sets the message state to 1 and writes that state to both the message table and the
 * collection table for the logged-in user, so the message shows the same read state in either
 * list.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageCollectionTable;
import com.solmeza.healthe100.db.MessageTable;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_messag_detail);
		getActivityHelper().setActionBarTitle("详情");
		getActivityHelper().setupActionLeftButton("返回", this);
        HEApplication app =HEApplication.getInstance();
		String json = getIntent().getStringExtra("HMessage");
		HMessage msg = JSON.parseObject(json,HMessage.class);
		TextView subject = (TextView) findViewById(R.id.msg_subject);
		TextView body = (TextView) findViewById(R.id.msg_body);
		TextView time = (TextView) findViewById(R.id.msg_time);
		// Type 4 messages get a fixed online-consultation title instead of their stored subject.
		if (msg.getType() == 4) {
			subject.setText("在线咨询");
		} else {
			subject.setText(msg.getSubject());
		}
		body.setText(msg.getBody());
		time.setText(msg.getTime());
		msg.setState((byte) 1);
		MessageTable.getInstance().upadteState(msg,app.getLoginUserInfoPid());
		MessageCollectionTable.getInstance().upadteState(msg,app.getLoginUserInfoPid());
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.actionbar_left_btn){
			finish();
		}
	}

}
