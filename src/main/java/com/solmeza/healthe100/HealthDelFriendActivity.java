/*
 * Shows the members of one chat group in a three-section expandable list: family, friends and
 * doctors. Each section comes from the shared GlobalConstant lists, keeping only entries that
 * HealthAddFriendActivity.isMember matches against the memberIds extra. In selection mode the user
 * ticks rows, and the title text posts a removal request built from the three selected-id lists.
 * In member-view mode the screen instead offers adding members and quitting or deleting the group.
 * Intent extras set the mode before initView and initData build the screen. Network callbacks
 * finish the activity with result code 101, 102 or 103 so the caller can tell which action
 * completed.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.AnimatedExpandableListView;
import com.solmeza.healthe100.view.AnimatedExpandableListView.AnimatedExpandableListAdapter;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 删除好友
 */
public class HealthDelFriendActivity extends BaseActivity implements OnClickListener {
	private static final String			TAG				= "HealthAddFriendActivity";
	private Button						backButton;
	private TextView					createTV;
	private Button                      bt_add_friend,bt_del_friend;
	private ProgressDialogHelper        helper;
	private List<String>				groupTitleList;
	private List<GroupItem>				parentGroupItems;
	private AnimatedExpandableListView	listView;
	/**
	 * Replaced in initData by the GlobalConstant lists themselves, so this screen reads the same
	 * list objects the rest of the app holds.
	 */
	private List<AppUserRegistInfo>		familyList		=new ArrayList<AppUserRegistInfo>();
	private List<FamilyUserFriend>		friendList		=new ArrayList<FamilyUserFriend>();
	private List<ServiceDoctor>			doctorList		=new ArrayList<ServiceDoctor>();
	// 选中的Id
	private List<String>				selFamilyIds	=new ArrayList<String>();
	private List<String>				selFriendIds	=new ArrayList<String>();
	private List<String>				selDoctorIds	=new ArrayList<String>();

	/**
	 * Read from the groupId extra; sent in the removal, quit and delete requests and forwarded to
	 * HealthAddFriendActivity.
	 */
	private String						gruopId;													// 组id
	/**
	 * Raw member string from the intent; used to filter the shared lists and passed on unchanged
	 * when adding members.
	 */
	private String						memberIds;
	private ExampleAdapter				adapter;
	/**
	 * True hides the row checkboxes and the title action; pressing bt_del_friend sets it to false
	 * to enter selection mode.
	 */
	private boolean showMembers;
	private LinearLayout                ll_deal_friend;

	/**
	 * Chooses between deleting the whole group (master) and quitting it, both in the dialog text
	 * and in the request exitGroup sends.
	 */
	private boolean isMaster;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_create_group);
		helper =new ProgressDialogHelper(this);
		showMembers =this.getIntent().getBooleanExtra("showMembers", false);
		isMaster =this.getIntent().getBooleanExtra("isMaster", false);
		userId =this.getIntent().getStringExtra("userId");
		// initView must run first because initData uses listView and the title view it looks up.
		initView();
		initData();
	}

	private void initView() {
		View et_view =findViewById(R.id.et_group_name);
		// The layout is shared with group creation, so its group-name field is hidden here.
		et_view.setVisibility(View.GONE);
		backButton =(Button) findViewById(R.id.Button01);
		listView =(AnimatedExpandableListView) findViewById(R.id.ListView01);

		createTV =(TextView) findViewById(R.id.TextView10);
		createTV.setOnClickListener(this);
		createTV.setText("删除好友");
		ll_deal_friend = (LinearLayout) findViewById(R.id.ll_deal_friend);
		bt_add_friend = (Button) findViewById(R.id.bt_add_friend);
		bt_del_friend = (Button) findViewById(R.id.bt_del_friend);
		bt_add_friend.setOnClickListener(this);
		bt_del_friend.setOnClickListener(this);
		// showMembers decides only whether the title action is visible. The isMaster block below
		// overwrites the panel visibility, so the add/delete panel is shown only to the master.
		if(showMembers){
			createTV.setVisibility(View.GONE);
			ll_deal_friend.setVisibility(View.VISIBLE);
		}else{
			createTV.setVisibility(View.VISIBLE);
			ll_deal_friend.setVisibility(View.GONE);
		}
		if(isMaster){
			ll_deal_friend.setVisibility(View.VISIBLE);
		}else{
			ll_deal_friend.setVisibility(View.GONE);
		}
	}

	private void initData() {
		getActivityHelper().setupActionLeftButton("返回", this);
		// Only member-view mode gets the right-hand quit button, whose click opens the
		// confirmation dialog in onClick.
		if(showMembers){
			getActivityHelper().setupActionRightButton("退出", this);
			getActivityHelper().setActionBarTitle("群成员");
		}else{
			getActivityHelper().setActionBarTitle("删除好友");
		}
		gruopId =this.getIntent().getStringExtra("groupId");
		memberIds =this.getIntent().getStringExtra("memberIds");
		Log.e("XXX", "memberIds:"+memberIds);
		familyList =GlobalConstant.familyList;
		friendList =GlobalConstant.friendList;
		doctorList =GlobalConstant.doctorList;
		groupTitleList = new ArrayList<String>();
		groupTitleList.add("家庭成员");
		groupTitleList.add("我的好友");
		groupTitleList.add("我的医生");
		parentGroupItems =new ArrayList<GroupItem>();
		// Group indices are fixed: 0 family, 1 friends, 2 doctors. The adapter's row binding and
		// both checkbox listeners rely on this order when choosing fields and id lists.
		for (int i = 0; i < groupTitleList.size(); i++) {
			GroupItem groupItem =new GroupItem();
			groupItem.title =groupTitleList.get(i);
			switch (i) {
			case 0:
				for (int j =0; j <familyList.size(); j++) {
					if (HealthAddFriendActivity.isMember(memberIds, familyList.get(j).getId())) {
						ChildItem tempChildItem =new ChildItem();
						// Family entries carry picturepath for the avatar, friends carry image,
						// and doctors carry neither. This matches what getRealChildView reads for
						// each section.
						tempChildItem.name =familyList.get(j).userName;
						tempChildItem.year =String.valueOf(familyList.get(j).year);
						tempChildItem.childId =familyList.get(j).getId();
						tempChildItem.sex =familyList.get(j).getSex();
						tempChildItem.picturepath =familyList.get(j).getPicturePath();
						groupItem.childItems.add(tempChildItem);
					}
				}
				break;
			case 1:
				for (int j =0; j <friendList.size(); j++) {
					if (HealthAddFriendActivity.isMember(memberIds, friendList.get(j).getId())) {
						ChildItem tempChildItem =new ChildItem();
						tempChildItem.name =friendList.get(j).getRealName();
						tempChildItem.childId =friendList.get(j).getId();
						tempChildItem.year =friendList.get(j).getYear();
						tempChildItem.image =friendList.get(j).getImage();
						tempChildItem.sex =friendList.get(j).getSex();
						groupItem.childItems.add(tempChildItem);
					}
				}
				break;
			case 2:
				for (int j =0; j <doctorList.size(); j++) {
					if (HealthAddFriendActivity.isMember(memberIds, doctorList.get(j).getId())) {
						ChildItem tempChildItem =new ChildItem();
						tempChildItem.name =doctorList.get(j).getRealName();
						tempChildItem.childId =doctorList.get(j).getId();
						tempChildItem.year =doctorList.get(j).getYear();
						tempChildItem.sex =doctorList.get(j).getSex();
						groupItem.childItems.add(tempChildItem);
					}
				}
				break;
			default:
				break;
			}
			parentGroupItems.add(groupItem);
		}
		adapter =new ExampleAdapter(this, parentGroupItems);
		listView.setAdapter(adapter);
		// Before any group is expanded, the visible row count equals the group count (three), so
		// this loop opens every section.
		int count =listView.getCount();
		for (int i =0; i <count; i++) {
			listView.expandGroup(i);
		}
		// In order to show animations, we need to use a custom click
		// handler
		// for our ExpandableListView.
		listView.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistviewselector));
		// Returning true consumes the click, so only the animated expand or collapse runs instead
		// of the default toggle as well.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, final View view, int groupPosition, long id) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextView10:
			// The guard ensures at least one id is selected, because createGroup strips a trailing
			// comma that exists only when something was appended.
			if (selFamilyIds.size() ==0&&selFriendIds.size() ==0&&selDoctorIds.size() ==0) {
				Toast.makeText(this, "请先选择群组成员", Toast.LENGTH_LONG).show();
				Log.e(TAG, "请先选择群组成员");
				return;
			}
			createTV.setText("删除好友");
			createGroup();
			break;
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			// The dialog text depends on isMaster; only the positive button calls exitGroup, and
			// the negative button just closes the dialog.
			AlertDialog.Builder builder =new AlertDialog.Builder(this);
			String title="";
			String message="";
			if(isMaster){
				title="删除交流群";
				message="确定要删除交流群吗？";
			}else{
				title="退出交流群";
				message="确定要退出交流群吗？";
			}
			builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					exitGroup();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.bt_add_friend:
			Intent intent=new Intent(this,HealthAddFriendActivity.class);
			intent.putExtra("groupId", gruopId);
			intent.putExtra("memberIds", memberIds);
			// Request code 101 is matched in onActivityResult when the add screen returns.
			startActivityForResult(intent, 101);
			break;
		case R.id.bt_del_friend:
			// Switching to selection mode makes the following notifyDataSetChanged rebind rows
			// with visible checkboxes and row click listeners.
			showMembers =false;
			createTV.setVisibility(View.VISIBLE);
			ll_deal_friend.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the add screen reports 101, its data is passed straight to this screen's caller
		// with the same code, and this screen closes too.
		if(requestCode == 101 &&resultCode==101){
			HealthDelFriendActivity.this.setResult(101,data);
			HealthDelFriendActivity.this.finish();
		}
	}

	private void createGroup() {
		// Clicks on the title stay disabled until one of the GroupListCallBack methods re-enables
		// them, preventing a second request while one is pending.
		createTV.setClickable(false);
		ArrayList<GroupMemberMod> addMemberMods =new ArrayList<GroupMemberMod>();
		// The logged-in user is placed first in the member models but is never appended to
		// tempMemberId, so the id string holds only selected members.
		GroupMemberMod tempSelfMod =new GroupMemberMod();
		tempSelfMod.setId(HEApplication.getInstance().getLoginRegistUserInfo().id);
		tempSelfMod.setUserType(GlobalConstant.USER_TYPE);
		String selfName =HEApplication.getInstance().getLoginRegistUserInfo().getUserName();
		tempSelfMod.setRealName(selfName);
		addMemberMods.add(tempSelfMod);
		AddOrDeleteMemberMod createGroupMod =new AddOrDeleteMemberMod();
		createGroupMod.userId =HEApplication.getInstance().getLoginRegistUserInfo().id;
		String tempMemberId ="";
		// Each selected id is appended as "id," and its name is looked up in the matching list. If
		// no entry matches, the name stays empty.
		for (int i =0; i <selFamilyIds.size(); i++) {
			tempMemberId +=selFamilyIds.get(i)+",";
			GroupMemberMod tempGrMod =new GroupMemberMod();
			tempGrMod.setId(selFamilyIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			String tempName ="";
			for (int j =0; j <familyList.size(); j++) {
				if (familyList.get(j).getId().equals(selFamilyIds.get(i))) {
					tempName =familyList.get(j).getUserName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 家庭成员id:"+tempMemberId);
		for (int i =0; i <selFriendIds.size(); i++) {
			tempMemberId +=selFriendIds.get(i)+",";
			GroupMemberMod tempGrMod =new GroupMemberMod();
			tempGrMod.setId(selFriendIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			String tempName ="";
			for (int j =0; j <friendList.size(); j++) {
				if (friendList.get(j).getId().equals(selFriendIds.get(i))) {
					tempName =friendList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 好友成员id:"+tempMemberId);
		for (int i =0; i <selDoctorIds.size(); i++) {
			tempMemberId +=selDoctorIds.get(i)+",";
			GroupMemberMod tempGrMod =new GroupMemberMod();
			tempGrMod.setId(selDoctorIds.get(i));
			// Doctors are tagged with DOCTOR_TYPE; family and friends both use USER_TYPE.
			tempGrMod.setUserType(GlobalConstant.DOCTOR_TYPE);
			String tempName ="";
			for (int j =0; j <doctorList.size(); j++) {
				if (doctorList.get(j).getId().equals(selDoctorIds.get(i))) {
					tempName =doctorList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 医生成员id:"+tempMemberId);
		Log.e(TAG, "健康互联主页 创建群组 全部成员总数:"+addMemberMods.size()+"\n"+addMemberMods);
		// The full model list, including the current user, is published globally for other screens
		// to read.
		GlobalConstant.addMembers =addMemberMods;
		// Removes the final comma: family [a] and friends [b, c] build "a,b,c," and this leaves
		// "a,b,c". On an empty string this would throw, which the onClick guard prevents.
		tempMemberId =tempMemberId.substring(0, tempMemberId.length() -1);
		Log.e("XXX", "健康互联主页 id移除后 创建群组:"+tempMemberId);
		createGroupMod.groupMemberId =tempMemberId;
		// The request reuses the add/delete member model with type DEL_GROUP, so the server treats
		// the id list as members to remove.
		createGroupMod.type =GlobalConstant.DEL_GROUP;
		createGroupMod.groupId =gruopId;
		Gson gson =new Gson();
		String json =gson.toJson(createGroupMod, AddOrDeleteMemberMod.class);
		BaseParam param =new BaseParam();
		param.putService("USER_FRIEND_GROUPMEMBER");
		param.putInfo(json);
		// The callback keeps the stripped id string so it can hand it back to the caller on
		// success.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new GroupListCallBack(tempMemberId));
	}

	/**
	 * Handles the member-removal response; both paths restore the title's clickability.
	 */
	private class GroupListCallBack extends AjaxCallBack<String> {
		private String tempMemberId;
		public GroupListCallBack(String tempMemberId){
			this.tempMemberId=tempMemberId;
		}
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			createTV.setClickable(true);
			try {
				// Decoding is only for the log line; parsing below uses the raw response.
				Log.e("XXX", "arg0:"+URLDecoder.decode(arg0, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BaseParser parser =new BaseParser() {
			};
			parser.parser(arg0);
			// On a success status, the result is 102 with the removed ids in the tempMemberId
			// extra and the screen finishes. Any other status only shows a toast and leaves the
			// selection in place.
			if (parser.status ==BaseParser.SUCCESS_CODE) {
				Intent data =new Intent();
				data.putExtra("tempMemberId", tempMemberId);
				HealthDelFriendActivity.this.setResult(102, data);  
				HealthDelFriendActivity.this.finish();
				Toast.makeText(HealthDelFriendActivity.this, "删除好友成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(HealthDelFriendActivity.this, "删除好友失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			super.onFailure(t, strMsg, errorMsg);
			createTV.setClickable(true);
			// The failure message differs depending on whether the device reports a usable
			// network.
			if (NetworkHelper.isNetworkAvailable(HealthDelFriendActivity.this.getApplicationContext())) {
				Utils.Toast("删除好友失败！");
			} else {
				Utils.Toast("删除好友失败，请检查网络设置！");
			}
		}
	}
	private void exitGroup() {
		// The loading dialog is dismissed in both ExitGroupCallBack paths.
		helper.showLoading("正在退出交流群，请稍后...");
		// The master deletes the group through USER_FRIEND_GROUPMANAGER with type "4", using the
		// userId extra. Others quit through USER_FRIEND_QUIT with the logged-in user's id and no
		// type, which Gson leaves out of the JSON because it skips null fields by default.
		if(isMaster){
			ExitGroup model=new ExitGroup();
			model.setUserId(userId);
			model.setGroupId(gruopId);
			model.setType("4");
			Gson gson = new Gson();
			String json = gson.toJson(model, ExitGroup.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_GROUPMANAGER");
			param.putInfo(json);
			
			Log.e(TAG, "删除交流群:"+json);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack());
		}else{
			ExitGroup model=new ExitGroup();
			model.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
			model.setGroupId(gruopId);
			Gson gson = new Gson();
			String json = gson.toJson(model, ExitGroup.class);
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_QUIT");
			param.putInfo(json);
			
			Log.e(TAG, "退出交流群:"+json);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new ExitGroupCallBack());
		}
	}
	
	/**
	 * Request body for quit and delete; Gson serialises its fields under the names userId, groupId
	 * and type.
	 */
	private class ExitGroup{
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
	 * Handles both quit and delete responses, choosing messages by isMaster.
	 */
	private class ExitGroupCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			helper.dismissDialog();
			BaseParser parser =new BaseParser() {
			};
			parser.parser(arg0);
			if(parser.status ==BaseParser.SUCCESS_CODE){
				if(isMaster){
					Utils.Toast("删除交流群成功");
				}else{
					Utils.Toast("退出交流群成功");
				}
				// Only on success is the group id stored globally as the deleted group.
				GlobalConstant.DELETE_GROUP_ID =gruopId;
			}else{
				if(isMaster){
					Utils.Toast("删除交流群失败");
				}else{
					Utils.Toast("退出交流群失败");
				}
				
			}
			// Any parsed response, successful or not, ends the screen with result 103. A transport
			// failure in onFailure leaves the screen open.
			HealthDelFriendActivity.this.setResult(103);  
			HealthDelFriendActivity.this.finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			if(isMaster){
				Utils.Toast("删除交流群失败，请检查网络设置");
			}else{
				Utils.Toast("退出交流群失败，请检查网络设置");
			}
		}
	}

	/**
	 * isChecked mirrors the section's checkbox; Group_CheckBox_Click pushes it to every child.
	 */
	private static class GroupItem {
		String				title;
		boolean isChecked;
		List<ChildItem>		childItems =new ArrayList<ChildItem>();
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public void toggle() {
			isChecked =!isChecked;
		}
	}

	/**
	 * image is filled only for friends and picturepath only for family; isChecked drives the row
	 * checkbox and survives re-inflation.
	 */
	private static class ChildItem {
		String			name;
		String			year;
		String			childId; // 好友ID
		String			image; // 好友头像
		String			sex; // 性别
		String			picturepath;
		boolean isChecked;

		public String getChildId() {
			return childId;
		}

		public void setChildId(String childId) {
			this.childId =childId;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked =isChecked;
		}

		public void toggle() {
			isChecked =!isChecked;
		}
	}

	private static class ChildHolder {
		TextView title;
		TextView	hint;
	}

	/**
	 * Cached in the group view's tag so the title lookup runs only when a new view is inflated.
	 */
	private static class GroupHolder {
		TextView title;
	}

	/**
	 * Adapter for our list of {@link GroupItem}s.
	 */
	private class ExampleAdapter extends AnimatedExpandableListAdapter {
		private LayoutInflater layoutInflater;
		private List<GroupItem>	groupItems;

		public ExampleAdapter(Context context, List<GroupItem> groupItems) {
			layoutInflater =LayoutInflater.from(context);
			this.groupItems =groupItems;
		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			// Groups and children are looked up by position, so both indices must be within
			// groupItems and childItems.
			return groupItems.get(groupPosition).childItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positional only; hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored. Each bind therefore
			// starts from a clean layout with a fresh click listener.
			View view =layoutInflater.inflate(R.layout.activity_health_create_list_item, parent, false);
			String memberId="";
			// The section index selects the fields: family uses picturepath, friends use image,
			// and doctors get an empty URL with the doctor placeholder.
			if (groupPosition ==0) {
				EgretImageView iconIV =(EgretImageView) view.findViewById(R.id.ImageView01);
				iconIV.setImageUrl(groupItems.get(0).childItems.get(childPosition).picturepath, R.drawable.oe_user2,
						R.drawable.oe_user2);
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01);
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02);
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02);
				nameTV.setText(groupItems.get(0).childItems.get(childPosition).name+"");
				yearTV.setText(groupItems.get(0).childItems.get(childPosition).year);
				memberId=groupItems.get(0).childItems.get(childPosition).childId;
				// Any sex value other than GENTLEMEN, including null, shows the women icon.
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(0).childItems.get(childPosition).sex)) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
			} else if (groupPosition ==1) {
				EgretImageView iconIV =(EgretImageView) view.findViewById(R.id.ImageView01);
				iconIV.setImageUrl(groupItems.get(1).childItems.get(childPosition).image, R.drawable.oe_user2,
						R.drawable.oe_user2);
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01);
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02);
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02);
				nameTV.setText(groupItems.get(1).childItems.get(childPosition).name);
				yearTV.setText(groupItems.get(1).childItems.get(childPosition).year);
				memberId=groupItems.get(1).childItems.get(childPosition).childId;
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(1).childItems.get(childPosition).sex)) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
			} else {
				EgretImageView iconIV =(EgretImageView) view.findViewById(R.id.ImageView01);
				iconIV.setImageUrl("", R.drawable.oe_doctor2, R.drawable.oe_doctor2);
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01);
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02);
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02);
				nameTV.setText(groupItems.get(2).childItems.get(childPosition).name);
				yearTV.setText(groupItems.get(2).childItems.get(childPosition).year);
				memberId=groupItems.get(2).childItems.get(childPosition).childId;
				if (GlobalConstant.GENTLEMEN.equals(groupItems.get(2).childItems.get(childPosition).sex)) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
			}
			CheckBox checkBox =(CheckBox) view.findViewById(R.id.ImageView03);
			Log.e(TAG, "groupMemberId:"+memberId+"*****"+memberIds.contains(memberId));
			// The checkbox state comes from the model, not from a recycled view, so ticks persist
			// across scrolling and notifyDataSetChanged.
			checkBox.setChecked(parentGroupItems.get(groupPosition).childItems.get(childPosition).isChecked);
			// In member-view mode the checkbox is hidden and no row listener is set. In selection
			// mode, clicking anywhere on the row toggles that child.
			if(showMembers){
				checkBox.setVisibility(View.GONE);
			}else{
				checkBox.setVisibility(View.VISIBLE);
				view.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			}
			return view;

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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupItem group =getGroup(groupPosition);
			GroupHolder holder;
			// The header view is recycled through the holder. The checkbox is still found on every
			// bind and gets a new listener bound to this position.
			if (convertView ==null) {
				holder =new GroupHolder();
				convertView =layoutInflater.inflate(R.layout.activity_health_create_group_item, parent, false);
				holder.title =(TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder =(GroupHolder) convertView.getTag();
			}
			holder.title.setText(group.title);
			CheckBox checkBox =(CheckBox) convertView.findViewById(R.id.ImageView03);
			checkBox.setChecked(group.isChecked);
			checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		// CheckBox点击
		class Child_CheckBox_Click implements OnClickListener {
			private int	groupPosition, childPosition;

			public Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition =groupPosition;
				this.childPosition =childPosition;
			}

			@Override
			public void onClick(View v) {
				parentGroupItems.get(groupPosition).childItems.get(childPosition).toggle();
				int count =getRealChildrenCount(groupPosition);
				// checkAll becomes false only when the clicked child is now unchecked. The loop
				// reads only check, so the section box follows this child's new state whenever the
				// section has children.
				boolean checkAll =true;
				boolean check =groupItems.get(groupPosition).childItems.get(childPosition).isChecked();
				String childId =groupItems.get(groupPosition).childItems.get(childPosition).getChildId();
				for (int i =0; i <count; i++) {
					if (!check) {
						checkAll =false;
					}
				}
				groupItems.get(groupPosition).setChecked(checkAll);
				ExampleAdapter.this.notifyDataSetChanged();

				// The same fixed section order picks the id list. Checking appends the id, and
				// unchecking removes its first occurrence.
				switch (groupPosition) {
				case 0:
					if (check) {
						selFamilyIds.add(childId);
					} else {
						selFamilyIds.remove(childId);
					}
					break;
				case 1:
					if (check) {
						selFriendIds.add(childId);
					} else {
						selFriendIds.remove(childId);
					}
					break;
				case 2:
					if (check) {
						selDoctorIds.add(childId);
					} else {
						selDoctorIds.remove(childId);
					}
					break;
				default:
					break;
				}
				int wholeSelect =selFamilyIds.size() +selFriendIds.size() +selDoctorIds.size();
				createTV.setText("删除好友");
				if (wholeSelect ==0) {
					createTV.setText("删除好友");
				}
			}
		}

		/**
		 * Applies the section checkbox to every child in that section, then rebuilds the section's
		 * id selection from the children's states.
		 */
		class Group_CheckBox_Click implements OnClickListener {
			private int	groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition =groupPosition;
			}

			@Override
			public void onClick(View v) {
				groupItems.get(groupPosition).toggle();
				int count =getRealChildrenCount(groupPosition);

				boolean check =groupItems.get(groupPosition).isChecked();

				for (int i =0; i <count; i++) {
					groupItems.get(groupPosition).childItems.get(i).setChecked(check);
				}

				ExampleAdapter.this.notifyDataSetChanged();
				// 按分组选择对应的选中列表
				List<String> selIds =groupPosition ==0 ? selFamilyIds : groupPosition ==1 ? selFriendIds : selDoctorIds;
				for (int i =0; i <count; i++) {
					boolean childrenIsChecked =groupItems.get(groupPosition).childItems.get(i).isChecked();
					String childId =groupItems.get(groupPosition).childItems.get(i).getChildId();
					if (childrenIsChecked) {
						// The contains check avoids duplicates when rows were already ticked one
						// by one. For example, family ids a and b with a already selected give [a,
						// b], not [a, a, b].
						if (!selIds.contains(childId)) {
							selIds.add(childId);
						}
					} else {
						selIds.remove(childId);
					}
					createTV.setText("删除好友");
					if (selIds.size() ==0) {
						createTV.setText("删除好友");
					}
				}
			}
		}
	}
}
