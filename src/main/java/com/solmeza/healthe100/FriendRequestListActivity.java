/*
 * Lists the stored friend-request messages of the logged-in user. setupView reads them from
 * MessageTable, sorts them in HMessage's natural order, binds them through FriendListAdapter and
 * sets result 102 right away. requestFriendMessageList posts USER_FRIEND_MESSAGE, and its CallBack
 * parses the reply into messageList, which the list does not display.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FriendListAdapter;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.MessageFriendListParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class FriendRequestListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ListView listView;
	/**
	 * Replaced in setupView by the list read from the database; the adapter holds that new list,
	 * not this initial empty one.
	 */
	List<HMessage> datalist= new ArrayList<HMessage>();
	FriendListAdapter adapter;
	/**
	 * Assigned only in CallBack.onSuccess, so it stays null until a reply has been parsed.
	 */
	List<MessageFriendListParser.MessageObject> messageList;
	private static final String TAG = "FriendRequestListActivity"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_friendrequest_list);
		setupRootLayout();
	}
	

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}
	/**
	 * Builds 20 sample messages stamped with the current time, with subjects numbered 0 to 19 and
	 * state 2.
	 */
	List<HMessage> getTestList(){
		List<HMessage> list = new ArrayList<HMessage>();
		for(int i=0;i<20;i++){
			HMessage msg = new HMessage();
			String time = DateTimeFormatter.formatAsSqlDateTime(System
					.currentTimeMillis());
			msg.setTime(time);
			msg.setBody("你好 ");
			msg.setSubject("消息"+i);
			msg.setState((byte)2);
			list.add(msg);
		}
		return list;
		
	}
	private void setupView() {
		// 获取 要查看的好友消息数据，并适配到列表的消息当中
		HEApplication app = HEApplication.getInstance();
		datalist = MessageTable.getInstance().readHMessageFriendList(
				app.getLoginUserInfoPid());
		// Collections.sort requires HMessage to be Comparable; the displayed order is whatever its
		// compareTo defines.
		Collections.sort(datalist);
		adapter= new FriendListAdapter(this,datalist);
		listView=(ListView)findViewById(R.id.listViewfriend);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// 自定义的方法：高度计算
		Utils.setListViewHeightBasedOnChildren(listView);
		
		// Set before any user action, so this activity returns 102 however it is closed, since
		// nothing shown here sets another result.
		setResult(102);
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
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Item taps are only logged; no request screen is opened from here.
		Log.e(TAG, "onItemClick");
		
	}
	
	// 请求后台好友消息列表
	
	public class UserFriendMessageModel{
		public String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}
	
	public void requestFriendMessageList() {
		UserFriendMessageModel model = new UserFriendMessageModel();
		String userId = HEApplication.getInstance().getLoginRegistUserInfo()
				.getId();
		model.setUserId(userId);
		Gson json = new Gson();
		String temp = json.toJson(model, UserFriendMessageModel.class);
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_MESSAGE");
		param.putInfo(temp);
		Log.e(TAG, "String="+temp);
		String url = "http://203.0.113.10:29203/api/mCloud?";
		AToolHttp http = new AToolHttp();
		http.post(url, param, new CallBack());
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				Log.e("XXX", URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			MessageFriendListParser parser = new MessageFriendListParser();
			// The parser's return value is cast to a list of MessageObject; parser.status is then
			// read from parsing the same response text.
			messageList = (List<MessageFriendListParser.MessageObject>) parser.parser(t);
			
			parser.parser(t);
			if(parser.status==BaseParser.SUCCESS_CODE){
				
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the request code, not the result code. Any screen started with request code
		// 101 closes this list when it returns.
		switch (requestCode) {
		case 101://加载某个好友申请完毕
			this.finish();
			break;

		default:
			break;
		}
	}
}
