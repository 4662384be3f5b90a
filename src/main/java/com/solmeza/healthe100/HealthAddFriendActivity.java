/*
 * Lets the user pick family members, friends and bound doctors to add to an existing group, then
 * sends that choice to a remote service. onCreate builds the screen, and initData fills three
 * expandable groups from the lists in GlobalConstant, leaving out ids already in the
 * comma-separated memberIds extra. The adapter's click listeners keep each row's checked flag and
 * the three selected-id lists in step. Tapping the confirm text runs createGroup, which builds a
 * JSON request and stores a GroupMemberMod list in GlobalConstant.addMembers. On success the
 * callback returns result code 101 with the joined ids. Group index 0, 1 and 2 always means
 * family, friends and doctors in initData, the adapter and the listeners.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.AddOrDeleteMemberMod;
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.AnimatedExpandableListView;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class HealthAddFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "HealthAddFriendActivity";
	private Button backButton;
	private AnimatedExpandableListView listView;
	/**
	 * The same list object is handed to the adapter as groupItems, so flags changed through either
	 * reference are seen by both.
	 */
	private List<GroupItem> parentGroupItems;
	private ExampleAdapter adapter;
	/**
	 * These starting lists are replaced in initData by references to the GlobalConstant lists,
	 * which the rows and the name lookups in createGroup then read.
	 */
	private List<AppUserRegistInfo> familyList = new ArrayList<AppUserRegistInfo>();
	private List<FamilyUserFriend> friendList = new ArrayList<FamilyUserFriend>();
	private List<ServiceDoctor> doctorList = new ArrayList<ServiceDoctor>();
	private List<String> groupTitleList;
	private TextView createTV;

	/**
	 * Only the adapter's click listeners fill these lists, and createGroup sends exactly what they
	 * hold when confirm is tapped.
	 */
	private List<String> selFamilyIds = new ArrayList<String>(); // 已选家庭成员
	private List<String> selFriendIds = new ArrayList<String>(); // 已选好友
	private List<String> selDoctorIds = new ArrayList<String>(); // 已选医生
	/**
	 * The group id comes from the launching intent and is sent unchanged as groupId in the
	 * request.
	 */
	private String gruopId;
	/**
	 * The comma-separated ids of current members come from the intent; isMember calls split on
	 * this string, so the extra must be present.
	 */
	private String memberIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_create_group);

		// initView must run first, because initData sets the adapter on listView, which initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		// This screen uses only the list and the confirm text, so the layout's group-name field
		// and friend-handling row are hidden.
		findViewById(R.id.et_group_name).setVisibility(View.GONE);
		findViewById(R.id.ll_deal_friend).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.Button01);
		listView = (AnimatedExpandableListView) findViewById(R.id.ListView01);
		createTV = (TextView) findViewById(R.id.TextView10);
		createTV.setOnClickListener(this);
		createTV.setText(getString(R.string.personal_add_friends));
	}

	private void initData() {
		getActivityHelper().setActionBarTitle("添加好友");
		getActivityHelper().setupActionLeftButton("返回", this);
		gruopId = getIntent().getStringExtra("groupId");
		memberIds = getIntent().getStringExtra("memberIds");
		Log.e("XXX", "memberIds:" + memberIds);
		familyList = GlobalConstant.familyList;
		friendList = GlobalConstant.friendList;
		doctorList = GlobalConstant.doctorList;

		groupTitleList = new ArrayList<String>();
		groupTitleList.add("家庭成员");
		groupTitleList.add("我的好友");
		groupTitleList.add("我的医生");

		parentGroupItems = new ArrayList<GroupItem>();
		// 已是群组成员的不再列出
		for (int i = 0; i < groupTitleList.size(); i++) {

			GroupItem tempGruopItem = new GroupItem();
			tempGruopItem.title = groupTitleList.get(i);
			// The switch index matches the order of groupTitleList: 0 reads familyList, 1 reads
			// friendList and 2 reads doctorList.
			switch (i) {
			case 0: // "家庭成员"
				for (int j = 0; j < familyList.size(); j++) {
					if (!isMember(memberIds, familyList.get(j).getId())) {
						ChildItem child = new ChildItem();
						child.name = familyList.get(j).userName;
						child.year = familyList.get(j).year + "";
						child.childId = familyList.get(j).getId();
						child.sex = familyList.get(j).getSex();
						// Only family rows set picturepath and only friend rows set image; the
						// adapter reads the matching field for each group, and doctor rows get a
						// fixed placeholder icon.
						child.picturepath = familyList.get(j).getPicturePath();
						tempGruopItem.childItems.add(child);
					}
				}
				break;
			case 1: // "我的好友"
				for (int j = 0; j < friendList.size(); j++) {
					if (!isMember(memberIds, friendList.get(j).getId())) {
						ChildItem child = new ChildItem();
						child.name = friendList.get(j).getRealName();
						child.childId = friendList.get(j).getId();
						child.year = friendList.get(j).getYear();
						child.image = friendList.get(j).getImage();
						child.sex = friendList.get(j).getSex();
						tempGruopItem.childItems.add(child);
					}
				}
				break;
			case 2: // "我的医生"
				for (int j = 0; j < doctorList.size(); j++) {
					if (!isMember(memberIds, doctorList.get(j).getId())) {
						ChildItem child = new ChildItem();
						child.name = doctorList.get(j).getRealName();
						child.childId = doctorList.get(j).getId();
						child.year = doctorList.get(j).getYear();
						child.sex = doctorList.get(j).getSex();
						tempGruopItem.childItems.add(child);
					}
				}
				break;
			}
			// Every group is added even when all its entries are filtered out, so there are always
			// three groups and the index positions stay fixed.
			parentGroupItems.add(tempGruopItem);

		}

		adapter = new ExampleAdapter(this, parentGroupItems);

		listView.setAdapter(adapter);

		// 设置默认展开所有分组项
		int count = listView.getCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		listView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expandablelistviewselector));

		// Returning true consumes the click, so the list's default expand and collapse is skipped
		// and only the animated versions below run.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// 默认点击判断里面状态进行点击展开收起换状态
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
	}

	/** Whether id is one of the comma-separated member ids (a whole id, not part of one). */
	static boolean isMember(String memberIds, String id) {
		// For example, "12, 34" splits into "12" and " 34", and trim lets id "34" match; id "3"
		// matches neither piece, although a substring test would match it.
		for (String m : memberIds.split(",")) {
			if (m.trim().equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.TextView10: // 确定
			// With nothing selected, the request is refused with a toast. Otherwise at least one
			// id is appended in createGroup, which the trailing-comma strip relies on.
			if (selFamilyIds.size() == 0 && selFriendIds.size() == 0
					&& selDoctorIds.size() == 0) {
				Toast.makeText(this, "请先选择群组成员", Toast.LENGTH_LONG).show();
				Log.e("HealthAddFriendActivity", "请先选择群组成员");
				break;
			}

			createTV.setText(getString(R.string.personal_add_friends));
			createGroup(); // 调用接口
			break;
		}
	}

	private void createGroup() {
		// Confirm stays disabled until onSuccess or onFailure re-enables it, so a second tap
		// cannot send another request while one is pending.
		createTV.setClickable(false);

		// 组装接口需要的数据
		ArrayList<GroupMemberMod> addMemberMods = new ArrayList<GroupMemberMod>();

		// 自己
		GroupMemberMod tempSelfMod = new GroupMemberMod();
		// The logged-in user goes first in addMemberMods, but their id is not added to
		// groupMemberId; in the request only userId carries it.
		tempSelfMod.setId(HEApplication.getInstance().getLoginRegistUserInfo().id);
		tempSelfMod.setUserType(GlobalConstant.USER_TYPE);
		String tempName = HEApplication.getInstance().getLoginRegistUserInfo()
				.getUserName();
		tempSelfMod.setRealName(tempName);
		addMemberMods.add(tempSelfMod);

		AddOrDeleteMemberMod createGroupMod = new AddOrDeleteMemberMod();
		createGroupMod.userId = HEApplication.getInstance()
				.getLoginRegistUserInfo().id;
		String groupMemberId = "";
		// 家庭成员id
		for (int i = 0; i < selFamilyIds.size(); i++) {
			// Each id is followed by a comma. For example, family [a], friends [b] and doctors [c]
			// give "a,b,c,", which becomes "a,b,c" further down.
			groupMemberId += selFamilyIds.get(i) + ",";

			GroupMemberMod tempGrMod = new GroupMemberMod();
			tempGrMod.setId(selFamilyIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			tempName = "";
			// The name comes from a linear search of the source list, and it stays empty when no
			// entry has the selected id.
			for (int j = 0; j < familyList.size(); j++) {
				if (familyList.get(j).getId().equals(selFamilyIds.get(i))) {
					tempName = familyList.get(j).getUserName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 家庭成员id:" + groupMemberId);
		// 好友id
		for (int i = 0; i < selFriendIds.size(); i++) {
			groupMemberId += selFriendIds.get(i) + ",";

			GroupMemberMod tempGrMod = new GroupMemberMod();
			tempGrMod.setId(selFriendIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			tempName = "";
			for (int j = 0; j < friendList.size(); j++) {
				if (friendList.get(j).getId().equals(selFriendIds.get(i))) {
					tempName = friendList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 好友成员id:" + groupMemberId);

		// 服务类型(绑定医生)id
		for (int i = 0; i < selDoctorIds.size(); i++) {
			groupMemberId += selDoctorIds.get(i) + ",";

			GroupMemberMod tempGrMod = new GroupMemberMod();
			tempGrMod.setId(selDoctorIds.get(i));
			// Doctors are marked DOCTOR_TYPE, while family members and friends use USER_TYPE.
			tempGrMod.setUserType(GlobalConstant.DOCTOR_TYPE);
			tempName = "";
			for (int j = 0; j < doctorList.size(); j++) {
				if (doctorList.get(j).getId().equals(selDoctorIds.get(i))) {
					tempName = doctorList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 医生成员id:" + groupMemberId);
		Log.e(TAG, "健康互联主页 创建群组 全部成员总数:" + addMemberMods.size() + "\n"
				+ addMemberMods);
		// The list is stored before the request is sent, so it holds the new members even if the
		// request later fails.
		GlobalConstant.addMembers = addMemberMods;
		// 去掉末尾的逗号
		groupMemberId = groupMemberId.substring(0, groupMemberId.length()-1);
		Log.e("XXX", "健康互联主页 id移除后 创建群组:" + groupMemberId);
		createGroupMod.groupMemberId = groupMemberId;
		createGroupMod.type = GlobalConstant.ADD_GROUP;
		createGroupMod.groupId = gruopId;
		createGroupMod.userType = "1";
		Gson gson = new Gson();
		// The serialized object holds userId, the joined groupMemberId, type ADD_GROUP, the
		// groupId from the intent and userType "1".
		String jsonDate = gson.toJson(createGroupMod, AddOrDeleteMemberMod.class);
		Log.e("XXX", "健康互联主页 id移除后 创建群组:" + jsonDate);
		
		// The request carries a service name plus the JSON built above as its info value.
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_GROUPMEMBER");
		param.putInfo(jsonDate);
		
		String url = "http://203.0.113.29:29203/api/mCloud?";
		AToolHttp tool = new AToolHttp();
		// The callback gets the stripped id string so that it can pass it back to the caller on
		// success.
		tool.post(url, param, new GroupListCallBack(groupMemberId));

	}

	/**
	 * 添加群组成员接口的回调
	 */
	private class GroupListCallBack extends AjaxCallBack<String> {

		/**
		 * Holds the comma-joined ids of the members just sent, returned under the "tempMemberId"
		 * extra.
		 */
		private String tempMemberId;

		public GroupListCallBack(String tempMemberId) {
			this.tempMemberId = tempMemberId;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			createTV.setClickable(true);
			try {
				// The response is URL-decoded only for logging; the parser gets the raw string.
				Log.e("XXX", "arg0:" + URLDecoder.decode(arg0, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An empty anonymous subclass is created just to get a parser instance; only its
			// status after parsing is used.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Intent data = new Intent();
				data.putExtra("tempMemberId", tempMemberId);
				// The caller receives result code 101 with the joined ids. On failure no result is
				// set and the screen stays open, so the user can confirm again.
				setResult(101, data);
				finish();
				Toast.makeText(HealthAddFriendActivity.this, "添加好友成功",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(HealthAddFriendActivity.this, "添加好友失败",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			createTV.setClickable(true);
			// Both branches report failure; the message only adds a network hint when no
			// connection is available.
			if (NetworkHelper
					.isNetworkAvailable(HealthAddFriendActivity.this.getApplicationContext())) {
				Utils.Toast("添加好友失败！");
			} else {
				Utils.Toast("添加好友失败，请检查网络设置！");
			}
		}
	}

	/**
	 * 展开组
	 */
	private static class GroupItem {
		String title;
		List<ChildItem> childItems = new ArrayList<ChildItem>();
		/**
		 * This is the header checkbox state. It is recomputed as "every child checked" after a row
		 * click and flipped directly by a header click.
		 */
		boolean isChecked;

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public void toggle() {
			isChecked = !isChecked;
		}
	}

	/**
	 * 展开组的标题
	 */
	private static class GroupHolder {
		TextView title;
	}

	/**
	 * 展开组的内容（项）
	 */
	private static class ChildItem {
		String name;
		String year;
		String image;
		String sex;
		String childId;
		/**
		 * The row's selection is kept here rather than in a view, because getRealChildView
		 * inflates a new row each time and restores the checkbox from this flag.
		 */
		boolean isChecked;
		String picturepath;

		public String getChildId() {
			return childId;
		}

		public void setChildId(String childId) {
			this.childId = childId;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public void toggle() {
			isChecked = !isChecked;
		}
	}

	/**
	 * 展开组的控件（内容的具体内容）
	 */
	private static class ChildHolder {
		TextView hint;
		TextView title;
	}

	/**
	 * 展开组的具体内容适配器
	 */
	private class ExampleAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater layoutInflater;
		private List<GroupItem> groupItems;

		public ExampleAdapter(Context context, List<GroupItem> groupItems) {
			layoutInflater = LayoutInflater.from(context);
			this.groupItems = groupItems;

		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			return groupItems.get(groupPosition).childItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as ids, and hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated on every call, so each call
			// rebuilds the listener and checkbox from the ChildItem.
			View convertView1 = layoutInflater.inflate(
					R.layout.activity_health_create_list_item, parent, false);
			String groupMemberId; // 群组成员id
			// Each group needs its own branch because the three sources fill different ChildItem
			// fields (picturepath, image or none).
			if (groupPosition == 0) { // 家庭成员(注册的用户)群组
				EgretImageView iv_icon = (EgretImageView) convertView1
						.findViewById(R.id.ImageView01);
				iv_icon.setImageUrl(groupItems.get(0).childItems
						.get(childPosition).picturepath,
						R.drawable.oe_user2, R.drawable.oe_user2);

				TextView tv_title = (TextView) convertView1
						.findViewById(R.id.TextView01);
				ImageView iv_sex = (ImageView) convertView1
						.findViewById(R.id.ImageView02);
				TextView tv_age = (TextView) convertView1
						.findViewById(R.id.TextView02);
				tv_title.setText(groupItems.get(0).childItems
						.get(childPosition).name + "");
				tv_age.setText(groupItems.get(0).childItems.get(childPosition).year);
				
				groupMemberId = groupItems.get(0).childItems.get(childPosition).childId;
				// Only a value equal to GENTLEMEN shows the male icon; any other value, including
				// null, shows the female icon.
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(0).childItems
						.get(childPosition).sex)) {
					iv_sex.setImageResource(R.drawable.userman);
				} else {
					iv_sex.setImageResource(R.drawable.userwomen);
				}
			} else if (groupPosition == 1) { // 好友成员(我的好友)群组
				EgretImageView iv_icon2 = (EgretImageView) convertView1
						.findViewById(R.id.ImageView01);
				iv_icon2.setImageUrl(groupItems.get(1).childItems
						.get(childPosition).image,
						R.drawable.oe_user2, R.drawable.oe_user2);
				TextView tv_title2 = (TextView) convertView1
						.findViewById(R.id.TextView01);
				ImageView iv_sex2 = (ImageView) convertView1
						.findViewById(R.id.ImageView02);
				TextView tv_age2 = (TextView) convertView1
						.findViewById(R.id.TextView02);
				tv_title2.setText(groupItems.get(1).childItems
						.get(childPosition).name);
				tv_age2.setText(groupItems.get(1).childItems.get(childPosition).year);
				
				groupMemberId = groupItems.get(1).childItems.get(childPosition).childId;
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(1).childItems.get(childPosition).sex)) {
					iv_sex2.setImageResource(R.drawable.userman);
				} else {
					iv_sex2.setImageResource(R.drawable.userwomen);
				}
			} else { // 我的医生群组
				EgretImageView iv_icon2 = (EgretImageView) convertView1
						.findViewById(R.id.ImageView01);
				// Doctor rows always get an empty URL, so the doctor placeholder drawable is
				// shown.
				iv_icon2.setImageUrl("", R.drawable.oe_doctor2,
						R.drawable.oe_doctor2);
				TextView tv_title2 = (TextView) convertView1
						.findViewById(R.id.TextView01);
				ImageView iv_sex2 = (ImageView) convertView1
						.findViewById(R.id.ImageView02);
				TextView tv_age2 = (TextView) convertView1
						.findViewById(R.id.TextView02);
				tv_title2.setText(groupItems.get(2).childItems
						.get(childPosition).name);

				tv_age2.setText(groupItems.get(2).childItems.get(childPosition).year);
				
				groupMemberId = groupItems.get(2).childItems.get(childPosition).childId;
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(2).childItems.get(childPosition).sex)) {
					iv_sex2.setImageResource(R.drawable.userman);
				} else {
					iv_sex2.setImageResource(R.drawable.userwomen);
				}
			}

			CheckBox image = (CheckBox) convertView1
					.findViewById(R.id.ImageView03);
			Log.e(TAG, "groupMemberId:" + groupMemberId + "*****" + memberIds.contains(groupMemberId));
			// initData has already left out existing members, so this branch rarely applies; when
			// it does, the row is disabled and gets no click listener.
			if (isMember(memberIds, groupMemberId)) {
				image.setChecked(false);
				convertView1.setEnabled(false);
			} else {
				convertView1.setEnabled(true);
				image.setChecked(parentGroupItems.get(groupPosition).childItems
						.get(childPosition).isChecked);

				// The listener keeps this row's positions and its checkbox so that a tap can
				// update both the model and the visible box.
				Child_CheckBox_Click child_listener = new Child_CheckBox_Click(
						groupPosition, childPosition, image);
				convertView1.setOnClickListener(child_listener);
			}
			return convertView1;
		}

		class Child_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;
			private int childPosition;
			private CheckBox itemButton;

			public Child_CheckBox_Click(int groupPosition, int childPosition,
					CheckBox itemButton) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
				this.itemButton = itemButton;
			}

			@Override
			public void onClick(View v) {
				// The model flag is toggled first; the state, id and group flag below are all read
				// back from the model afterwards.
				parentGroupItems.get(groupPosition).childItems.get(
						childPosition).toggle();

				int count = getRealChildrenCount(groupPosition);

				boolean isAllCheckBox = true;
				// 获取子项的状态
				boolean isCheckBox = groupItems.get(groupPosition).childItems
						.get(childPosition).isChecked();
				// 获取子项的id
				String childId = groupItems.get(groupPosition).childItems
						.get(childPosition).getChildId();
				// The group counts as fully checked only if every child is checked. For example, 2
				// of 3 checked leaves the header unchecked. Here count is at least 1, because the
				// click came from a child.
				for (int i = 0; i < count; i++) {
					boolean isChecked = groupItems.get(groupPosition).childItems
							.get(i).isChecked();

					if (!isChecked)
						isAllCheckBox = false;

				}
				groupItems.get(groupPosition).setChecked(isAllCheckBox);
				// 设置. 改变的项 选中状态
				itemButton.setChecked(isCheckBox);

				// The toggled id is added to or removed from the selection list that matches the
				// group index.
				switch (groupPosition) {
				case 0: // 家庭成员 选中状态
					if (isCheckBox) {
						selFamilyIds.add(childId);
					} else {
						selFamilyIds.remove(childId);
					}
					break;
				case 1: // 好友成员 选中状态
					if (isCheckBox) {
						selFriendIds.add(childId);
					} else {
						selFriendIds.remove(childId);
					}
					break;
				case 2: // 服务类型（绑定医生） 选中状态
					if (isCheckBox) {
						selDoctorIds.add(childId);
					} else {
						selDoctorIds.remove(childId);
					}
					break;
				}

				int listSiz = selFamilyIds.size() + selFriendIds.size()
						+ selDoctorIds.size();
				createTV.setText(getString(R.string.personal_add_friends));
				if (listSiz == 0) {
					createTV.setText(getString(R.string.personal_add_friends));
				}
			}
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return groupItems.get(groupPosition).childItems.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return groupItems.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupItems.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final GroupItem item = getGroup(groupPosition);
			final GroupHolder holder;

			// Header views are reused, with the TextView cached in a GroupHolder tag; the checkbox
			// is still looked up on every call.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_health_create_group_item, parent,
						false);
				holder.title = (TextView) convertView
						.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.title.setText(item.title);

			CheckBox image = (CheckBox) convertView
					.findViewById(R.id.ImageView03);
			// The header checkbox mirrors GroupItem.isChecked, and a new listener for this
			// position is attached on every bind.
			image.setChecked(item.isChecked);

			Group_CheckBox_Click group_CheckBox_Click = new Group_CheckBox_Click(
					groupPosition);

			image.setOnClickListener(group_CheckBox_Click);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Group_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				// The group flag is flipped first and then copied to every child, so a header tap
				// always selects or clears the whole group.
				groupItems.get(groupPosition).toggle();
				int count = getRealChildrenCount(groupPosition);
				// 获取组的状态
				boolean isCheckBox = groupItems.get(groupPosition).isChecked();

				for (int i = 0; i < count; i++) {
					groupItems.get(groupPosition).childItems.get(i).setChecked(
							isCheckBox);
				}
				// Redrawing the rows makes each child checkbox reflect the flag just set, since
				// rows are rebuilt from the model.
				notifyDataSetChanged();

				// 按分组记录选中的成员id
				List<String> selIds = groupPosition == 1 ? selFriendIds
						: groupPosition == 2 ? selDoctorIds : selFamilyIds;
				for (int i = 0; i < count; i++) {
					// 获取子项的状态
					boolean checked = groupItems.get(groupPosition).childItems
							.get(i).isChecked();
					// 获取子项的id
					String childId = groupItems.get(groupPosition).childItems
							.get(i).getChildId();

					if (checked) {
						// The contains check keeps an id from being added twice when that child
						// was already selected on its own.
						if (!selIds.contains(childId)) {
							selIds.add(childId);
						}
					} else {
						selIds.remove(childId);
					}
					createTV.setText(getString(R.string.personal_add_friends));
					if (selIds.size() == 0) {
						createTV.setText(getString(R.string.personal_add_friends));
					}
				}
			}
		}
	}
}
