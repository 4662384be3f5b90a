/*
 * Shows the chat history between the current user and one contact or group. Every resume posts a
 * history query to the server. A successful response is written whole to a cache file named after
 * the user and contact. Then, whether the request worked or not, that file is read back, parsed
 * and handed to the adapter. So the screen always shows the cached copy, and a failed request
 * still shows the last saved history. The progress dialog opened before the request is closed in
 * both callback paths.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.HealthContactAdapter;
import com.solmeza.healthe100.mod.ToChatObject;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.HealthContactParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 聊天记录页面
 */
public class HealthContactChatRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "HealthContactChatRecordActivity";
	private ListView lv_health_contact;
	/**
	 * Starts empty so the adapter has data before the first load. loadData replaces this
	 * reference, which is why it calls adapter.setData again instead of relying on the old list.
	 */
	private List<ToChatObject> list = new ArrayList<ToChatObject>();
	private HealthContactAdapter adapter;
	private String userId;// 本人
	private String contactId;// 联系人
	private String path;
	private ProgressDialogHelper helper;
	private boolean isGroup;// 是否为群组会话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		userId = getIntent().getStringExtra("userId");
		contactId = getIntent().getStringExtra("contactId");
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		// One cache file per user/contact pair; for example userId "u1" and contactId "c2" give
		// cacheDir + "/hc_u1_c2".
		path = this.getCacheDir() + "/hc_" + userId + "_" + contactId;
		setContentView(R.layout.root_chat_record);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("聊天记录");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	private void setupView() {
		lv_health_contact = (ListView) findViewById(R.id.lv_health_contact);
		adapter = new HealthContactAdapter();
		adapter.setData(list, userId);
		lv_health_contact.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume means the history is fetched again each time the screen comes
		// back to the front.
		SyncNet2Local();
	}

	private void SyncNet2Local() {
		helper.showLoading("正在加载聊天记录，请稍后...");

		Contact model = new Contact();
		model.setUserId(userId);
		// Exactly one of familyId and groupId carries contactId. The other is set to an empty
		// string rather than left null, so Gson still writes the key; Gson leaves out null fields
		// by default.
		if (!isGroup) {// 家人会话
			model.setFamilyId(contactId);
			model.setGroupId("");
		} else {// 群组会话
			model.setFamilyId("");
			model.setGroupId(contactId);
		}
		model.setSendTime("");
		Gson gson = new Gson();
		String param = gson.toJson(model, Contact.class);

		Log.e(TAG, "健康互联 历史记录查询:" + param);
		Log.e(TAG, "健康互联 历史记录查询编码后:"
				+ Base64.encodeToString(param.getBytes(), Base64.DEFAULT));

		BaseParam baseParam = new BaseParam();

		baseParam.putService("USER_FRIEND_CHATHISTORY");
		baseParam.putInfo(param);
		// The request runs asynchronously; everything after it happens in CallBack.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBack());
	}

	/**
	 * If the cache file is missing or empty, the current list and adapter are left untouched.
	 */
	private void loadData() {
		String result = loadFromLocal(path);
		if (StringHelper.isText(result)) {
			HealthContactParser parser = new HealthContactParser();
			list = parser.parser(result);
			adapter.setData(list, userId);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lines are joined with no separator, so any line breaks in the saved response are dropped
	 * before parsing. Any exception, such as a missing file, returns null.
	 */
	private String loadFromLocal(String path) {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(path));
			StringBuilder stringBuilder = new StringBuilder();
			String res = "";
			while ((res = bufferedReader.readLine()) != null) {
				stringBuilder.append(res);
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * FileWriter replaces the whole file. A write failure is swallowed, and loadData then reads
	 * whatever the file holds.
	 */
	private void saveToLocal(String path, String content) {
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(path));
			bufferedWriter.write(content.toCharArray());
			bufferedWriter.flush();
		} catch (Exception e) {
			return;
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			try {
				// The URL-decoded text is only logged; the raw content is what gets parsed and
				// saved.
				Log.e(TAG, URLDecoder.decode(content, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			helper.dismissDialog();
			// BaseParser is instantiated through an empty anonymous subclass. Only the status it
			// sets is used here.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {// 响应成功
				// Only a successful response replaces the cache, so an error reply never
				// overwrites earlier history.
				saveToLocal(path, content);
			} else {// 失败
				Utils.Toast(HealthContactChatRecordActivity.this,
						"获取聊天记录失败，请检查网络设置");
			}
			// Called on both branches, so the list always reflects the cache after a reply.
			loadData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(HealthContactChatRecordActivity.this, "网络连接不可用，请检查网络设置");
			loadData();
		}
	}

	/**
	 * Gson serializes this with its field names as the JSON keys, so renaming a field changes the
	 * request.
	 */
	private class Contact {
		private String userId;
		private String familyId;// 私聊
		private String groupId;// 群聊
		private String sendTime;// 发送时间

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
}
