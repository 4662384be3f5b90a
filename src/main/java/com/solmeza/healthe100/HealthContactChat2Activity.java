/*
 * Shows one chat conversation between the signed-in user and a contact or group, keeps its history
 * in a local table, and polls the server for newer messages. initData loads the cached history
 * keyed by the session id, or seeds an empty record for it. onResume starts SyncNet2Local, whose
 * CallBack appends new messages, rewrites the cached record and, while the screen is visible,
 * queues the next sync two seconds later through the handler. Sending posts a Friend or Group JSON
 * body chosen by type, and a group menu can quit or delete the group. lastStoreTime, the send time
 * of the newest stored message, links the cache to each query.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.HealthContactAdapter;
import com.solmeza.healthe100.db.LocalHCChatTable;
import com.solmeza.healthe100.db.LocalHCJpushChatTable;
import com.solmeza.healthe100.mod.LocalHCChatMod;
import com.solmeza.healthe100.mod.ToChatObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.HealthContactChatLocalParser;
import com.solmeza.healthe100.parser.HealthContactParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * All callbacks are inner classes that read and write this activity's fields directly, so the chat
 * state below is shared between the UI thread code and the HTTP reply handlers.
 */
public class HealthContactChat2Activity extends X100BaseActivity implements OnClickListener {

	private static final String TAG = "HealthContactChatActivity";
	
	private RelativeLayout titleLayout; //标题栏布局
	private Button backButton;
	private ImageView exitGroup;
	private TextView titleTV;
	private ListView chatLV;
	private EditText contentET;
	private TextView sendTV;
	private String chatContents = ""; //聊天内容
	
	/**
	 * True between onResume and onPause; both sync callbacks check it before queuing the next
	 * poll, so clearing it ends the polling loop once the request in flight returns.
	 */
	private boolean isShow = true;
	/**
	 * The same list instance is handed to the adapter in initData and serialized into the local
	 * record, so new messages must be appended to it in place; assigning a new list here would
	 * leave the adapter showing the old one.
	 */
	private List<ToChatObject> localChatList;
	/**
	 * Holds only the batch returned by the latest sync, not the whole history.
	 */
	private List<ToChatObject> remoteList;
	
	private HealthContactAdapter adapter; 
	
	/**
	 * Value 3 routes both the history query and sending through the group fields and services; any
	 * other value is treated as a one-to-one chat.
	 */
	private int type = 0;
	private int groupCount = 0;
	private String userId;
	private String contactId;
	private String title;
	
	private boolean isGroup = false;
	
	/**
	 * Stays null when no cached record existed until a sync returns messages, and Gson leaves null
	 * fields out of the JSON by default, so the first query then carries no sendTime at all; an
	 * empty cached record gives "" instead.
	 */
	private String lastStoreTime; //最后一次存储的时间
	/*本地聊天对象的初始化*/
	private LocalHCChatMod tempHCChatData = new LocalHCChatMod();
	/**
	 * The parser keeps the status of its last parse, which CallBack reads right after calling
	 * parser(arg0).
	 */
	private HealthContactParser parser = new HealthContactParser();
	private HealthContactChatLocalParser localParser = new HealthContactChatLocalParser();
	/**
	 * Built as "hc_" + userId + "_" + contactId, so userId "7" with contactId "42" gives
	 * "hc_7_42"; every read and write of the local table uses this key.
	 */
	private String chatOnlyId; //当前会话的唯一ID
	/**
	 * True when the userId extra equals the signed-in user's id; it decides which menu items
	 * appear and whether leaving deletes the group or only quits it.
	 */
	private boolean isMaster;
	private PopupWindow menuHomePopupWindow;
	/**
	 * When it equals "otherPersonInfo", CallBack skips setting the chat flag and clearing pushed
	 * messages.
	 */
	private String fromTag = ""; //标记是由哪里跳转过来的
	/**
	 * Passed through unchanged to the member, add and delete screens.
	 */
	private String memberIds;
	private boolean isNotification = false;
	/**
	 * Extras are read both here and in initData, and initView must run before initData because
	 * initData writes into titleTV and chatLV.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_health_contact);
		groupCount = getIntent().getIntExtra("groupCount", 0);
		isNotification = getIntent().getBooleanExtra("isNotification", false);
		title = getIntent().getStringExtra("title");
		
		initView();
		initData();
	}
	private void initView() {
		
		titleLayout = (RelativeLayout) findViewById(R.id.Relativelayout01);
		backButton = (Button) findViewById(R.id.ImageView01);
		exitGroup = (ImageView) findViewById(R.id.ImageView02);
		titleTV = (TextView) findViewById(R.id.TextView01);
		chatLV = (ListView) findViewById(R.id.lv_health_contact);
		contentET = (EditText) findViewById(R.id.et_health_contact);
		sendTV = (TextView) findViewById(R.id.tv_health_contact_send);
		exitGroup.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		sendTV.setOnClickListener(this);
	}
	private void initData() {

		// Makes the first sync show the loading dialog and the first failure show a toast; later
		// polls do neither.
		isFirst = true;
		helper = new ProgressDialogHelper(this);
		type = getIntent().getIntExtra("type",0);
		userId = getIntent().getStringExtra("userId");
		isMaster = userId.equals(HEApplication.getInstance().getLoginRegistUserInfo().id) ? true : false;
		contactId = getIntent().getStringExtra("contactId");
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		fromTag = getIntent().getStringExtra("flag");
		memberIds = getIntent().getStringExtra("groupMemberId");
		Log.e(TAG, "groupMemberId:"+memberIds);
		chatOnlyId = "hc_" + userId + "_" + contactId;
		remoteList = new ArrayList<ToChatObject>();
		localChatList = new ArrayList<ToChatObject>();
		Log.e(TAG,type+"会话过程 存储id:"+chatOnlyId+"  fromTag:"+fromTag+"  isGroup:"+isGroup);
		titleTV.setText("交流群");
		
		/*读取本地缓存*/
		boolean isExist = LocalHCChatTable.getInstance().isExistByDataId(chatOnlyId);
		// An existing record is parsed into localChatList, and the send time of its last entry
		// becomes the starting point for the next query.
		if(isExist) {
			/*存在*/
			chatContents = LocalHCChatTable.getInstance().readLocalByDataId(chatOnlyId);
			Log.e(TAG,"本地存储之会话内容:"+chatContents);
			localChatList = localParser.parser(chatContents);
			if (localChatList.size() > 0) {
				// With three cached messages this reads index 2, which relies on the list being
				// kept in send order by appending each synced batch.
				lastStoreTime = localChatList.get(localChatList.size()-1).getSendTime();
			} else {
				lastStoreTime = "";
			}
		}else{
			/*读取本地存储id 判断ok  ；存储数据集合为空 ok;*/
			tempHCChatData.setChatSessionId(chatOnlyId);
			// Seeds the table with an empty record for this id, because CallBack only ever calls
			// update and never save.
			tempHCChatData.setToChatLists(localChatList);
			tempHCChatData.setSessionLastTime("");
			Gson gson = new Gson();
			String localData = gson.toJson(tempHCChatData,LocalHCChatMod.class);
			Log.e(TAG,"初始化存储 聊天数据 gson格式化后:"+localData);
			LocalHCChatTable.getInstance().save(chatOnlyId, localData);
		}
		// The adapter also gets the signed-in user's id.
		adapter = new HealthContactAdapter(localChatList, HEApplication.getInstance().getLoginRegistUserInfo().getId());
		chatLV.setAdapter(adapter);
		// flag starts true, so opening the screen scrolls to the newest cached message once.
		if(flag) {
			if(localChatList.size() > 0){
				chatLV.setSelection(localChatList.size()-1);
			}
			flag = false;
		}
	}
	
	
	/**
	 * Every resume starts a sync; if a request is still running, the isSyncing guard makes this
	 * call a no-op.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		SyncNet2Local();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Together with helper, these fields make sure only one history request runs at a time and the
	 * loading dialog is shown and hidden once.
	 */
	private boolean isFirst;
	private boolean isSyncing;
	private ProgressDialogHelper helper;
	/*从网上同步最新数据并进行解析,解析厚ID不存在则存储,存在则判断最后一条数据的时间再判断是否更新*/
	private void SyncNet2Local() {
		
		// Keeps a resume and a queued poll from sending two overlapping queries that would both
		// append the same messages.
		if(isSyncing) {
			return;
		}
		isSyncing = true;
		if(isFirst){
			helper.showLoading("正在加载数据，请稍后...");
		}
		Contact model = new Contact();
		model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().getId());
		// Group chats send the id as groupId and other chats as familyId; the unused field is sent
		// as "" rather than left out.
		if(type!=3 ){
			model.setFamilyId(contactId);
			model.setGroupId("");
		}else {
			model.setFamilyId("");
			model.setGroupId(contactId);
		}

		model.setSendTime(lastStoreTime);
		
		Gson gson = new Gson();
		String string = gson.toJson(model, Contact.class);
		
		// The request wraps a service name and the JSON body; the reply is handled by CallBack.
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_CHATHISTORY");
		param.putInfo(string);
		Log.e(TAG,"健康互联 聊天记录查询:"+string);
		Log.e(TAG,"健康互联 聊天记录查询编码后:"+Base64.encodeToString(string.getBytes(), Base64.DEFAULT));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,	new CallBack());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
		// Removes a queued poll so none fires while paused; a request already in flight still
		// completes, but with isShow false it queues nothing.
		handler.removeMessages(100);
	}
	protected void onStop() {
		super.onStop();
		isShow = false;
	}
	
	/**
	 * Handles the title back button, the title icon and the send button.
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ImageView01:/*返回*/
			finish();
			break;
		case R.id.ImageView02:
			// Group chats open the member screen with request code 888, whose result codes
			// onActivityResult handles; other chats open the record screen with no result
			// expected.
			if(isGroup){
				Intent i = new Intent(HealthContactChat2Activity.this,HealthChatMembersActivity.class);
				i.putExtra("userId", userId);
				i.putExtra("groupId", contactId);
				i.putExtra("isMaster", isMaster);
				i.putExtra("memberIds", memberIds);
				startActivityForResult(i, 888);
			}else{
				Intent i = new Intent(HealthContactChat2Activity.this,HealthContactChatRecordActivity.class);
				i.putExtra("userId", userId);
				i.putExtra("contactId", contactId);
				i.putExtra("isGroup", isGroup);
				startActivity(i);
			}
			
			break;
			 
		case R.id.tv_health_contact_send: /*发送*/	 
			// The text is trimmed first, so input made only of spaces is checked as empty and
			// nothing is sent.
			String context = contentET.getText().toString().trim();
			if (!StringHelper.isText(context)) {
				Utils.Toast(getApplicationContext(), "聊天内容不能为空");
			} else {
				// The dialog shown here is dismissed by FriendCallBack or GroupCallBack on both
				// success and failure.
				helper.showLoading("正在上传聊天内容，请稍后...");
				sendContext2Net(context);
			}
						 
			break;
		}
	}
	
	
	/*向网上发送聊天内容*/
	private void sendContext2Net(String context) {
		// A group message is sent with the signed-in user's id, while a one-to-one message uses
		// the userId extra as sender.
		if(type == 3) {
			Group model = new Group();
			model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
			model.setGroupId(contactId);
			model.setContext(context);
			
			Gson gson = new Gson();
			String string = gson.toJson(model, Group.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_GROUPSEND"); /*健康互连*/
			param.putInfo(string);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,	new GroupCallBack());
		}else {
			Friend model = new Friend();
			model.setSendId(userId);
			model.setSendType("1"); /*1为个人*/
			// Only type 1 sends receiveType "1"; every other value outside 3, such as the default
			// 0, sends "2".
			if(type == 1){
				model.setReceiveType("1"); /*1群组；2好友*/
			}else {
				model.setReceiveType("2"); /*1群组；2好友*/
			}
			
			model.setReceiveId(contactId);
			
			model.setContext(context);
			
			Gson gson = new Gson();
			String string = gson.toJson(model, Friend.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_SEND"); /*健康互连*/
			param.putInfo(string);
			Log.e(TAG,"健康互联 发送内容:"+string);
			Log.e(TAG,"健康互联 发送内容编码后:"+Base64.encodeToString(string.getBytes(), Base64.DEFAULT));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,	new FriendCallBack());
			/*格式化时间*/
					String tempMeasurTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
					Log.e(TAG, "发送聊天内容时间:"+tempMeasurTime);
		}
		
	}
	

	
	/**
	 * JSON body for the group send service; Gson uses the field names as keys, so renaming a field
	 * changes the request.
	 */
	private class Group{
		
		private String userId;
		private String groupId;
		private String context;

		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
		
		
	}
	
	/**
	 * JSON body for the one-to-one send service; field names become the JSON keys.
	 */
	private class Friend{
		
		private String sendId;
		private String receiveId;
		private String sendType;
		private String receiveType;
		private String context;
		
		public String getSendId() {
			return sendId;
		}
		public void setSendId(String sendId) {
			this.sendId = sendId;
		}
		public String getReceiveId() {
			return receiveId;
		}
		public void setReceiveId(String receiveId) {
			this.receiveId = receiveId;
		}
		public String getSendType() {
			return sendType;
		}
		public void setSendType(String sendType) {
			this.sendType = sendType;
		}
		public String getReceiveType() {
			return receiveType;
		}
		public void setReceiveType(String receiveType) {
			this.receiveType = receiveType;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
		
		
	}
	
	/**
	 * JSON body for the history query built in SyncNet2Local; sendTime carries lastStoreTime.
	 */
	private class Contact{
		
		private String userId;
		private String familyId;
		private String groupId;
		private String sendTime;

		
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		public String getFamilyId() {
			return familyId;
		}
		public void setFamilyId(String familyId) {
			this.familyId = familyId;
		}
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		public String getSendTime() {
			return sendTime;
		}
		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}
		
		
	}
	
	/**
	 * A successful send only clears the input, hides the keyboard and sets flag; the message is
	 * not added locally and appears only when a later poll returns it.
	 */
	private class FriendCallBack extends AjaxCallBack<String>{
		
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			
			Log.e(TAG,"本地数据 解析成功:error"+Uri.decode(arg0));
			helper.dismissDialog();
			// An empty anonymous subclass is enough here because only the parsed status is read.
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) { /*成功*/
				contentET.setText("");
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				 flag = true;
			}else {
				Utils.Toast(getApplicationContext(), "上传聊天内容失败，请检查网络设置");
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Log.e(TAG,"本地数据 解析失败:error"+Uri.decode(strMsg));
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
		}
	}
	
	/**
	 * Same handling as FriendCallBack without logging the reply.
	 */
	private class GroupCallBack extends AjaxCallBack<String> {
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) { /*成功*/
				contentET.setText("");
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				 flag = true;
			}else {
				Utils.Toast(getApplicationContext(), "上传聊天内容失败，请检查网络设置");
			}
		}
		

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
		}
	}
	
	/**
	 * Shared body for deleting and quitting a group; type is set only when deleting, so Gson
	 * leaves it out of a quit request.
	 */
	private class ExitGroup {
		private String userId;
		private String groupId;
		private String type;

		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	/**
	 * belong picks the wording and only changes the messages shown; the activity finishes after
	 * any reply that reaches onSuccess, even an unsuccessful status, but stays open on a network
	 * failure.
	 */
	private class ExitGroupCallBack extends AjaxCallBack<String> {

		private boolean belong; //true为群主

		public ExitGroupCallBack(boolean belong) {
			this.belong = belong;
		}
		
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			String tempTip = "退出交流群";
			if(belong) {
				tempTip = "删除交流群";
			}
			try {
				Log.e(TAG, tempTip+URLDecoder.decode(arg0, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			helper.dismissDialog();
			
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), tempTip+"成功");
				// Records which group was removed in a global field that other screens can read.
				GlobalConstant.DELETE_GROUP_ID = contactId;
				Log.e(TAG, "成功交流群:"+contactId);
			}else {
				Utils.Toast(getApplicationContext(), tempTip +"失败");
			}
			finish();
		}


		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			String tempTip = "退出交流群失败";
			if(belong) {
				tempTip = "删除交流群失败";
			}
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), tempTip +"，请检查网络设置");
		}
	}
	
	/*显示更多弹出窗口*/
	private void showMenu() {
		
		/*创建一个PopupWindow对象*/
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds the group menu popup each time it is shown.
		View menuView = mLayoutInflater.inflate(R.layout.menu_group_chat, null,true);	
		menuView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView addFriend = (TextView)menuView.findViewById(R.id.TextView01);	
		TextView addDivider = (TextView)menuView.findViewById(R.id.TextView02);
		TextView delFriend = (TextView)menuView.findViewById(R.id.TextView03);
		TextView delDivider = (TextView)menuView.findViewById(R.id.TextView04);
		TextView exitGroup = (TextView)menuView.findViewById(R.id.TextView05);
		// Adding and removing members, with their dividers, are shown only to the group owner.
		if(isMaster) {
			addFriend.setVisibility(View.VISIBLE);
			addDivider.setVisibility(View.VISIBLE);
			delFriend.setVisibility(View.VISIBLE);
			delDivider.setVisibility(View.VISIBLE);
		}else{
			addFriend.setVisibility(View.GONE);
			addDivider.setVisibility(View.GONE);
			delFriend.setVisibility(View.GONE);
			delDivider.setVisibility(View.GONE);
		}
		addFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthContactChat2Activity.this,HealthAddFriendActivity.class);
				intent.putExtra("groupId", contactId);
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 101);/*101为添加好友标识码*/
				if(menuHomePopupWindow != null){
					menuHomePopupWindow.dismiss();
				}
			}
		});
		delFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthContactChat2Activity.this,HealthDelFriendActivity.class);
				intent.putExtra("groupId", contactId);
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 102);/*102为删除好友标识码*/
				if(menuHomePopupWindow != null){
					menuHomePopupWindow.dismiss();
				}
			}
		});
		exitGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(menuHomePopupWindow != null){
					menuHomePopupWindow.dismiss();
				}
				helper.showLoading("正在退出交流群，请稍后...");	
				// The owner deletes the group using the userId extra with type "4", while any
				// other member quits using the signed-in user's id.
				if(isMaster) {
					ExitGroup model = new ExitGroup();
					model.setUserId(userId);
					model.setGroupId(contactId);
					model.setType("4"); /*4：删除交流群*/
					
					Gson gson = new Gson();
					String string = gson.toJson(model, ExitGroup.class);
					
					BaseParam param = new BaseParam();
					param.putService("USER_FRIEND_GROUPMANAGER");
					param.putInfo(string);
					Log.e(TAG,"删除交流群:"+string);
					
					new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack(true));
				}else {
					ExitGroup model = new ExitGroup();
					model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
					model.setGroupId(contactId);
					
					Gson gson = new Gson();
					String string = gson.toJson(model, ExitGroup.class);
					
					BaseParam param = new BaseParam();
					param.putService("USER_FRIEND_QUIT");
					param.putInfo(string);
					Log.e(TAG,"退出交流群:"+string);
					
					new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack(false));
				}

			}
		});
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));		
		menuHomePopupWindow = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);	
		
		/*作为下拉列表需要点击其他地方时能消失必须设置Background属性，无特殊要求可为空*/
		ColorDrawable cd = new ColorDrawable(0x000000); 
		menuHomePopupWindow.setBackgroundDrawable(cd);
		
		/*获取当前控件的位置（x,y），下拉列表的偏移位置根据该值指定*/
		int[] location = new int[2];
		menuView.getLocationOnScreen(location);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		// 状态栏高度
		int statusBarHeight = frame.top;
		// 计算contentViewTop
		int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
		WindowManager mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight(); 
		// Places the popup near the right end under the title bar: with a title 1080 px wide and a
		// menu 300 px wide, x is 1080 - 300 - 25 = 755, and y is the title height plus 48.
		menuHomePopupWindow.showAtLocation(titleLayout, Gravity.NO_GRAVITY, titleLayout.getMeasuredWidth() - menuView.getMeasuredWidth() - 25, titleLayout.getMeasuredHeight() + 48);
		
		menuHomePopupWindow.setTouchable(true);
		menuHomePopupWindow.setFocusable(true);
		menuHomePopupWindow.setOutsideTouchable(true);
		// A touch outside the popup closes it and is consumed; returning false for other touches
		// lets them reach the menu items.
		menuHomePopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menuHomePopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});	
	} 	
	
	/**
	 * Only request code 888 is handled: result codes 101 and 102 store tempMemberId into
	 * GlobalConstant.MEMBER_IDS and finish, 103 finishes directly, and any other code such as a
	 * cancel keeps the chat open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 888:
			if(resultCode == 103) {
				finish();
			}else if(resultCode == 102) {/*添加好友返回的记过码不一样，单独处理*/
					String tempMemberId = data.getStringExtra("tempMemberId");
					GlobalConstant.MEMBER_IDS = tempMemberId;
					finish();
			}else if(resultCode == 101) {
				String tempMemberId = data.getStringExtra("tempMemberId");
				GlobalConstant.MEMBER_IDS = tempMemberId;
				finish();
			}
			break;
	
		default:
			break;
		}
	
	}
	
	/**
	 * Set true again after each successful send.
	 */
	private boolean flag = true;
	/*定时重新向网上同步最新聊天数据*/
	private Handler handler = new Handler() {
		
		// Every message triggers a sync; only what 100 is ever sent, which is also the what
		// onPause removes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SyncNet2Local();
		}
	};
	
	/**
	 * Handles each history reply, merges new messages into the list and cache, and schedules the
	 * next poll.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// Cleared first so the next queued poll can start even if later steps fail.
			isSyncing = false;
			
			try {
				Log.e(TAG,"由网络请求获取到的 聊天记录arg0:"+URLDecoder.decode(arg0, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(isFirst){
				helper.dismissDialog();
				isFirst = false;
			}
			// The parse also sets parser.status, so remoteList is read before the status is
			// checked.
			remoteList = parser.parser(arg0);
			if(parser.status == BaseParser.SUCCESS_CODE) {
				if (remoteList.size() > 0) {
					Log.e(TAG,"数据不为空 予以存储...remoteList:"+remoteList.size());
					// Advances lastStoreTime to the newest returned message, so the next query
					// sends that time, and stores the same value in the cached record.
					lastStoreTime = remoteList.get(remoteList.size()-1).getSendTime();
					Log.e(TAG,"修改系统时间采用:"+lastStoreTime);
					tempHCChatData.setSessionLastTime(lastStoreTime);
					/*1、对存储内容的初始化赋值及解析*/
					tempHCChatData.setChatSessionId(chatOnlyId);
					// The whole list is re-serialized on each non-empty sync and overwrites the
					// record, so each write grows with the history length.
					localChatList.addAll(remoteList);
					tempHCChatData.setToChatLists(localChatList);
					adapter.notifyDataSetChanged();
					if (localChatList.size() > 0) {
						chatLV.setSelection(localChatList.size()-1);
					}
					Gson gson = new Gson();
					String localData = gson.toJson(tempHCChatData,LocalHCChatMod.class);
					Log.e(TAG,"健康互联 会话内容全部 gson格式化后:"+localData);
					LocalHCChatTable.getInstance().update(chatOnlyId, localData);

				}else{
					Log.e(TAG,"数据为空  不予存储...");
				}
				// After a successful sync, unless opened from a profile page, this sets the global
				// chat flag and deletes pushed-message rows for this user and contact pair.
				if(!"otherPersonInfo".equals(fromTag)) { /*正常逻辑*/
					/*在这里判断若不是从个人主页跳转过来的才执行如下代码，用于会话界面的向会话记录界面的刷新、关于聊天内容是否无无的的标记*/
					GlobalConstant.HEALTH_CHAT_FLAG = true;				
					String currentUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
					int deleteRes = LocalHCJpushChatTable.getInstance().delete(currentUserId,contactId);
					Log.e(TAG,deleteRes+"删除 接收userId:"+currentUserId+"  发送者id:"+contactId);
				}
			}
			/*界面可见时到时间重新自动刷新*/
			if(isShow) {
				// The next poll is queued 2000 ms after each reply, so polls are spaced from
				// responses rather than at a fixed rate.
				Message msg = handler.obtainMessage(100);
				handler.sendMessageDelayed(msg, 2000); /*2秒刷新*/
			}
		}
		
		/**
		 * Only the first failure shows a message; later failures are silent, but polling continues
		 * while the screen is visible.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if(isFirst){
				helper.dismissDialog();
				isFirst = false;
				Utils.Toast(HealthContactChat2Activity.this, "网络连接不可用，请检查网络设置");
			}
			isSyncing = false;
			if(isShow) {
				handler.sendMessageDelayed(handler.obtainMessage(100), 2000);
			}
		
		}
	}
	/**
	 * Clearing isShow here stops any reply still in flight from queuing another poll.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
	}
}
