/*
 * Shows one incoming friend request, passed in as HMessage JSON, and lets the user accept or
 * refuse it. setupView decodes the message into msg and fills in the name, message text and
 * avatar. It disables the buttons if the request was already answered, and immediately marks it
 * handled in both MessageTable and MessageCollectionTable. Accept and refuse post
 * USER_FRIEND_CHOOSE with type "2" or "3". On server success, the matching callback locks the
 * buttons, writes the new state to both tables and sets result 101.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageCollectionTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class FriendRequestActivity extends BaseActivity implements View.OnClickListener{
	
	TextView friend_message,friend_name;
	
	Button friend_ok_Button,friend_cancel_Button;

	private EgretImageView friendIcon;
	
	/**
	 * Decoded from the intent in setupView and then read by onClick and updated by CallBack, so
	 * setupView must run before any click is handled.
	 */
	private HMessage msg;//针对当前朋友信息 处理状态
	
	RelativeLayout RelativelayoutFriendIcon;
	private static final String TAG = "FriendRequestActivity"; 
	/**
	 * Taken from msg.friendId; used both as the target of the accept/refuse request and as the
	 * userId handed to the profile screen.
	 */
	private String toId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_friendrequest_is);
		setupRootLayout();
	}
	

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}
	
	private void setupView() {
		RelativelayoutFriendIcon=(RelativeLayout)findViewById(R.id.RelativelayoutFriendIcon);
		RelativelayoutFriendIcon.setOnClickListener(this);
		friend_cancel_Button = (Button) findViewById(R.id.friend_cancel_Button);
		friend_ok_Button = (Button) findViewById(R.id.friend_ok_Button);
		
		friend_message = (TextView) findViewById(R.id.friend_message);
		friend_name = (TextView) findViewById(R.id.friend_name);

		friend_cancel_Button.setOnClickListener(this);
		friend_ok_Button.setOnClickListener(this);
		
		friendIcon=(EgretImageView) findViewById(R.id.ImageViewFriendIcon);
		
		String json = getIntent().getStringExtra("HMessage");
		msg = JSON.parseObject(json, HMessage.class);
		Log.e(TAG, "image="+msg.getImage());
		friendIcon.setImageUrl(msg.getImage(), R.drawable.person_default, R.drawable.person_default);
		friend_message.setText(msg.getFromInfo());
		friend_name.setText(msg.getBody());
		toId= msg.friendId;
		// Agressis "2" means accepted and "3" means refused; any other value leaves both buttons
		// active.
		if(msg.getAgressis().equals("2")){
			friend_ok_Button.setEnabled(false);
			friend_cancel_Button.setEnabled(false);
			friend_ok_Button.setText("已同意");
		} else if(msg.getAgressis().equals("3")){
			friend_ok_Button.setEnabled(false);
			friend_cancel_Button.setEnabled(false);
			friend_ok_Button.setText("已拒绝");
		}
		
		// 将这个消息设为已处理后的状态
		HEApplication app = HEApplication.getInstance();
		// State 1 is written every time the screen opens, before the user answers, so merely
		// viewing a request marks it handled in both tables.
		msg.setState((byte) 1);//设为“已处理”
		// 更新消息数据库中的状态
		MessageTable
				.getInstance()
				.upadteState(
						msg,
						app.getLoginUserInfoPid());
		MessageCollectionTable.getInstance()
				.upadteState(
						msg,
						app.getLoginUserInfoPid());
		
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("好友申请");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.RelativelayoutFriendIcon://点击进入详细信息

			// The profile opens only when msg's agressis is "2". That is either the stored value
			// or the one set by a successful accept in this session.
			if(!"2".equals(msg.getAgressis())){//未确认添加为好友
				Utils.Toast("没有添加该用户为好友，不允许查看其个人中心");
				return;
			}
			Intent mIntent= new Intent(this,X100OtherPersInfoActivity.class);
			
			mIntent.putExtra("userId", toId);
			mIntent.putExtra("flag", "confirmAddFriend");
			mIntent.putExtra("userType", "1");
			mIntent.putExtra("privacyType", "4");
			this.startActivity(mIntent);
			Log.e(TAG, "FriendRequestActivity into X100OtherPersInfo userId:"+toId);
			break;
		case R.id.friend_cancel_Button://拒绝
			requestFriendMessage(toId,"3");
			break;
		case R.id.friend_ok_Button://同意
			requestFriendMessage(toId,"2");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serialized by Gson into the info payload as toId, type and userId; type carries the "2"/"3"
	 * choice.
	 */
	public class FriendMessageModel{
		public String toId;
		public String type;
		public String userId;
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}

	}
	/**
	 * Only types "2" and "3" post anything, each with its own callback. Any other type builds the
	 * payload but sends nothing.
	 */
	public void requestFriendMessage(String toId,String type) {
		FriendMessageModel model = new FriendMessageModel();
		// Taken from the logged-in registered user, so a login must exist before either button is
		// pressed.
		String userId = HEApplication.getInstance().getLoginRegistUserInfo()
				.getId();
		model.setUserId(userId);
		model.setToId(toId);model.setType(type);
		Gson json = new Gson();
		String temp = json.toJson(model, FriendMessageModel.class);
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_CHOOSE");
		param.putInfo(temp);
		Log.e(TAG, "String="+temp);
		if(type.equals("2")){
			String url = "http://203.0.113.10:29203/api/mCloud?";
			AToolHttp http = new AToolHttp();
			http.post(url, param, new CallBack());
			
		}else if(type.equals("3")){
			String url = "http://203.0.113.10:29203/api/mCloud?";
			AToolHttp http = new AToolHttp();
			http.post(url, param, new RefuseCallBack());
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				// The response is URL-decoded only for the log line; parser.parser still receives
				// the raw text.
				Log.e("XXX", URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BaseParser parser=new BaseParser(){};
			parser.parser(t);
			
			if(parser.status==BaseParser.SUCCESS_CODE){
				Toast.makeText(FriendRequestActivity.this, "同意添加好友!", Toast.LENGTH_SHORT).show();
				friend_ok_Button.setEnabled(false);
				friend_cancel_Button.setEnabled(false);
				friend_ok_Button.setText("已同意");
				// 将这个确认消息设为已处理后的状态
				HEApplication app = HEApplication.getInstance();
				msg.setState((byte) 1);//设为“已处理”
				msg.setAgressis("2");//同意
				// 更新消息数据库中的状态
				MessageTable
						.getInstance()
						.upadteState(
								msg,
								app.getLoginUserInfoPid());
				MessageCollectionTable
						.getInstance()
						.upadteState(
								msg,
								app.getLoginUserInfoPid());
				// Result code 101 is returned to whichever activity started this one when it
				// finishes.
				setResult(101);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A network failure shows the user nothing and leaves both buttons enabled, so the
			// choice can be retried.
			super.onFailure(t, errorNo, strMsg);
		}
	}
	private class RefuseCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				Log.e("XXX", URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BaseParser parser=new BaseParser(){};
			parser.parser(t);
			
			if(parser.status==BaseParser.SUCCESS_CODE){
				Toast.makeText(FriendRequestActivity.this, "拒绝添加好友!", Toast.LENGTH_SHORT).show();
				friend_ok_Button.setEnabled(false);
				friend_cancel_Button.setEnabled(false);
				friend_ok_Button.setText("已拒绝");
				// 将这个拒绝消息设为已处理后的状态
				HEApplication app = HEApplication.getInstance();
				// The refusal is saved on a fresh HMessage decoded again from the intent. msg
				// itself keeps its earlier agressis in memory, so the profile check in onClick
				// still sees the old value.
				String json = getIntent().getStringExtra("HMessage");
				HMessage smsg = JSON.parseObject(json, HMessage.class);
				smsg.setState((byte) 1);//设为“已处理”
				smsg.setAgressis("3");//拒绝
				// 更新消息数据库中的状态
				MessageTable
						.getInstance()
						.upadteState(
								smsg,
								app.getLoginUserInfoPid());
				MessageCollectionTable
						.getInstance()
						.upadteState(
								smsg,
								app.getLoginUserInfoPid());
				setResult(101);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
}
