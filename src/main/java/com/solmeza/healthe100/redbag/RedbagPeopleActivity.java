/*
 * Shows the signed-in user's family members, friends and doctors in an expandable, checkable list
 * and passes the chosen recipients to RedbagSendActivity. Data arrives in three stages: the lists
 * in GlobalConstant are shown at once, then a cached JSON copy in LocalHCMainTable replaces them
 * if one exists, then a USER_FRIEND_LIST server request replaces them again and rewrites the
 * cache. NormalParser fills redFamilyList, redFriendList, redDoctorList and tempHcMod, and
 * initMembers plus initAdapter rebuild the list from those lists. Checkbox listeners keep
 * per-group id and name lists, which createGroup joins into comma-separated extras.
 */
package com.solmeza.healthe100.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.db.LocalHCMainTable;
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.LocalHCMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.view.AnimatedExpandableListView;
import com.loopj.android.image.EgretImageView;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包赠送 选择送红包的 赠送人员列表界面
 */
public class RedbagPeopleActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RedbagPeopleActivity"; 
	private Button backButton;
	
	/**
	 * The view's expand and collapse animations are driven by the group click listener in
	 * initAdapter.
	 */
	private AnimatedExpandableListView listView;
	private ExampleAdapter adapter;
	/**
	 * Rebuilt by initMembers on every refresh; index 0 is family, 1 friends, 2 doctors, matching
	 * groupTitleList and the position checks in getRealChildView.
	 */
	private List<GroupItem> parentGroupItems;
	private TextView createTV;
	
	/**
	 * Shared with the GlobalConstant lists of the same names; each successful parse replaces these
	 * references and copies them back to GlobalConstant.
	 */
	public List<AppUserRegistInfo> redFamilyList;
	public List<FamilyUserFriend> redFriendList;
	public List<ServiceDoctor> redDoctorList;
	
	private List<String> groupTitleList; // 列表组的 组头标题 

	private String serviceNo; // 当前登录用户的 编号和序列号
	private String userSeq;
	private ProgressDialogHelper helper;
	
	/**
	 * Set in initData, e.g. user id "u7" gives the key "u7_redbag", so each signed-in user has a
	 * separate cached list.
	 */
	private String localDataId = ""; // 本地存储的列表数据 id 为 登陆用户id + _redbag
	private String localMainData = ""; // 本地存储的列表数据
	/**
	 * Collects the three lists as NormalParser sets them; it is serialized with Gson into the
	 * local store after a successful server reply.
	 */
	private LocalHCMod tempHcMod = new LocalHCMod(); 
	private String userId; 
	
	private FriendsListParser tempParser = new FriendsListParser(); // 解析查询的联系人 json
	/**
	 * Ids and names are added and removed in pairs, so createGroup can read the name at the same
	 * index as each id.
	 */
	private List<String> selFamilyIds = new ArrayList<String>(); // 存储选择的 家庭成员/好友/医生 id list
	private List<String> selFriendIds = new ArrayList<String>();
	private List<String> selDoctorIds = new ArrayList<String>();
	private List<String> selFamilyNames = new ArrayList<String>(); // 存储选择的 家庭成员/好友/医生 名称 list
	private List<String> selFriendNames = new ArrayList<String>();
	private List<String> selDoctorNames = new ArrayList<String>();
	
    /**
     * initView must run first because initData rebuilds the list and needs listView and createTV
     * to be assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_redbag_people);
        initView(); // 初始化控件
        initData(); // 初始化数据
    }

    private void initView() {
    	// Back finishes the activity; the "next" text view starts the send step, both through
    	// onClick below.
    	backButton = (Button) findViewById(R.id.Button01);
    	listView = (AnimatedExpandableListView) findViewById(R.id.ListView01);
    	createTV = (TextView) findViewById(R.id.TextView10);
    	createTV.setOnClickListener(this);
    	createTV.setText(getString(R.string.red_bag_next));
    	backButton.setOnClickListener(this);
    	
    }
    
    // 开始直接从全局变量中取数据
    private void initWhenOnCreate() {
    	// Takes the lists as references, not copies, so the first render shows whatever
    	// GlobalConstant held before this screen opened.
    	redFamilyList = GlobalConstant.redFamilyList;
		redFriendList = GlobalConstant.redFriendList;
		redDoctorList = GlobalConstant.redDoctorList;
		parentGroupItems = new ArrayList<GroupItem>();
    }
    
    /**
     * Runs the three-stage load: global lists, then the cache, then a server request that always
     * starts at the end of this method.
     */
    private void initData() {
    	// 用户参数
    	serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this) + "";
		// 获取登录用户id,用于生成本地数据存储id
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		// The cache key depends on the login user id, so getLoginRegistUserInfo must already
		// return a user when this screen opens.
		localDataId = userId + "_redbag";
		Log.e(TAG, "当前用户id & 数据存储id:" +  userId);
		// 变量参数初始化
		helper = new ProgressDialogHelper(this);
		// The order of these titles fixes the group indexes 0, 1 and 2 used by every switch and
		// position check below.
		groupTitleList = new ArrayList<String>();
		groupTitleList.add("家庭成员");
		groupTitleList.add("我的好友");
		groupTitleList.add("我的医生");
		
		// initMembers walks the three red lists, so they must be assigned here before the first
		// build.
		initWhenOnCreate();
		initMembers(); // 先提前给好 分组list
		initAdapter(); // 为扩展列表填充组和成员 先开始直接从全局变量中取数据
		
		// 再判断本地是否存有该登录用户的数据
		boolean isExist = LocalHCMainTable.getInstance().isExistByDataId(localDataId);
		// Passing true makes the parser read appUser, userFriend and familyDoctor directly from
		// the cached object, with no familyResult wrapper.
		if (isExist) { // 有数据则直接读取解析显示,之后再查询服务器更新
			localMainData = LocalHCMainTable.getInstance().readLocalByDataId(localDataId);
			tempParser.parser(localMainData, true);
			
			// 重新赋值给全局变量
			GlobalConstant.redFamilyList = redFamilyList;
			GlobalConstant.redFriendList = redFriendList;
			GlobalConstant.redDoctorList = redDoctorList;
			
			// 并加载数据
			initMembers(); // 先提前给好 分组list
			initAdapter(); // 为扩展列表填充组和成员 先开始直接从全局变量中取数据
			
		} else { // 本地还没存入过数据(首次加载时),直接存入
			// 一. 先给mod对像赋值
			tempHcMod.setUserId(localDataId);
			tempHcMod.setFamilyList(redFamilyList);
			tempHcMod.setFriendList(redFriendList);
			tempHcMod.setDoctorList(redDoctorList);
			// 二,把mod对像转换成Gson字符串
			Gson gson = new Gson();
			// Saves the current global lists as the first cache entry, so the next visit takes the
			// cached branch even if the server request fails.
			String localData = gson.toJson(tempHcMod, LocalHCMod.class);
			Log.e(TAG, "初始化存储 健康互联主页 gson格式化后:" + localData);
			// 三,保存Gson字符串
			LocalHCMainTable.getInstance().save(localDataId, localData);
		}
		
		// 请求加载 好友 列表数据 
    	getFriendsList();
    }
    
    
    /**
     * 查询好友列表
     */
    private void getFriendsList() {
		// The loading dialog stays up until FriendsListCallBack dismisses it in either onSuccess
		// or onFailure.
		helper.showLoading("正在更新数据，请稍后...");
		// Only serviceNo and userSeq are set; Gson leaves out null fields by default, so userId
		// and groupId do not appear in the request.
		SearchGroupModel searchGroupMod = new SearchGroupModel();
		searchGroupMod.setServiceNo(serviceNo);
		searchGroupMod.setUserSeq(userSeq);
		Gson gson = new Gson();
		String searchGroupJson = gson.toJson(searchGroupMod, SearchGroupModel.class);
		Log.e(TAG, "红包赠送 查询好友列表:" + searchGroupJson);
		// The Base64 form is only logged; the request itself carries the plain JSON through
		// BaseParam.putInfo.
		Log.e(TAG, "红包赠送 查询好友列表编码后:" + Base64.encodeToString(searchGroupJson.getBytes(), Base64.DEFAULT));
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_LIST");
		param.putInfo(searchGroupJson);
		
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new FriendsListCallBack());
	}
    
    /**
     * 查询好友列表 网络回调方法
     * 
     */
    private class FriendsListCallBack extends AjaxCallBack<String> {
    	
    	/**
    	 * Parses before checking status, so the red lists may already be replaced when status
    	 * later shows an error.
    	 */
    	@Override
    	public void onSuccess(String response) {
    		super.onSuccess(response);
    		helper.dismissDialog();
    		tempParser.parser(response, false);
    		// On success the screen is rebuilt from the new lists and the cache is overwritten
    		// with tempHcMod, so the next visit shows this reply first.
    		if (tempParser.status == BaseParser.SUCCESS_CODE) { //成功
    			Log.e(TAG, "解析成功:...");
    			// 重新赋值给全局变量
    			GlobalConstant.redFamilyList = redFamilyList;
    			GlobalConstant.redFriendList = redFriendList;
    			GlobalConstant.redDoctorList = redDoctorList;
    			// 并加载数据
    			initMembers(); // 先提前给好 分组list
    			initAdapter(); // 为扩展列表填充组和成员 先开始直接从全局变量中取数据
    			// 成功再把请求到的数据更新到本地数据库
    			Gson gson = new Gson();
    			String localData = gson.toJson(tempHcMod, LocalHCMod.class);
    			LocalHCMainTable.getInstance().update(localDataId, localData);
    		} else { // 数据解析失败
    			// The error text is URL-decoded before logging, the same way NormalParser decodes
    			// field values.
    			Log.e(TAG, "解析失败:error" + Uri.decode(tempParser.error)); // 打印出来
    			Toast.makeText(getApplication(), "当前好友数据解析失败...",
    					Toast.LENGTH_SHORT).show();
    		}
    		
    	}
    	
    	/**
    	 * On network failure the lists shown from the cache or the globals stay in place and the
    	 * cache is not touched.
    	 */
    	@Override
    	public void onFailure(Throwable t, int errorNo, String strMsg) {
    		super.onFailure(t, errorNo, strMsg);
    		helper.dismissDialog();
    		Log.e(TAG, "红包赠送 查询好友列表 请求失败");
    		Toast.makeText(getApplication(), "无法获取好友信息,请检查当前网络...",
					Toast.LENGTH_SHORT).show();
    	}
    	
    }
    
    
    /**
     * 解析从服务器获取的 一个/多个联系人 所有系列信息 [一般及复杂]
     * 
     */
    public class FriendsListParser extends BaseParser {
    	// 返回信息字段
    	public String service;
    	/**
    	 * Filled only for server replies with a success status; cached data leaves them unchanged.
    	 */
    	public String sessionId;
    	public String errorCode;
    	public String errorMsg;
    	
    	/**
    	 * Always returns null; results are passed on through status, error, joObject and the lists
    	 * NormalParser sets, not through the return value.
    	 */
    	@Override
    	public Object parser(String ret, boolean local) {
    		if (local) {
    			// 从父类获得公用的解析返回数据info,把info转换成jobject
    			super.parser(ret, local);
    			// 拿到tempjObject,调用所有的3项解析
    			NormalParser(joObject, true);
    			
    		} else {
    			// 从父类获得公用的解析返回数据info,把info转换成jobject
    			super.parser(ret);
    			// NormalParser runs only when the base parser reports SUCCESS_CODE, so a failed
    			// reply leaves the lists unchanged.
    			if (status == SUCCESS_CODE) {
    				service = joObject.optString("service", "");
    				sessionId = joObject.optString("sessionId", "");
    				errorCode = joObject.optString("errorCode", "");
    				errorMsg = joObject.optString("errorMsg", "");
    				// 拿到tempjObject,调用所有的3项解析
    				NormalParser(joObject, false);
    			}
    		}
 	
    		return null;
    	}
    	
    }
    
    /**
     * 处理本地联系人/服务器联系人 普通系列信息[成员/好友/医生] 
     * @param joObject 待解析的json,服务器数据带familyResult字段
     * @param local true 为本地数据
     */
    private void NormalParser(JSONObject joObject, boolean local) {
    	// Each section replaces its list only when its key gives a non-empty string; a missing key
    	// keeps the old list, while an empty array "[]" is non-empty text and so sets an empty
    	// list.
    	try {
    		JSONObject tempAllObject;
    		if (local) { // true 本地数据,没有外层的familyResult
    			tempAllObject = joObject;
    		} else { // false 服务器网络
	    		// This check only logs; a missing familyResult makes getJSONObject throw below,
	    		// and the catch leaves all three lists as they were.
	    		if ("null".equals(joObject.optString("familyResult"))
					|| joObject.optString("familyResult").isEmpty()) { // familyResult 为空,当前没数据
					Log.e(TAG, "***result:为空 此时当前所有数据为空");
				}
    			JSONObject oj = joObject.getJSONObject("familyResult");
    			tempAllObject = oj;
    		}
    		
    		
    		// 判断家庭成员系列
    		if (!tempAllObject.optString("appUser", "").isEmpty()) { // appUser 不为空
    			// Lists are replaced section by section, so a JSONException in the friend or
    			// doctor section keeps the family list already set.
    			JSONArray familyAarray = tempAllObject.getJSONArray("appUser");
    			redFamilyList = new ArrayList<AppUserRegistInfo>();
    			for (int i=0; i<familyAarray.length(); i++){
    				AppUserRegistInfo tempFamily = new AppUserRegistInfo(); // 家庭成员 对象
    				JSONObject temp = familyAarray.getJSONObject(i);
    				// Every field is URL-decoded with Uri.decode; getString throws JSONException
    				// if any listed field is absent.
    				String userNO = Uri.decode(temp.getString("userServiceNo"));
    				// userSeq and year are converted with Integer.valueOf, which throws
    				// NumberFormatException on non-numeric text, and the JSONException catch below
    				// does not handle that exception.
    				int userSeq = Integer.valueOf(Uri.decode(temp.getString("userSeq")));
    				String userName = Uri.decode(temp.getString("userName"));
    				String sexF = Uri.decode(temp.getString("sex"));
    				int yearF = Integer.valueOf(Uri.decode(temp.getString("year")));
    				String id = Uri.decode(temp.getString("id"));
    				String picturePath = Uri.decode(temp.getString("picturePath"));
    				
    				tempFamily.setId(id);
    				tempFamily.setUserServiceNo(userNO);
					tempFamily.setUserSeq(userSeq);
					tempFamily.setUserName(userName);
					tempFamily.setSex(sexF);
					tempFamily.setYear(yearF);
					tempFamily.setPicturePath(picturePath);
    				
    				// 家庭成员 对象 添加进 家庭成员list
    				redFamilyList.add(tempFamily);
    			}
    			// tempHcMod gets the same list reference, so the copy saved to the cache matches
    			// what is shown.
    			tempHcMod.setFamilyList(redFamilyList); // 家庭成员 list 写到mod里
    			Log.e(TAG, "***appUser:不为空 家庭成员familyList.size()" + redFamilyList.size());
    			
    		} else { // appUser 为空
    			Log.e(TAG, "***appUser:为空 家庭成员整体为空");
    		}
    		
    		// 判断好友系列 
    		if (!tempAllObject.optString("userFriend", "").isEmpty()) { // userFriend 不为空
    			JSONArray fdArray = tempAllObject.getJSONArray("userFriend");
    			redFriendList = new ArrayList<FamilyUserFriend>();
    			for (int i=0; i<fdArray.length(); i++){
    				FamilyUserFriend tempFamily = new FamilyUserFriend(); // 好友成员 对象
    				JSONObject temp = fdArray.getJSONObject(i);
    				String idFd = Uri.decode(temp.getString("id"));
    				String realNameFd = Uri.decode(temp.getString("realName"));
    				String imageFd = Uri.decode(temp.getString("image"));
    				String sexFd = Uri.decode(temp.getString("sex"));
    				// Friends and doctors keep year as text, while family members store it as an
    				// int.
    				String yearFd = Uri.decode(temp.getString("year"));
    				String phoneFd = Uri.decode(temp.getString("phone"));

    				tempFamily.setId(idFd); 
    				tempFamily.setRealName(realNameFd);
    				tempFamily.setImage(imageFd);
    				tempFamily.setSex(sexFd);
    				tempFamily.setYear(yearFd);
    				tempFamily.setPhone(phoneFd);
    				
    				// 好友成员 对象 添加进 好友成员list
    				redFriendList.add(tempFamily);
    			}
    			tempHcMod.setFriendList(redFriendList); // 好友成员 list 写到mod里
    			Log.e(TAG, "***userFriend:不为空  好友成员friendList.size()" + redFriendList.size());
    			
    		} else { // userFriend 为空
    			Log.e(TAG, "***useFriend:为空 好友成员整体为空");
    		}
    		
    		// 判断医生系列 
    		if (!tempAllObject.optString("familyDoctor", "").isEmpty()) { // familyDoctor 不为空
    			JSONArray fdArray = tempAllObject.getJSONArray("familyDoctor");
    			redDoctorList = new ArrayList<ServiceDoctor>();
    			for (int i=0; i<fdArray.length(); i++){
    				ServiceDoctor tempFamily = new ServiceDoctor(); // 医生成员 对象
    				JSONObject temp = fdArray.getJSONObject(i);
    				String idDoc = Uri.decode(temp.getString("id"));
    				String realNameDoc = Uri.decode(temp.getString("realName"));
    				String deptId = Uri.decode(temp.getString("deptId"));
    				String orgId = Uri.decode(temp.getString("orgId"));
    				String phoneDoc = Uri.decode(temp.getString("phone"));
    				String yearDoc = Uri.decode(temp.getString("year"));
    				String sexDoc = Uri.decode(temp.getString("sex"));
    				String rank = Uri.decode(temp.getString("rank"));
    				String evaluate = Uri.decode(temp.getString("evaluate"));
    				String evaluateRate = Uri.decode(temp.getString("evaluateRate"));
    				String reDesc = Uri.decode(temp.getString("reDesc"));

    				tempFamily.setId(idDoc); 
    				tempFamily.setRealName(realNameDoc);
    				tempFamily.setDeptId(deptId);
    				tempFamily.setOrgId(orgId);
    				tempFamily.setPhone(phoneDoc);
    				tempFamily.setYear(yearDoc);
    				tempFamily.setSex(sexDoc);
    				tempFamily.setRank(rank);
    				tempFamily.setEvaluate(evaluate);
    				tempFamily.setEvaluateRate(evaluateRate);
    				tempFamily.setReDesc(reDesc);
    				// 医生成员 对象 添加进 医生成员list
    				redDoctorList.add(tempFamily);
    			}
    			tempHcMod.setDoctorList(redDoctorList); // 医生 成员 list 写到mod里
    			Log.e(TAG, "***familyFoctor:不为空  医生成员doctorList.size()" + redDoctorList.size());

    		} else { // familyDoctor 为空
    			Log.e(TAG, "***familyFoctor:为空 医生成员整体为空");
    		}
    		
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException****:");
		}
    }
    
    
    // listview的数据加载
    private void initMembers() {
    	// Builds one GroupItem per title, copying name, year, id and, for friends, image from the
    	// matching list; a new list is made each time, so earlier check state is not carried over.
    	parentGroupItems = new ArrayList<GroupItem>();
    	for (int i = 0; i < groupTitleList.size(); i++) {
    		GroupItem group = new GroupItem();
    		group.title = groupTitleList.get(i);
    		switch (i) {
			case 0: // 家庭成员
				for (int j = 0; j < redFamilyList.size(); j++) {
					ChildItem tempChildItem = new ChildItem();
					tempChildItem.name = redFamilyList.get(j).getUserName();
					// The int year is joined with "" to make a String, since ChildItem.year is a
					// String.
					tempChildItem.year = redFamilyList.get(j).getYear() + "";
					tempChildItem.childId = redFamilyList.get(j).getId();
					group.childItems.add(tempChildItem);
				}
				break;
			case 1: // 我的好友
				for (int j = 0; j < redFriendList.size(); j++) {
					ChildItem tempChildItem = new ChildItem();
					tempChildItem.name = redFriendList.get(j).getRealName();
					tempChildItem.childId = redFriendList.get(j).getId();
					tempChildItem.year = redFriendList.get(j).getYear();
					tempChildItem.image = redFriendList.get(j).getImage();
					group.childItems.add(tempChildItem);
				}
				break;
			case 2: // 我的医生
				for (int j = 0; j < redDoctorList.size(); j++) {
					ChildItem tempChildItem = new ChildItem();
					tempChildItem.name = redDoctorList.get(j).getRealName();
					tempChildItem.childId = redDoctorList.get(j).getId();
					tempChildItem.year = redDoctorList.get(j).getYear();
					group.childItems.add(tempChildItem);
				}
				break;

			default:
				break;
			}
    		
    		parentGroupItems.add(group);
		}
    }
    
    // listview适配器
	private void initAdapter() {
		// Must run after initMembers, because the adapter holds the parentGroupItems list that
		// exists at this moment.
		adapter = new ExampleAdapter(this, parentGroupItems);

		listView.setAdapter(adapter);

		// Right after setAdapter every group is collapsed, so the flat item count equals the group
		// count, which is 3 here.
		final int groupCount = listView.getCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i); // 默认展开
		}
		listView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expandablelistviewselector));
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}
				// Returning true consumes the click, so only the animated expand or collapse above
				// runs and the default toggle does not.
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves long presses unhandled, so they fall through to the usual
				// click behavior.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// The ids match the views bound in initView: Button01 is back and TextView10 is "next".
		switch (view.getId()) {
		case R.id.Button01:
			this.finish();
			break;

		case R.id.TextView10: 
	     // 第一步选择完成(下一步),应先判断选择的人员是否大于0个,再跳到选择赠送金额界面,若为0个,提醒选择后继续
			if (selFamilyIds.size()==0 && selFriendIds.size()==0
					&& selDoctorIds.size()==0) {
				Toast.makeText(this, "请先选择赠送人员...", Toast.LENGTH_LONG).show();
				Log.e(TAG, "请先选择赠送人员...");
				return;
			}
			// 选择的人员个数大于0个,跳到选择赠送金额界面
			createTV.setText(getString(R.string.red_bag_next));
			createGroup();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 新建群组/下一步
	 */
	private void createGroup() {
		// Disabling clicks stops a second tap from starting a second send screen, since this
		// method also finishes the activity.
		createTV.setClickable(false);
		String tempMemberId = "";
		String tempMemberName = "";
		// Ids and names are built in family, friend, doctor order, each followed by a comma.
		for (int j = 0; j < selFamilyIds.size(); j++) { // 家庭成员选择的id
			tempMemberId += (selFamilyIds.get(j) + ",");
			tempMemberName  += (selFamilyNames.get(j) + ",");
		}
		Log.e(TAG, "健康互联主页 创建群组 家庭成员id:" + tempMemberId);
		
		for (int k = 0; k < selFriendIds.size(); k++) { // 我的好友选择的id
			tempMemberId += (selFriendIds.get(k) + ",");
			tempMemberName  += (selFriendNames.get(k) + ",");
		}
		Log.e(TAG, "健康互联主页 创建群组 好友成员id:" + tempMemberId);
		
		for (int l = 0; l < selDoctorIds.size(); l++) { // 我的医生选择的id
			tempMemberId += (selDoctorIds.get(l) + ",");
			tempMemberName  += (selDoctorNames.get(l) + ",");
		}
		Log.e(TAG, "健康互联主页 创建群组 医生成员id:" + tempMemberId);
		
		// Removes the trailing comma; e.g. family "a1" and friend "f2" give "a1,f2," and then
		// "a1,f2". onClick makes sure at least one id is selected, so the string is never empty
		// here.
		tempMemberId = tempMemberId.substring(0, tempMemberId.length()-1); // 去除最后的 ","
		Log.e(TAG, "健康互联主页 id移除,后 创建群组:" + tempMemberId);
		tempMemberName = tempMemberName.substring(0, tempMemberName.length()-1); // 去除最后的 ","
		Log.e(TAG, "健康互联主页 name移除,后 创建群组:" + tempMemberName);
		Intent sendIntent=new Intent(this, RedbagSendActivity.class);
		// The balance passed to this screen is forwarded unchanged to RedbagSendActivity.
		sendIntent.putExtra("balance", getIntent().getStringExtra("balance"));
		sendIntent.putExtra("receIds", tempMemberId);
		sendIntent.putExtra("receNames", tempMemberName);
		startActivity(sendIntent);
		this.finish();
	}
	
	
	// 适配器
	private class ExampleAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {
		/**
		 * The same list object as parentGroupItems, so check states changed through either
		 * reference are the same data.
		 */
		private List<GroupItem> groupItems;
		private LayoutInflater layoutInflater;

		public ExampleAdapter(Context context, List<GroupItem> groupItems) {
			layoutInflater = LayoutInflater.from(context);
			this.groupItems = groupItems;
		}

		@Override
		public ChildItem getChild(int groupPosition,
				int childPosition) {
			return groupItems.get(groupPosition).childItems
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates a fresh view on every call, so the checkbox state always comes from the
		 * ChildItem model rather than a reused view.
		 */
		@Override
		public View getRealChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.activity_health_create_list_item, parent, false);
			
			if (groupPosition == 0) { // 家庭成员item
				EgretImageView iconIV = (EgretImageView)view.findViewById(R.id.ImageView01);
	        	// Reads the red list at childPosition directly, which only works while the group's
	        	// children were built from that same list in the same order by initMembers.
	        	String iconPath = redFamilyList.get(childPosition).getPicturePath();
	        	iconIV.setImageUrl(iconPath, R.drawable.oe_user2, R.drawable.oe_user2);
				
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01); // 成员姓名
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02); // 成员性别
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02); // 成员年龄
				
				nameTV.setText(redFamilyList.get(childPosition).getUserName()+"");
				yearTV.setText(redFamilyList.get(childPosition).getYear()+""); // int 转 String,避免被当作资源id
				if (GlobalConstant.GENTLEMEN.equals(redFamilyList.get(childPosition).getSex())) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
				
			} else if (groupPosition == 1) { // 好友
				EgretImageView iconIV = (EgretImageView)view.findViewById(R.id.ImageView01);
	        	String iconPath = redFriendList.get(childPosition).getImage();
	        	iconIV.setImageUrl(iconPath, R.drawable.oe_user2, R.drawable.oe_user2);
				
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01); // 好友名称
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02); // 好友性别
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02); // 好友年龄
				
				nameTV.setText(redFriendList.get(childPosition).getRealName()+"");
				yearTV.setText(redFriendList.get(childPosition).getYear()+"");
				if (GlobalConstant.GENTLEMEN.equals(redFriendList.get(childPosition).getSex())) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
				
			} else { // 医生
				EgretImageView iconIV = (EgretImageView)view.findViewById(R.id.ImageView01);
	        	String iconPath = "";
	        	// Doctors have no picture field, so an empty path is passed and the doctor
	        	// placeholder drawable stands in.
	        	iconIV.setImageUrl(iconPath, R.drawable.oe_doctor2, R.drawable.oe_doctor2);
				
				TextView nameTV =(TextView) view.findViewById(R.id.TextView01); // 医生名称
				ImageView genderIV =(ImageView) view.findViewById(R.id.ImageView02); // 医生性别
				TextView yearTV =(TextView) view.findViewById(R.id.TextView02); // 医生年龄
				
				nameTV.setText(redDoctorList.get(childPosition).getRealName()+"");
				yearTV.setText(redDoctorList.get(childPosition).getYear()+"");
				if (GlobalConstant.GENTLEMEN.equals(redDoctorList.get(childPosition).getSex())) {
					genderIV.setImageResource(R.drawable.userman);
				} else {
					genderIV.setImageResource(R.drawable.userwomen);
				}
			}
			
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.ImageView03); // 选择checkbox
			// Reads from parentGroupItems, the same list object held by groupItems, so both
			// references give the same state.
			checkBox.setChecked(parentGroupItems.get(groupPosition).childItems.get(childPosition).isChecked);
			view.setOnClickListener(new Child_CheckBox_Click(groupPosition,
					childPosition, checkBox));
			
			return view;
		}

		/**
		 * Set on the whole row, so a tap anywhere on the row toggles the child, updates the
		 * group's all-checked flag and adds or removes the id and name.
		 */
		class Child_CheckBox_Click implements View.OnClickListener {
			private CheckBox checkBox;
			private int groupPosition;
			private int childPosition;

			public Child_CheckBox_Click(int groupPosition, int childPosition,
					CheckBox checkBox) {
				this.checkBox = checkBox;
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				// 1.切换点击的子条目选中状态
				parentGroupItems.get(groupPosition)
						.childItems.get(childPosition).toggle();

				// 2.得到本组子条目数
				int childrenCount = getRealChildrenCount(groupPosition);

				// 3.组状态预设为全选中true,若子没选中则改为false
				boolean childrenAllIsChecked = true;

				// Read after the toggle, so this is the new state that the switch below applies to
				// the sel lists.
				boolean childrenIsChecked = groupItems.get(groupPosition)
						.childItems.get(childPosition).isChecked();
				String childId = groupItems.get(groupPosition)
						.childItems.get(childPosition).getChildId(); 
				String childName = groupItems.get(groupPosition)
						.childItems.get(childPosition).getName();

				for (int i = 0; i < childrenCount; i++) { // 4.根据子的选中状态判断组状态
					if (!groupItems.get(groupPosition).childItems.get(i).isChecked()) {
						childrenAllIsChecked = false;
					}
				}

				// 5.设置组的选中状态
				groupItems.get(groupPosition).setChecked(
						childrenAllIsChecked);
				// 6.设置checkbox的选中状态
				checkBox.setChecked(childrenIsChecked);
				
				// 点击选择时加入到相应的用户id list中
				switch (groupPosition) {
				case 0: // 家庭成员
					if (childrenIsChecked) { // 选中状态,加入list
						selFamilyIds.add(childId);
						selFamilyNames.add(childName);
					} else { // 非选中状态,从list中去除
						selFamilyIds.remove(childId);
						selFamilyNames.remove(childName);
					}
					break;
				case 1: // 好友
					if (childrenIsChecked) { // 选中状态,加入list
						selFriendIds.add(childId);
						selFriendNames.add(childName);
					} else { // 非选中状态,从list中去除
						selFriendIds.remove(childId);
						selFriendNames.remove(childName);
					}
					break;
				case 2: // 医生
					if (childrenIsChecked) { // 选中状态,加入list
						selDoctorIds.add(childId);
						selDoctorNames.add(childName);
					} else { // 非选中状态,从list中去除
						selDoctorIds.remove(childId);
						selDoctorNames.remove(childName);
					}
					break;
				default:
					break;
				}
				
				// Counts all three groups; e.g. two family members and one doctor make the label
				// "next(3)", and zero restores the plain label.
				int wholeSelect = selFamilyIds.size()
						+ selFriendIds.size() + selDoctorIds.size();
				createTV.setText(getString(R.string.red_bag_next) + "(" + wholeSelect + ")"); // 带总数
				if (wholeSelect ==0) {
					createTV.setText(getString(R.string.red_bag_next));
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
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reuses convertView through GroupHolder for the title, but binds a new checkbox listener
		 * each time so the listener's position always matches this group.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			GroupItem group = getGroup(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_health_create_group_item, parent,
						false);
				holder.title = (TextView) convertView.
						findViewById(R.id.TextView01);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.title.setText(group.title);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ImageView03);
			checkBox.setChecked(group.isChecked);
			checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			return convertView;
		}

		/**
		 * Sets every child to the group's new state and then syncs the sel lists for the whole
		 * group.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				// 改变状态
				groupItems.get(groupPosition).toggle();
				// 获得该组是否选中
				int childrenCount = getRealChildrenCount(groupPosition);
				boolean groupIsChecked = groupItems.get(
						groupPosition).isChecked();
				// 改变子条目的状态
				for (int i = 0; i < childrenCount; i++) {
					groupItems.get(groupPosition).childItems.get(i)
							.setChecked(groupIsChecked);
				}
				// 刷新列表
				notifyDataSetChanged();
				
				// 同步选中的 id/名称 list
				List<String> selIds = groupPosition == 0 ? selFamilyIds
						: (groupPosition == 1 ? selFriendIds : selDoctorIds);
				List<String> selNames = groupPosition == 0 ? selFamilyNames
						: (groupPosition == 1 ? selFriendNames : selDoctorNames);
				for (int i = 0; i < childrenCount; i++) {
					boolean childrenIsChecked = groupItems.get(groupPosition)
							.childItems.get(i).isChecked();
					String childId = groupItems.get(groupPosition)
							.childItems.get(i).getChildId();
					String childName = groupItems.get(groupPosition)
							.childItems.get(i).getName();
					if (childrenIsChecked) { // 选中状态,加入list
						// The contains check stops an id from being added twice when some children
						// were already selected one by one before the group was checked.
						if (!selIds.contains(childId)) {
							selIds.add(childId);
							selNames.add(childName);
						}
					} else { // 非选中状态,从list中去除
						selIds.remove(childId);
						selNames.remove(childName);
					}
					int wholeSelect = selFamilyIds.size()
							+ selFriendIds.size() + selDoctorIds.size();
					// The label here is built with String.format on the red_bag_next string, not
					// by appending "(count)" as the child click does.
					createTV.setText(String.format(getString(R.string.red_bag_next),wholeSelect));
					if (wholeSelect==0) {
						createTV.setText(String.format(getString(R.string.red_bag_next),""));
					}
				}
				
			}
		}
	}

    
    /**
     * Holds one group's title, its child rows and an all-checked flag set by the child and group
     * click listeners.
     */
    private static class GroupItem {
		String title;
		List<ChildItem> childItems = new ArrayList<ChildItem>();
		
		boolean isChecked;
		
		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public void toggle() { // 反方法---可点后状态与原来正相反
			isChecked = !isChecked;
		}
	}

	/**
	 * A display row for one person; childId and name are what the click listeners copy into the
	 * sel lists.
	 */
	private static class ChildItem {
		String name; // 显示名称
		String year; // 显示年龄
		String childId; // 显示id
		String image; // 显示图像
		
		boolean isChecked;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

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

		public void toggle() { // 反方法---可点后状态与原来正相反
			isChecked = !isChecked;
		}

		
	}

	private static class GroupHolder {
		TextView title;
	}
	
	
	private static class ChildHolder {
		TextView title;
		TextView hint;
	}
	
	
	/**
	 * 存储群组搜索信息 bean对像
	 * 
	 */
	public class SearchGroupModel {
		/**
		 * Serialized by Gson in getFriendsList as the request info; the field names become the
		 * JSON keys.
		 */
		public String serviceNo;
		public String userSeq;
		public String userId;
		public String groupId; // 群组id
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public String getUserSeq() {
			return userSeq;
		}
		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
	}

}
