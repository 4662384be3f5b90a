/*
 * Lets the signed-in user build a chat group from three cached contact lists (family, friends,
 * doctors) and send it to a remote service. initData turns the shared lists in GlobalConstant into
 * GroupItem and ChildItem rows for an expandable list. The nested click listeners keep the three
 * selected-ID lists and the create button's counter in step with the check boxes. Pressing create
 * with at least one selection and a name runs createGroup, which posts a JSON CreateGroupMod.
 * GroupListCallBack parses the reply with CreateGroupParser and either stores the new group ID and
 * closes the screen or re-enables the button.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.CreateGroupMod;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.AnimatedExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;

/**
 * Group positions 0, 1 and 2 mean family, friends and doctors everywhere in this class: in
 * initData, in both click listeners and in getRealChildView.
 */
public class  HealthCreGroupActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "HealthCreGroupActivity";
	private AnimatedExpandableListView listView;
	/**
	 * initData replaces this with the shared GlobalConstant list itself, so an index here is the
	 * same as the childPosition the adapter is given.
	 */
	private List<AppUserRegistInfo> familyList=new ArrayList<AppUserRegistInfo>();
	private List<FamilyUserFriend> friendList=new ArrayList<FamilyUserFriend>();
	private List<ServiceDoctor> doctorList=new ArrayList<ServiceDoctor>();
	private Button backButton;
	/**
	 * This is the same list object the adapter holds as groupItems, so the listeners reach the
	 * same items through either name.
	 */
	private List<GroupItem> parentGroupItems;
	private List<String> groupTitleList;
	private ExampleAdapter adapter;
	private TextView createTV;
	/**
	 * These hold the IDs of checked rows for each section. Their combined size drives the counter
	 * on createTV and the empty-selection check in onClick.
	 */
	private List<String> selFamilyIds=new ArrayList<String>();
	private List<String> selFriendIds=new ArrayList<String>();
	private List<String> selDoctorIds=new ArrayList<String>();
	@ViewInject(R.id.et_group_name)
	private EditText et_group_name;
	private String title;//标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_create_group);
		// Injection has to come after setContentView, because et_group_name is looked up in the
		// layout that call inflates.
		ViewUtils.inject(this);
		initView();
		initData();
		Log.e(TAG, "onCreateonCreateonCreate");
	}
	private void initView(){
		backButton=(Button) findViewById(R.id.Button01);
		findViewById(R.id.ll_deal_friend).setVisibility(View.GONE);
		listView=(AnimatedExpandableListView) findViewById(R.id.ListView01);
		createTV=(TextView) findViewById(R.id.TextView10);
		createTV.setOnClickListener(this);
		// The label starts without a count. The listeners add "(n)" only while at least one person
		// is selected.
		createTV.setText(getString(R.string.create_group_num));
	}
	private void initData(){
		getActivityHelper().setActionBarTitle("创建交流群");
		getActivityHelper().setupActionLeftButton("返回", this);
		// These are plain assignments, so this screen and GlobalConstant share the same list
		// objects rather than copies.
		familyList=GlobalConstant.familyList;
		friendList=GlobalConstant.friendList;
		doctorList=GlobalConstant.doctorList;
		groupTitleList=new ArrayList<String>();
		groupTitleList.add("家庭成员");
		groupTitleList.add("我的好友");
		groupTitleList.add("我的医生");
		
		parentGroupItems=new ArrayList<HealthCreGroupActivity.GroupItem>();
		for(int i=0;i<groupTitleList.size();i++){
			GroupItem groupItem=new GroupItem();
			groupItem.title=groupTitleList.get(i);
			// The loop index picks which source list fills the section. Children are added in
			// source-list order, which is what lets getRealChildView index the source lists by
			// childPosition.
			switch (i) {
			case 0://家人
				for(int j=0;j<familyList.size();j++){
					ChildItem tempChildItem=new ChildItem();
					tempChildItem.name=familyList.get(j).getUserName();
					// The family year is turned into a String by appending it to a StringBuilder.
					// The friend and doctor years are stored as returned.
					tempChildItem.year=new StringBuilder().append(familyList.get(j).getYear()).toString();
					tempChildItem.setChildId(familyList.get(j).getId());
					groupItem.childItems.add(tempChildItem);
				}
				break;
			case 1://好友
				for(int j=0;j<friendList.size();j++){
					ChildItem tempChildItem=new ChildItem();
					tempChildItem.name=friendList.get(j).getRealName();
					tempChildItem.setChildId(friendList.get(j).getId());
					tempChildItem.year=friendList.get(j).getYear();
					tempChildItem.image=friendList.get(j).getImage();
					groupItem.childItems.add(tempChildItem);
				}
				break;
			case 2://医生
				for(int j=0;j<doctorList.size();j++){
					ChildItem tempChildItem=new ChildItem();
					tempChildItem.name=doctorList.get(j).getRealName();
					tempChildItem.setChildId(doctorList.get(j).getId());
					tempChildItem.year=doctorList.get(j).getYear();
					groupItem.childItems.add(tempChildItem);
				}
				break;
			default:
				break;
			}
			parentGroupItems.add(groupItem);
		}
		
		
		adapter=new ExampleAdapter(this,parentGroupItems);
		listView.setAdapter(adapter);
		// Right after setAdapter every group is collapsed, so the visible count equals the number
		// of groups (three), and each one is then expanded.
		final int groupCount=listView.getCount();
		for(int i=0;i<groupCount;i++){
			listView.expandGroup(i);
		}
		listView.setGroupIndicator(this.getResources().getDrawable(R.drawable.expandablelistviewselector));
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}
				// Returning true consumes the click, so only the animated expand or collapse runs,
				// not the list's default toggle.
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
			// This check means createGroup never runs with an empty selection. Its removal of the
			// trailing comma depends on at least one "id:type," entry being present.
			if(selFamilyIds.size()==0&&selFriendIds.size()==0&&selDoctorIds.size()==0){
				Toast.makeText(HealthCreGroupActivity.this, "请先选择群组成员", Toast.LENGTH_LONG).show();
				Log.e(TAG, "请先选择群组成员");
			}else{
				title=et_group_name.getText().toString().trim();
				// When StringHelper.isText rejects the trimmed name, a message is shown and
				// nothing is sent.
				if(!StringHelper.isText(title)){
					Utils.Toast("请输入群名称");
					return;}
				createGroup();				
			}
			break;
		case R.id.actionbar_left_btn:
			finish();
			break;

		default:
			break;
		}
		
	}
	private void createGroup(){
		// The button stays unclickable until GroupListCallBack re-enables it on failure. On
		// success the activity finishes instead, which blocks a second submission.
		createTV.setClickable(false);
		//选择的用户id
		final ArrayList<GroupMemberMod> addMemberMods=new ArrayList<GroupMemberMod>();
			// The creator is always the first entry in the member list, typed as USER_TYPE and
			// named from the login info.
			GroupMemberMod tempSelfMod=new GroupMemberMod();
			tempSelfMod.setId(HEApplication.getInstance().getLoginRegistUserInfo().id);
			tempSelfMod.setUserType(GlobalConstant.USER_TYPE);
			String selfName=HEApplication.getInstance().getLoginRegistUserInfo().getUserName();
			tempSelfMod.setRealName(selfName);
			addMemberMods.add(tempSelfMod);
		//最终创建群组传递bean
		CreateGroupMod createGroupMod=new CreateGroupMod();
		createGroupMod.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
		// This collects "id:type," pairs in the order family, friends, doctors. Family and friends
		// get USER_TYPE and doctors get DOCTOR_TYPE.
		String tempMemberId="";
		
		for(int i=0;i<selFamilyIds.size();i++){
			tempMemberId+=selFamilyIds.get(i)+":"+GlobalConstant.USER_TYPE+",";
			GroupMemberMod tempGrMod=new GroupMemberMod();
			tempGrMod.setId(selFamilyIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			String tempName="";
			// This is a linear search for the display name. If no entry matches, the member keeps
			// an empty name but is still added.
			for(int j=0;j<familyList.size();j++){
				if(familyList.get(j).getId().equals(selFamilyIds.get(i))){
					tempName=familyList.get(j).getUserName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 家庭成员id:"+tempMemberId);
		for(int i=0;i<selFriendIds.size();i++){
			tempMemberId+=selFriendIds.get(i)+":"+GlobalConstant.USER_TYPE+",";
			GroupMemberMod tempGrMod=new GroupMemberMod();
			tempGrMod.setId(selFriendIds.get(i));
			tempGrMod.setUserType(GlobalConstant.USER_TYPE);
			String tempName="";
			for(int j=0;j<friendList.size();j++){
				if(friendList.get(j).getId().equals(selFriendIds.get(i))){
					tempName=friendList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 好友成员id:"+tempMemberId);
		for(int i=0;i<selDoctorIds.size();i++){
			tempMemberId+=selDoctorIds.get(i)+":"+GlobalConstant.DOCTOR_TYPE+",";
			GroupMemberMod tempGrMod=new GroupMemberMod();
			tempGrMod.setId(selDoctorIds.get(i));
			tempGrMod.setUserType(GlobalConstant.DOCTOR_TYPE);
			String tempName="";
			for(int j=0;j<doctorList.size();j++){
				if(doctorList.get(j).getId().equals(selDoctorIds.get(i))){
					tempName=doctorList.get(j).getRealName();
					break;
				}
			}
			tempGrMod.setRealName(tempName);
			addMemberMods.add(tempGrMod);
		}
		Log.e(TAG, "健康互联主页 创建群组 医生成员id:"+tempMemberId);
		Log.e(TAG, "健康互联主页 创建群组 全部成员总数:"+addMemberMods.size()+"\n"+addMemberMods);
		// The member list is published globally before the request is sent, so it is set whether
		// or not creation later succeeds.
		GlobalConstant.addMembers=addMemberMods;
		// This drops the final comma. For example, family "a" and doctor "d" give
		// "a:USER_TYPE,d:DOCTOR_TYPE," before this line and no trailing comma after it.
		tempMemberId=tempMemberId.substring(0,tempMemberId.length()-1 );
		Log.e(TAG, "健康互联主页 id移除后 创建群组:"+tempMemberId);
		createGroupMod.setGroupMemberId(tempMemberId);
		createGroupMod.setTitle(title);
		createGroupMod.setType(GlobalConstant.ADD_GROUP);
		Gson gson=new Gson();
		String json=gson.toJson(createGroupMod,CreateGroupMod.class);
		Log.e(TAG, "健康互联主页 创建群组:"+json);
		Log.e(TAG, "健康互联主页 创建群组编码后:"+Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_GROUPMANAGER");
		param.putInfo(json);
		AToolHttp toolHttp = new AToolHttp();
		// The request is asynchronous. Its result is handled only in GroupListCallBack, which
		// receives the finished member string.
		toolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new GroupListCallBack(tempMemberId));

		
	}
	/**
	 * Reads the reply to the create request. It fills the public fields from the JSON object that
	 * super.parser leaves in joObject and returns the group ID.
	 */
	class CreateGroupParser extends BaseParser{
		public String service;
		public String groupId;
		public String sessionId;
		public String errorCode;
		public String errorMsg;

		
		@Override
		public String parser(String ret) {

			super.parser(ret);
		
			// The fields are filled only when the inherited status equals SUCCESS_CODE. Otherwise
			// groupId is still null and null is returned.
			if (status == BaseParser.SUCCESS_CODE) {
				service = joObject.optString("service", "");
				sessionId = joObject.optString("sessionId", "");
				errorCode=joObject.optString("errorCode","");
				errorMsg=joObject.optString("errorMsg","");

				try {
					// A missing or empty groupId returns "" straight away and skips the URI
					// decoding.
					if (joObject.optString("groupId", "").isEmpty())
						return "";
					// This uses Uri.decode, so percent-escapes in the ID are turned back into
					// characters.
					groupId = Uri.decode(joObject.getString("groupId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			return groupId;
		}
	}
    /**
     * Handles the create response and is the only place that re-enables createTV after createGroup
     * disabled it.
     */
    private class GroupListCallBack extends AjaxCallBack<String> {
        private String tempMemberId;
        public GroupListCallBack(String tempMemberId){
        	this.tempMemberId=tempMemberId;
        }
        @Override
        public void onSuccess(String arg0) {
            super.onSuccess(arg0);
            try {
				// The decoded text is used only for the log. The parser receives the raw arg0.
				Log.e(TAG, "arg0:"+URLDecoder.decode(arg0, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            CreateGroupParser parser=new CreateGroupParser(){};
           String createGroupId=parser.parser(arg0);
           // Success is decided by the parser's status, not by the returned ID, so an empty ID can
           // still be stored.
           if (parser.status == BaseParser.SUCCESS_CODE) {  
        	   // Other code reads the new group's ID from this global after the screen closes.
        	   GlobalConstant.CREATE_GROUP_ID=createGroupId;
        	   Log.e(TAG, "成功创建的群组id:"+GlobalConstant.CREATE_GROUP_ID);
        	   Toast.makeText(HealthCreGroupActivity.this, "群组创建成功", Toast.LENGTH_LONG).show();
			  HealthCreGroupActivity.this.finish();
          }else{
        	  String error="";
        	  error=parser.error;
        	  Toast.makeText(HealthCreGroupActivity.this, "群组创建失败", Toast.LENGTH_LONG).show();
        	  // The button is re-enabled so the user can try again.
        	  createTV.setClickable(true);
          }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // The same applies to a transport failure: the button becomes clickable again.
            createTV.setClickable(true);
        }
    }
	/**
	 * Builds the section headers and person rows from groupItems. Each checkbox or row click
	 * updates the model, the selected-ID lists and the counter label.
	 */
	private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private List<GroupItem> groupItems;
		private LayoutInflater layoutInflater;

		/**
		 * This listener is attached to a section's checkbox. It sets every child in that section
		 * to the section's new state and syncs the matching ID list.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			public void onClick(View v) {
				// 改变总item状态
				groupItems.get(groupPosition).toggle();

				// 刷新数据
				int childrenCount = getRealChildrenCount(groupPosition);
				// Toggling first and then copying the result means a partly checked section
				// becomes fully checked or fully unchecked. It never ends up inverted child by
				// child.
				boolean groupIsChecked = groupItems.get(groupPosition).isChecked();

				for (int i = 0; i < childrenCount; i++) {
					groupItems.get(groupPosition).childItems.get(i).setChecked(
							groupIsChecked);
				}
				// The refresh redraws the child rows so their checkboxes show the new state.
				notifyDataSetChanged();
				for (int i = 0; i < childrenCount; i++) {
					boolean childrenIsChecked = groupItems.get(groupPosition).childItems
							.get(i).isChecked();
					String childId = groupItems.get(groupPosition).childItems
							.get(i).getChildId();
					// The section position chooses the ID list: 0 for family, 1 for friends,
					// anything else for doctors.
					List<String> selIds = groupPosition == 0 ? selFamilyIds : (groupPosition == 1 ? selFriendIds : selDoctorIds);
					if (childrenIsChecked) {
						// The contains check stops an ID from being added twice when checking a
						// section that already had some children selected.
						if (!selIds.contains(childId)) {
							selIds.add(childId);
						}
					} else {
						selIds.remove(childId);
					}

					// The label is recomputed inside the loop, so after the last child it shows
					// the final total. For example, 2 family plus 1 doctor gives the label text
					// followed by "(3)".
					int wholeSelect=selFamilyIds.size()+selFriendIds.size()+selDoctorIds.size();
					createTV.setText(getString(R.string.create_group_num)+"("+wholeSelect+")");
					if(wholeSelect==0){
						createTV.setText(getString(R.string.create_group_num));
					}
				}
			}
		}

		/**
		 * checkBox 点击事件
		 */

		class Child_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;
			private int childPosition;

			private CheckBox checkBox;

			public Child_CheckBox_Click(int groupPosition, int childPosition,
					CheckBox checkBox) {
				super();
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
				this.checkBox = checkBox;
			}

			/**
			 * This runs when a whole person row is tapped. It toggles that child, sets the
			 * section's check to "all children checked", updates the row checkbox, and adds or
			 * removes the ID in the section's list.
			 */
			public void onClick(View v) {

				// 改变子item状态
				parentGroupItems.get(groupPosition).childItems
						.get(childPosition).toggle();
				// 刷新组item 数据
				boolean childrenAllIsChecked = true;
				// The child's new state is read after the toggle, so true here means the tap
				// selected the person.
				int childrenCount = getRealChildrenCount(groupPosition);
				boolean childrenIsChecked = groupItems.get(groupPosition).childItems
						.get(childPosition).isChecked();
				String childId = groupItems.get(groupPosition).childItems
						.get(childPosition).getChildId();

				
				// The section stays checked only if every child is checked. A section with zero
				// children counts as all checked.
				for (int i = 0; i < childrenCount; i++) {
					if (!groupItems.get(groupPosition).childItems.get(i).isChecked()) {
						childrenAllIsChecked = false;
					}
				}

				groupItems.get(groupPosition).setChecked(childrenAllIsChecked);
				// The row checkbox is set by hand because tapping the row does not go through the
				// checkbox's own toggle.
				checkBox.setChecked(childrenIsChecked);
				// Here the ID is added without a contains check. Removal takes out one matching
				// entry.
				switch (groupPosition) {
				case 0:
					if(childrenIsChecked){
						selFamilyIds.add(childId);
					}else{
						selFamilyIds.remove(childId);
					}
					break;
				case 1:
					if(childrenIsChecked){
						selFriendIds.add(childId);
					}else{
						selFriendIds.remove(childId);
					}
					break;
				case 2:
					if(childrenIsChecked){
						selDoctorIds.add(childId);
					}else{
						selDoctorIds.remove(childId);
					}
					break;
				default:
					break;
				}
				// The label works as in Group_CheckBox_Click: it shows "(n)" for a non-zero total
				// and the bare string for zero.
				int wholeSelect=selFamilyIds.size()+selFriendIds.size()+selDoctorIds.size();
				createTV.setText(getString(R.string.create_group_num)+"("+wholeSelect+")");
				if(wholeSelect==0){
					createTV.setText(getString(R.string.create_group_num));
				}
			}

		}

		public ExampleAdapter(Context context,List<GroupItem> groupItems) {
			layoutInflater = LayoutInflater.from(context);
			this.groupItems=groupItems;
		}

		public ChildItem getChild(int groupPosition, int childPosition) {
			return groupItems.get(groupPosition).childItems.get(childPosition);
		}

		/**
		 * IDs are just positions within the group, which is why hasStableIds returns false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * A fresh row is inflated on every call and convertView is ignored. Name, year, gender and
		 * picture come straight from the source list, indexed by childPosition.
		 */
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			convertView = layoutInflater.inflate(R.layout.activity_health_create_list_item, parent, false);
			if(groupPosition==0){
				EgretImageView iconIV=(EgretImageView) convertView.findViewById(R.id.ImageView01);
				iconIV.setImageUrl(familyList.get(childPosition).getPicturePath(),R.drawable.oe_user2,0);
				TextView nameTV=(TextView) convertView.findViewById(R.id.TextView01);
				ImageView genderIV=(ImageView)convertView.findViewById(R.id.ImageView02);
				TextView yearTV=(TextView) convertView.findViewById(R.id.TextView02);
				nameTV.setText(familyList.get(childPosition).getUserName()+"");
				yearTV.setText(familyList.get(childPosition).getYear()+"");
				// Any sex value other than GENTLEMEN, including null, shows the second gender
				// icon.
				if(GlobalConstant.GENTLEMEN.equals(familyList.get(childPosition).getSex())){
					genderIV.setImageResource(R.drawable.userman);
				}else{
					genderIV.setImageResource(R.drawable.userwomen);
				}
			}else if(groupPosition==1){
				EgretImageView iconIV=(EgretImageView) convertView.findViewById(R.id.ImageView01);
				iconIV.setImageUrl(friendList.get(childPosition).getImage(),R.drawable.oe_user2,0);
				TextView nameTV=(TextView) convertView.findViewById(R.id.TextView01);
				ImageView genderIV=(ImageView)convertView.findViewById(R.id.ImageView02);
				TextView yearTV=(TextView) convertView.findViewById(R.id.TextView02);
				nameTV.setText(friendList.get(childPosition).getRealName()+"");
				yearTV.setText(friendList.get(childPosition).getYear()+"");
				if(GlobalConstant.GENTLEMEN.equals(friendList.get(childPosition).getSex())){
					genderIV.setImageResource(R.drawable.userman);
				}else{
					genderIV.setImageResource(R.drawable.userwomen);
				}
			}else{
				EgretImageView iconIV=(EgretImageView) convertView.findViewById(R.id.ImageView01);
				iconIV.setImageUrl("",R.drawable.oe_doctor2,0); 
				TextView nameTV=(TextView) convertView.findViewById(R.id.TextView01);
				ImageView genderIV=(ImageView)convertView.findViewById(R.id.ImageView02);
				TextView yearTV=(TextView) convertView.findViewById(R.id.TextView02);
				nameTV.setText(doctorList.get(childPosition).getRealName()+"");
				yearTV.setText(doctorList.get(childPosition).getYear()+"");
				if(GlobalConstant.GENTLEMEN.equals(doctorList.get(childPosition).getSex())){
					genderIV.setImageResource(R.drawable.userman);
				}else{
					genderIV.setImageResource(R.drawable.userwomen);
				}
			}
			// 获得checkbox
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.ImageView03);
			// The checkbox reflects the model flag, so redraws after notifyDataSetChanged show the
			// current selection.
			checkBox.setChecked(parentGroupItems.get(groupPosition).childItems
					.get(childPosition).isChecked);
			// The listener goes on the whole row, so tapping anywhere on it toggles the selection.
			convertView.setOnClickListener(new Child_CheckBox_Click(
					groupPosition, childPosition, checkBox));
			return convertView;
		
		}

		public int getRealChildrenCount(int groupPosition) {
			return groupItems.get(groupPosition).childItems.size();
		}

		public GroupItem getGroup(int groupPosition) {
			return groupItems.get(groupPosition);
		}

		public int getGroupCount() {
			return groupItems.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupHolder holder;
			GroupItem item = getGroup(groupPosition);
			// Header rows are recycled through a GroupHolder tag. The checkbox is still looked up
			// on every bind.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_health_create_group_item, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.title.setText(item.title);

			// 获得checkbox
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.ImageView03);
			checkBox.setChecked(item.isChecked);
			// A new listener is attached on every bind, so it always carries the position
			// currently shown by the recycled view.
			checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			
			return convertView;

		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	

	/**
	 * 整个item数据
	 * 
	 */
private static class GroupItem {
	/**
	 * This is the section title shown in the header, taken from groupTitleList.
	 */
	String title;
	List<ChildItem> childItems = new ArrayList<ChildItem>();
	/**
	 * This is true when the whole section is selected. It is set by the header checkbox or derived
	 * from the children by Child_CheckBox_Click.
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
private static class GroupHolder {
	TextView title;

}

	/**
	 * 子item 数据
	 * 
	 */
	private static class ChildItem {
		String name;
		String year;
		/**
		 * This ID is what gets stored in the sel*Ids lists and later sent as a member ID.
		 */
		String childId;
		String image;

		/**
		 * This is the selection flag that getRealChildView copies into the row checkbox on each
		 * redraw.
		 */
		boolean isChecked;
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

	private static class ChildHolder {
		TextView title;
		TextView hint;
	}
}
