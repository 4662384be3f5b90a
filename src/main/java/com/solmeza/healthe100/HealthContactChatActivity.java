/*
 * Shows one chat conversation, one-to-one or group, by keeping a locally stored transcript and
 * polling the server for newer messages. initData loads the stored transcript for the session key
 * into localChatList, and the adapter holds that same list. Each onResume starts a polling chain:
 * SyncNet2Local posts a history request from lastStoreTime, and CallBack appends new items, saves
 * the whole list and reschedules itself through the handler every two seconds while the screen is
 * shown. Sending posts the text and clears the input on success; the message shows only when a
 * later poll returns it. Group screens can open the member list, and a popup menu can add or
 * remove members and leave or delete the group.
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

public class HealthContactChatActivity extends X100BaseActivity implements OnClickListener {

	private static final String TAG = "HealthContactChatActivity";

	private ListView chatLV;
	private EditText contentET;
	private TextView sendTV;

	/**
	 * Raw stored transcript JSON, filled only when a local record already exists for chatOnlyId.
	 */
	private String chatContents = "";

	private HealthContactAdapter adapter;
	/**
	 * Send time of the newest known message, sent as sendTime in every history query. It is empty
	 * when nothing is stored and moves to the last item of each non-empty reply.
	 */
	private String lastStoreTime;

	private String contactId;
	private String userId;
	/**
	 * 1 and 2 are one-to-one chats, sent with receive type "1" and "2"; 3 is a group chat, where
	 * contactId is the group id. It picks the title, the request body and the send service.
	 */
	private int type;
	private boolean isGroup;
	private String fromTag = "";

	/**
	 * Local storage key, built in initData as "hc_" + userId + "_" + contactId.
	 */
	private String chatOnlyId;

	private List<ToChatObject> remoteList;
	/**
	 * This exact instance is handed to the adapter, so addAll plus notifyDataSetChanged refreshes
	 * the list. Reassigning it after initData would leave the adapter on the old list.
	 */
	private List<ToChatObject> localChatList;
	/**
	 * Record written to LocalHCChatTable as Gson JSON: session id, message list and last send
	 * time.
	 */
	private LocalHCChatMod tempHCChatData = new LocalHCChatMod();

	private HealthContactParser parser = new HealthContactParser();
	private HealthContactChatLocalParser localParser = new HealthContactChatLocalParser();

	/**
	 * True from onResume until onPause, onStop or onDestroy; sync callbacks reschedule the next
	 * poll only while it is true.
	 */
	private boolean isShow = true;

	private Button backButton;
	private TextView titleTV;
	private ImageView exitGroup;

	/**
	 * When true, the members/more icon is hidden and gets no click listener.
	 */
	private boolean isNotification;
	/**
	 * True when the intent's userId equals the logged-in user's id. It decides which menu items
	 * show and whether leaving a group deletes it.
	 */
	private boolean isMaster;
	private String memberIds;
	private RelativeLayout titleLayout;

	private PopupWindow menuHomePopupWindow;
	private String title;
	private int groupCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_health_contact);
		// These extras are read before initView and initData because the icon visibility and the
		// group title depend on them.
		groupCount = getIntent().getIntExtra("groupCount", 0);
		isNotification = getIntent().getBooleanExtra("isNotification", false);
		title = getIntent().getStringExtra("title");
		initView();
		initData();
	}

	/**
	 * Binds the title bar, list, input and send button. The icon is clickable only when the screen
	 * was not opened from a notification.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.Relativelayout01);
		backButton = (Button) findViewById(R.id.ImageView01);
		exitGroup = (ImageView) findViewById(R.id.ImageView02);
		titleTV = (TextView) findViewById(R.id.TextView01);
		chatLV = (ListView) findViewById(R.id.lv_health_contact);
		contentET = (EditText) findViewById(R.id.et_health_contact);
		sendTV = (TextView) findViewById(R.id.tv_health_contact_send);
		if (isNotification) {
			exitGroup.setVisibility(View.GONE);
		} else {
			exitGroup.setOnClickListener(this);
		}
		backButton.setOnClickListener(this);
		sendTV.setOnClickListener(this);
	}

	/**
	 * When true, initData scrolls to the last message once and then clears it; both send callbacks
	 * set it back to true.
	 */
	private boolean flag = true;

	private void initData() {
		// Makes the first sync show a loading dialog and a toast on failure; later polls stay
		// silent.
		isFirst = true;
		helper = new ProgressDialogHelper(this);
		type = getIntent().getIntExtra("type", 0);
		userId = getIntent().getStringExtra("userId");
		isMaster = userId.equals(HEApplication.getInstance().getLoginRegistUserInfo().id);
		contactId = getIntent().getStringExtra("contactId");

		isGroup = getIntent().getBooleanExtra("isGroup", false);
		fromTag = getIntent().getStringExtra("flag");
		memberIds = getIntent().getStringExtra("groupMemberId");
		Log.e(TAG, "groupMemberId:" + memberIds);

		// For example, userId "7" and contactId "12" give the key "hc_7_12".
		chatOnlyId = "hc_" + userId + "_" + contactId;
		remoteList = new ArrayList<ToChatObject>();
		localChatList = new ArrayList<ToChatObject>();
		Log.e(TAG, type + "会话过程 存储id:" + chatOnlyId + "  fromTag:" + fromTag + "  isGroup:" + isGroup);
		if (isGroup) {
			exitGroup.setBackgroundResource(R.drawable.group_members);
		} else {
			exitGroup.setBackgroundResource(R.drawable.doctor_intro_more);
		}
		if (isNotification) {
			exitGroup.setVisibility(View.GONE);
		}
		// Only type 3 leaves the icon visible. Each case also sets shared GlobalConstant values
		// that other screens read.
		switch (type) {
		case 1:
			titleTV.setText("说点什么");
			exitGroup.setVisibility(View.GONE);
			GlobalConstant.CHAT_OBJECT_TYPE = 0;
			break;
		case 2:
			titleTV.setText("说点什么");
			exitGroup.setVisibility(View.GONE);
			GlobalConstant.CHAT_OBJECT_TYPE = 2;
			break;
		// 交流群聊天
		case 3:
			// The generic group title is used only when title has no text and the count is 0. For
			// example, title "Run" with groupCount 5 shows "Run(5人)".
			if (!StringHelper.isText(title) && (getIntent().getIntExtra("groupCount", 0) == 0)) {
				titleTV.setText("交流群");
			} else {
				titleTV.setText(title + "(" + getIntent().getIntExtra("groupCount", 0) + "人)");
			}
			exitGroup.setVisibility(View.VISIBLE);
			GlobalConstant.GROUP_CLICKED_INDEX = 3;
			GlobalConstant.CHAT_OBJECT_TYPE = 0;
			break;
		default:
			break;
		}

		// An existing record is parsed and its last message's send time becomes the resume point.
		// Otherwise an empty record is written, so the key exists before CallBack calls update on
		// it.
		boolean isExist = LocalHCChatTable.getInstance().isExistByDataId(chatOnlyId);
		if (isExist) {
			chatContents = LocalHCChatTable.getInstance().readLocalByDataId(chatOnlyId);
			Log.e(TAG, "本地存储之会话内容:" + chatContents);
			localChatList = localParser.parser(chatContents);
			if (localChatList.size() > 0) {
				lastStoreTime = localChatList.get(localChatList.size() - 1).getSendTime();
			} else {
				lastStoreTime = "";
			}
		} else {
			tempHCChatData.setChatSessionId(chatOnlyId);
			tempHCChatData.setToChatLists(localChatList);
			tempHCChatData.setSessionLastTime("");

			Gson gson = new Gson();
			String localData = gson.toJson(tempHCChatData, LocalHCChatMod.class);
			Log.e(TAG, "初始化存储 聊天数据 gson格式化后:" + localData);
			LocalHCChatTable.getInstance().save(chatOnlyId, localData);
		}

		// The adapter gets the logged-in user's id and shares localChatList with this activity.
		adapter = new HealthContactAdapter(localChatList, HEApplication.getInstance().getLoginRegistUserInfo().getId());
		chatLV.setAdapter(adapter);
		if (flag) {
			if (localChatList.size() > 0) {
				chatLV.setSelection(localChatList.size() - 1);
			}
			flag = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// Every resume starts a sync. The isSyncing guard stops a second chain when a request is
		// already in flight.
		SyncNet2Local();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Sends one history request. isSyncing stays true until CallBack clears it, so calls made
	 * while a request is outstanding do nothing.
	 */
	private void SyncNet2Local() {
		if (isSyncing) {
			return;
		}
		isSyncing = true;
		if (isFirst) {
			helper.showLoading("正在加载数据，请稍后...");
		}
		Contact model = new Contact();
		model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().getId());
		// The group chat sends contactId as groupId with an empty familyId; one-to-one chats do
		// the reverse.
		if (type != 3) {
			model.setFamilyId(contactId);
			model.setGroupId("");
		} else {
			model.setFamilyId("");
			model.setGroupId(contactId);
		}
		model.setSendTime(lastStoreTime);
		Gson gson = new Gson();
		String json = gson.toJson(model, Contact.class);
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_CHATHISTORY");
		param.putInfo(json);
		Log.e(TAG, "健康互联 聊天记录查询:" + json);
		Log.e(TAG, "健康互联 聊天记录查询编码后:" + Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
		// CallBack clears isSyncing and schedules the next poll on success and on failure alike.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
		// Removing pending message 100 stops the two-second loop. A request already in flight
		// still completes, but it will not reschedule because isShow is now false.
		handler.removeMessages(100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageView01:
			finish();
			break;
		case R.id.ImageView02:
			// Groups open the members screen with request 888, handled in onActivityResult;
			// one-to-one chats open the record screen with no result.
			if (isGroup) {
				Intent intent = new Intent(HealthContactChatActivity.this, HealthChatMembersActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("groupId", contactId);
				intent.putExtra("isMaster", isMaster);
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 888);
			} else {
				Intent intent = new Intent(this, HealthContactChatRecordActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("contactId", contactId);
				intent.putExtra("isGroup", isGroup);
				startActivity(intent);
			}
			break;
		case R.id.tv_health_contact_send:
			// The text is trimmed before the emptiness check and before it is sent.
			String context = contentET.getText().toString().trim();

			if (!StringHelper.isText(context)) {
				Utils.Toast(getApplicationContext(), "聊天内容不能为空");
				return;
			}
			// This dialog is dismissed by FriendCallBack or GroupCallBack, on success or failure.
			helper.showLoading("正在上传聊天内容，请稍后...");
			sendContext2Net(context);
			break;
		}
	}

	/**
	 * Posts the typed text. It does not add it to localChatList; the next poll returns it from the
	 * server.
	 */
	private void sendContext2Net(String context) {
		if (type == 3) {
			Group model = new Group();
			model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
			model.setGroupId(contactId);
			model.setContext(context);
			Gson gson = new Gson();
			String json = gson.toJson(model, Group.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_GROUPSEND");
			param.putInfo(json);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new GroupCallBack());
		} else {
			Friend model = new Friend();
			model.setSendId(userId);
			// The send type is always "1". The receive type is "1" for type 1 and "2" for any
			// other non-group type.
			model.setSendType("1");
			if (type == 1) {
				model.setReceiveType("1");
			} else {
				model.setReceiveType("2");
			}
			model.setReceiveId(contactId);
			model.setContext(context);
			Gson gson = new Gson();
			String json = gson.toJson(model, Friend.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_SEND");
			param.putInfo(json);
			Log.e(TAG, "健康互联 发送内容:" + json);
			Log.e(TAG, "健康互联 发送内容编码后:" + Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new FriendCallBack());
			// The timestamp is only logged and is not sent.
			String tempMeasurTime = DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis());
			Log.e(TAG, "发送聊天内容时间:" + tempMeasurTime);

		}
	}

	private ProgressDialogHelper helper;

	/**
	 * Handles each history reply, merges it into the stored transcript and keeps the polling loop
	 * going.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// Cleared first so the poll scheduled below can start a new request.
			isSyncing = false;

			try {
				Log.e(TAG, "由网络请求获取到的 聊天记录" + "arg0:" + URLDecoder.decode(arg0, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
			}

			// Items are used only when the parser reports SUCCESS_CODE; any other status leaves
			// the list and storage untouched.
			remoteList = parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Example: with 10 stored messages and a reply of 2, the list grows to 12, the
				// view scrolls to index 11, lastStoreTime takes the second reply item's send time,
				// and the full 12-item record replaces the stored one.
				if (remoteList.size() > 0) {
					Log.e(TAG, "数据不为空 予以存储...remoteList:" + remoteList.size());
					lastStoreTime = remoteList.get(remoteList.size() - 1).getSendTime();
					Log.e(TAG, "修改系统时间采用:" + lastStoreTime);
					tempHCChatData.setSessionLastTime(lastStoreTime);
					tempHCChatData.setChatSessionId(chatOnlyId);
					localChatList.addAll(remoteList);
					tempHCChatData.setToChatLists(localChatList);

					adapter.notifyDataSetChanged();
					if (localChatList.size() > 0) {
						chatLV.setSelection(localChatList.size() - 1);
					}

					Gson gson = new Gson();
					String localData = gson.toJson(tempHCChatData, LocalHCChatMod.class);
					Log.e(TAG, "健康互联 会话内容全部 gson格式化后:" + localData);
					LocalHCChatTable.getInstance().update(chatOnlyId, localData);
				} else {
					Log.e(TAG, "数据为空  不予存储...");
				}
				// Unless the screen was opened with flag "otherPersonInfo", a successful sync sets
				// HEALTH_CHAT_FLAG and deletes pending push rows for the current user and this
				// contact.
				if (!("otherPersonInfo".equals(fromTag))) {
					GlobalConstant.HEALTH_CHAT_FLAG = true;
					String currentUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
					int deleteRes = LocalHCJpushChatTable.getInstance().delete(currentUserId, contactId);
					Log.e(TAG, deleteRes + "删除 接收userId:" + currentUserId + "  发送者id:" + contactId);
				}
			}
			// The next poll is scheduled whatever the status was, so a failed parse still retries
			// after two seconds.
			if (isShow) {
				Message msg = handler.obtainMessage(100);
				handler.sendMessageDelayed(msg, 2000);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			isSyncing = false;
			// Only the first failure shows a toast. Later failures are silent while polling goes
			// on.
			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
				Utils.Toast(HealthContactChatActivity.this, "网络连接不可用，请检查网络设置");
			}
			if (isShow) {
				handler.sendMessageDelayed(handler.obtainMessage(100), 2000);
			}
		}
	}

	/**
	 * Message 100 triggers the next sync. The handler is created with the activity, so syncs start
	 * on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SyncNet2Local();
		}
	};

	/**
	 * Gson body for the history query. Field names become the JSON keys, so renaming a field
	 * changes the request.
	 */
	private class Contact {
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
	 * Gson body for a one-to-one send; field names are the JSON keys.
	 */
	private class Friend {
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
	 * Handles the one-to-one send reply. On SUCCESS_CODE it clears the input and hides the
	 * keyboard; on other statuses it keeps the text and shows a toast.
	 */
	private class FriendCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String It) {
			super.onSuccess(It);
			Log.e(TAG, "本地数据 解析成功:error" + Uri.decode(It));
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(It);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				contentET.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

				flag = true;
			} else {
				Utils.Toast(getApplicationContext(), "上传聊天内容失败，请检查网络设置");
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Log.e(TAG, "本地数据 解析失败:error" + Uri.decode(strMsg));
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
		}
	}

	/**
	 * Gson body for a group send; field names are the JSON keys.
	 */
	private class Group {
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
	 * Handles the group send reply, the same way FriendCallBack does.
	 */
	private class GroupCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String It) {
			super.onSuccess(It);
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(It);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				contentET.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				flag = true;
			} else {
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
	 * True from initData until the first sync reply or failure; it controls the loading dialog and
	 * the first-failure toast.
	 */
	private boolean isFirst;
	/**
	 * Set before each history request and cleared in both CallBack paths. This allows only one
	 * request in flight at a time.
	 */
	private boolean isSyncing;

	// 显示菜单列表
	private void showMenu() {
		// Builds the group popup menu and measures it so its width can be used in placing it.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.menu_group_chat, null, true);
		menuView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView addFriend = (TextView) menuView.findViewById(R.id.TextView01);
		TextView addDivider = (TextView) menuView.findViewById(R.id.TextView02);
		TextView delFriend = (TextView) menuView.findViewById(R.id.TextView03);
		TextView delDivider = (TextView) menuView.findViewById(R.id.TextView04);
		TextView exitGroup = (TextView) menuView.findViewById(R.id.TextView05);

		// Only the group master sees the add and remove items and their dividers; everyone sees
		// the exit item.
		if (isMaster) {
			addFriend.setVisibility(View.VISIBLE);
			addDivider.setVisibility(View.VISIBLE);
			delFriend.setVisibility(View.VISIBLE);
			delDivider.setVisibility(View.VISIBLE);
		} else {
			addFriend.setVisibility(View.GONE);
			addDivider.setVisibility(View.GONE);
			delFriend.setVisibility(View.GONE);
			delDivider.setVisibility(View.GONE);
		}

		// Add and remove open their screens with requests 101 and 102. onActivityResult ignores
		// these codes, so the menu does not react to their results.
		addFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HealthContactChatActivity.this, HealthAddFriendActivity.class);
				intent.putExtra("groupId", contactId);
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 101);
				if (menuHomePopupWindow != null) {
					menuHomePopupWindow.dismiss();
				}
			}
		});

		delFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HealthContactChatActivity.this, HealthDelFriendActivity.class);
				intent.putExtra("groupId", contactId);
				intent.putExtra("memberIds", memberIds);
				startActivityForResult(intent, 102);
				if (menuHomePopupWindow != null) {
					menuHomePopupWindow.dismiss();
				}
			}
		});

		// The master deletes the group through USER_FRIEND_GROUPMANAGER with type "4". Others
		// leave through USER_FRIEND_QUIT using the logged-in id. The boolean tells the callback
		// which message to show.
		exitGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (menuHomePopupWindow != null) {
					menuHomePopupWindow.dismiss();
				}
				helper.showLoading("正在退出交流群，请稍后...");
				if (isMaster) {
					ExitGroup model = new ExitGroup();
					model.setUserId(userId);
					model.setGroupId(contactId);
					model.setType("4");
					Gson gson = new Gson();
					String json = gson.toJson(model, ExitGroup.class);
					BaseParam param = new BaseParam();
					param.putService("USER_FRIEND_GROUPMANAGER");
					param.putInfo(json);
					Log.e(TAG, "删除交流群:" + json);
					new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack(true));

				} else {
					ExitGroup model = new ExitGroup();
					model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
					model.setGroupId(contactId);
					Gson gson = new Gson();
					String json = gson.toJson(model, ExitGroup.class);
					BaseParam param = new BaseParam();
					param.putService("USER_FRIEND_QUIT");
					param.putInfo(json);
					Log.e(TAG, "退出交流群:" + json);
					new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack(false));
				}
			}
		});

		// 设置宽度
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The popup is created focusable, so it takes key events while shown.
		menuHomePopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 这里为了避免弹出菜单后，按返回键无法关闭菜单的问题
		ColorDrawable cd = new ColorDrawable(0x0000);
		menuHomePopupWindow.setBackgroundDrawable(cd);

		int[] location = new int[2];
		menuView.getLocationOnScreen(location);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int contentTop = getWindow().findViewById(android.R.id.content).getTop() - statusBarHeight;
		WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int MENU_HEIGHT = (mWindowManager.getDefaultDisplay().getWidth());
		int MENU_WIDTH = (mWindowManager.getDefaultDisplay().getHeight());

		// Right-aligned 25 px inside the title bar's measured width and placed 48 px below its
		// measured height.
		menuHomePopupWindow.showAtLocation(titleLayout, Gravity.NO_GRAVITY,
				titleLayout.getMeasuredWidth() - menuView.getMeasuredWidth() - 25, (titleLayout.getMeasuredHeight() + 48));
		menuHomePopupWindow.setTouchable(true);
		menuHomePopupWindow.setFocusable(true);
		menuHomePopupWindow.setOutsideTouchable(true);

		// A touch outside the popup dismisses it and is consumed; other touches pass through.
		menuHomePopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// 点击菜单外部时关闭菜单
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// 隐藏菜单
					menuHomePopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the members screen (888) are handled. 103 closes this chat; 101 and
		// 102 first store the returned tempMemberId in MEMBER_IDS, then close it.
		switch (requestCode) {
		case 888:
			if (resultCode == 103) {
				finish();
			}
			else if(resultCode == 102)
			{
				String tempMemberId = data.getStringExtra("tempMemberId");
				GlobalConstant.MEMBER_IDS = tempMemberId;
				finish();
			}
			else if(resultCode == 101)
			{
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
	 * Gson body for leaving or deleting a group; type is set only for deletion.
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
	 * belong true means the master is deleting the group, and false means a member is leaving;
	 * only the messages differ.
	 */
	private class ExitGroupCallBack extends AjaxCallBack<String> {

		public ExitGroupCallBack(boolean belong) {
			this.belong = belong;
		}

		private boolean belong;

		@Override
		public void onSuccess(String It) {
			super.onSuccess(It);
			String tempTip = "退出交流群";
			if (belong) {
				tempTip = "删除交流群";
			}
			try {
				Log.e(TAG, tempTip + URLDecoder.decode(It, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(It);
			// On success, contactId goes into DELETE_GROUP_ID for other screens to read.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), tempTip + "成功");
				GlobalConstant.DELETE_GROUP_ID = contactId;
				Log.e(TAG, "成功交流群:" + contactId);
			} else {
				Utils.Toast(getApplicationContext(), tempTip + "失败");
			}
			// The screen closes after any reply, whether it succeeded or not; a network failure in
			// onFailure keeps it open.
			finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			String tempTip = "退出交流群失败";
			if (belong) {
				tempTip = "删除交流群失败";
			}
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), tempTip + "，请检查网络设置");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also stops rescheduling from any sync reply that arrives after destruction.
		isShow = false;
	}
}
