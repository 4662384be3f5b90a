/*
 * Contact list screen. The last familyResult saved in LocalHCMainTable for this user is shown at
 * once, and every onResume asks USER_FRIEND_LIST again, saves the new reply and redraws.
 * showContacts flattens family, friends, doctors and groups into one list of text rows with a
 * parallel list of chat intents, where headings hold null. Unread counts come from the locally
 * stored chat messages plus a per-screen map fed by the unread broadcast. A click clears that
 * contact's map entry and opens the chat; a group loads its members first.
 */
package com.solmeza.healthe100;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.db.LocalHCJpushChatTable;
import com.solmeza.healthe100.db.LocalHCMainTable;
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.GroupMod;
import com.solmeza.healthe100.mod.LocalHCMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.SearchMemberParser;
import com.solmeza.healthe100.utils.GlobalConstant;

/**
 * 健康互动: the contact hub. Family members, friends, family doctors and chat groups of the
 * logged-in user (USER_FRIEND_LIST, kept in LocalHCMainTable), each with the count of its unread
 * chat messages; a click opens the chat (a group's with its members), "创建" creates a group
 * (HealthCreGroupActivity).
 */
public class HealthContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView contactLV;
	/**
	 * rows and chats are kept index for index, so a clicked position finds its chat intent;
	 * showContacts refills both together.
	 */
	private List<String> rows = new ArrayList<String>();
	private List<Intent> chats = new ArrayList<Intent>();
	private ArrayAdapter<String> adapter;
	private LocalHCMod hcMod = new LocalHCMod();
	/** unread messages that arrived while this screen is in front, by sender or group id */
	private Map<String, Integer> unread = new HashMap<String, Integer>();
	private String userId;

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Group chat messages count under the group id and all others under the sender id,
			// matching the contact id each row uses.
			String key = GlobalConstant.GROUP_CHAT.equals(intent.getStringExtra("type")) ? intent.getStringExtra("groupId")
					: intent.getStringExtra("sendId");
			Integer n = unread.get(key);
			unread.put(key, n == null ? 1 : n + 1);
			showContacts();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_contact_list);
		getActivityHelper().setActionBarTitle("健康互动");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("创建", this);
		contactLV = (ListView) findViewById(R.id.lv_contact_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		contactLV.setAdapter(adapter);
		contactLV.setOnItemClickListener(this);
		// Needs a signed-in user; this id keys both the cached contacts and the stored chat
		// messages.
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		String local = LocalHCMainTable.getInstance().readLocalByDataId(userId);
		// Without a cached result, hcMod stays empty and only the headings show until the request
		// answers.
		if (local != null && local.length() > 0) {
			hcMod = read(local);
		}
		registerReceiver(unreadReceiver, new IntentFilter(GlobalConstant.UNREAD_NUM_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached or previous contacts are drawn first, then refreshed from the server each
		// time the screen comes back.
		showContacts();
		getContacts();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate on the same activity context.
		unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}

	private void getContacts() {
		JSONObject info = new JSONObject();
		try {
			info.put("serviceNo", HomeActivity.getServiceNo(this));
			info.put("userSeq", HomeActivity.getUserSeq(this) + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_LIST");
		param.putInfo(info.toString());
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				BaseParser parser = new BaseParser() {
				};
				parser.parser(response);
				// A failed status, or a reply without familyResult, keeps the contacts already
				// shown and only shows a warning.
				if (parser.status != BaseParser.SUCCESS_CODE || parser.joObject.optJSONObject("familyResult") == null) {
					Toast.makeText(HealthContactActivity.this, "联系人加载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				String result = parser.joObject.optJSONObject("familyResult").toString();
				hcMod = read(result);
				// One cached row per user: updated when it exists, saved the first time.
				if (LocalHCMainTable.getInstance().isExistByDataId(userId)) {
					LocalHCMainTable.getInstance().update(userId, result);
				} else {
					LocalHCMainTable.getInstance().save(userId, result);
				}
				showContacts();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(HealthContactActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The contacts of a familyResult, names decoded as the other contact screens hold them. */
	private static LocalHCMod read(String familyResult) {
		// Names are run through Uri.decode, so %20 becomes a space; lists absent from the JSON
		// stay null and are skipped.
		LocalHCMod mod = new Gson().fromJson(familyResult, LocalHCMod.class);
		if (mod.getFamilyList() != null) {
			for (AppUserRegistInfo family : mod.getFamilyList()) {
				family.setUserName(Uri.decode(family.getUserName()));
			}
		}
		if (mod.getFriendList() != null) {
			for (FamilyUserFriend friend : mod.getFriendList()) {
				friend.setRealName(Uri.decode(friend.getRealName()));
			}
		}
		if (mod.getDoctorList() != null) {
			for (ServiceDoctor doctor : mod.getDoctorList()) {
				doctor.setRealName(Uri.decode(doctor.getRealName()));
			}
		}
		if (mod.getGroupList() != null) {
			for (GroupMod group : mod.getGroupList()) {
				group.setTitle(Uri.decode(group.getTitle()));
			}
		}
		return mod;
	}

	/** One row per contact under its heading; the chat it opens is kept beside it. */
	private void showContacts() {
		rows.clear();
		chats.clear();
		// The lists are published through GlobalConstant for other screens, with empty lists in
		// place of null.
		GlobalConstant.familyList = hcMod.getFamilyList() == null ? new ArrayList<AppUserRegistInfo>() : hcMod.getFamilyList();
		GlobalConstant.friendList = hcMod.getFriendList() == null ? new ArrayList<FamilyUserFriend>() : hcMod.getFriendList();
		GlobalConstant.doctorList = hcMod.getDoctorList() == null ? new ArrayList<ServiceDoctor>() : hcMod.getDoctorList();
		heading("家庭成员");
		for (AppUserRegistInfo family : GlobalConstant.familyList) {
			// The signed-in user is left out of the family section.
			if (!userId.equals(family.getId())) {
				contact(family.getUserName(), family.getId(), 1);
			}
		}
		heading("我的好友");
		for (FamilyUserFriend friend : GlobalConstant.friendList) {
			contact(friend.getRealName(), friend.getId(), 1);
		}
		heading("我的医生");
		for (ServiceDoctor doctor : GlobalConstant.doctorList) {
			contact(doctor.getRealName(), doctor.getId(), 2);
		}
		heading("交流群");
		if (hcMod.getGroupList() != null) {
			for (GroupMod group : hcMod.getGroupList()) {
				contact(group.getTitle(), group.getId(), 3);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void heading(String title) {
		rows.add(title);
		chats.add(null);
	}

	private void contact(String name, String contactId, int type) {
		// Groups get no stored count; other contacts count their stored chat messages. Broadcast
		// arrivals are then added, so 2 stored and 1 arrived shows A (3), and a zero count shows
		// the bare name.
		int count = type == 3 ? 0 : LocalHCJpushChatTable.getInstance().readLocalByDataId(userId, contactId).size();
		Integer arrived = unread.get(contactId);
		count += arrived == null ? 0 : arrived;
		rows.add(count > 0 ? name + " (" + count + ")" : name);
		Intent intent = new Intent(this, HealthContactChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("contactId", contactId);
		intent.putExtra("title", name);
		intent.putExtra("type", type);
		// type 1 is a family member or friend, 2 a doctor and 3 a group; isGroup decides which
		// click path is taken.
		intent.putExtra("isGroup", type == 3);
		chats.add(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Heading rows hold null and do nothing when clicked.
		Intent intent = chats.get(position);
		if (intent != null) {
			// Only the broadcast count is cleared here; the stored count is read again from the
			// chat table on the next redraw.
			unread.remove(intent.getStringExtra("contactId"));
			if (intent.getBooleanExtra("isGroup", false)) {
				openGroup(intent);
			} else {
				startActivity(intent);
			}
		}
	}

	/**
	 * A group's chat opens with its members (USER_FRIEND_GROUPMEMBER_LIST, read by SearchMemberParser):
	 * the members screen lists them, adding members leaves them out.
	 */
	private void openGroup(final Intent chat) {
		JSONObject info = new JSONObject();
		try {
			info.put("userId", userId);
			info.put("groupId", chat.getStringExtra("contactId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_GROUPMEMBER_LIST");
		param.putInfo(info.toString());
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				SearchMemberParser parser = new SearchMemberParser();
				List<GroupMemberMod> members = parser.parser(response, false);
				if (parser.status != BaseParser.SUCCESS_CODE) {
					Toast.makeText(HealthContactActivity.this, "群成员加载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				String ids = "";
				for (GroupMemberMod member : members) {
					// Member ids are joined with a comma after each one, e.g. u1,u2, for two
					// members.
					ids += member.getUserId() + ",";
				}
				// The member list is stored on the application, and the kept intent gains the ids
				// and member count before the chat opens; a failed status opens nothing.
				HEApplication.getInstance().groupMembers = members;
				chat.putExtra("groupMemberId", ids);
				chat.putExtra("groupCount", members.size());
				startActivity(chat);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(HealthContactActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			// On return, onResume reloads the list from the server.
			startActivity(new Intent(this, HealthCreGroupActivity.class));
			break;
		}
	}
}
