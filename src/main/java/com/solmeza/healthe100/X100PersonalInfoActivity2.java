/*
 * Shows a personal-info screen: a header with the user's picture, gender, name, age, phone and
 * score, then three tile grids for family doctors, family members and friends, all read from one
 * PersonInfoMod. On create it first renders a cached response stored in LocalPersonInfoDataTable
 * under serviceNo+userSeq, then posts a USER_FRIEND_INFO request whose callback replaces the
 * model, rebuilds every grid and writes the raw response back to that cache. Each successful parse
 * also flags the bound doctors in the "doctorIntro" preferences and fires a QUERY_SERVICEORG
 * request. That response is kept in a cache-dir file and parsed into the application's
 * serviceOrgList. Tapping a tile opens a detail or add screen, passing the selected model object
 * as an extra.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalPersonInfoDataTable;
import com.solmeza.healthe100.familydoctor.FamilyDoctorAddActivity;
import com.solmeza.healthe100.mod.BindDoctorSearchMod;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.net.packets.SearchServiceOrgModel;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.FamilyServiceOrgParser;
import com.solmeza.healthe100.parser.PersonInfoParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class X100PersonalInfoActivity2 extends X100BaseActivity {

	private SmartImageView userIconIV;
	private ImageView messIV, genderIV; //messIV 消息
	private TextView titileTV, nameTV, ageTV, phoneTV, scoreTV;
	
	private Button backButton ;
	private RelativeLayout modifyRL; //修改个人信息
	
	private LinearLayout familyContainerLayout, friendContainerLayout,
	                doctorContainerLayout ;
	
	private LinearLayout memberLayout, memberParentLayout;
	
	/**
	 * Starts as an empty model so the render methods have an object before any parse. Each parser
	 * result replaces it wholesale, and every render method and click handler reads from it.
	 */
	private PersonInfoMod personInfoMod = new PersonInfoMod();
	
	private ProgressDialogHelper helper ;

	private Intent toIntent ;
 	private int userSeq ;
 	private String serviceNo ,userId,useType; //本人的ID为空，别人的!=null
 	private RegistUserInfo registUserInfo ;
	
	private static final String TAG = "X100PersonalInfoActivity" ;
	
	private SharedPreferences doctorIntroPref ;
	private SharedPreferences.Editor doctorEditor ;
	private String bindStore ;
	
	/**
	 * COLUMN_NUM fixes how many tiles share a row. The section indexes passed to initMembers and
	 * initDoctors are the literals 0, 1 and 2, matching MY_DOCTOR, MY_FAMILY and MY_FRIEND.
	 */
	private int COLUMN_NUM = 4, //每行显示的成员数
			MY_DOCTOR = 0, MY_FAMILY = 1, MY_FRIEND = 2 ;
	
	private String localPersonInfo  ;
	
	/**
	 * Cache key for the person-info response, built as serviceNo followed by userSeq in text form.
	 * For example, "S1" and 23 give "S123".
	 */
	private String recentUserLocalId  ;
	
	/**
	 * File in the app cache dir that holds the last QUERY_SERVICEORG response which parsed
	 * successfully, with one file per serviceNo/userSeq pair.
	 */
	private String orgPath ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.x100_activity_personal_info2) ;
		
		// initView must run before initData, because initData writes into these views and may
		// already add cached tiles to the containers.
		initView();
		
		initData();
	}

	private void initView() {
		
		backButton = (Button) findViewById(R.id.ImageView01) ;
		messIV = (ImageView) findViewById(R.id.ImageView02) ;
		titileTV = (TextView) findViewById(R.id.TextView01) ;
		modifyRL = (RelativeLayout) findViewById(R.id.Relativelayout05) ;
		
		userIconIV = (SmartImageView) findViewById(R.id.ImageView03) ;
		genderIV = (ImageView) findViewById(R.id.ImageView04) ;
		nameTV = (TextView) findViewById(R.id.TextView02) ;
		ageTV = (TextView) findViewById(R.id.TextView03) ;
		phoneTV = (TextView) findViewById(R.id.TextView04) ;
		scoreTV = (TextView) findViewById(R.id.TextView05) ;
		
		backButton.setOnClickListener(this) ;
		modifyRL.setOnClickListener(this) ;
	
		doctorContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout02) ;
		
		familyContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout03) ;
		
		friendContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout04) ;
		
	}

	@SuppressLint("NewApi")
	private void initData() {

		titileTV.setText(getString(R.string.personal_info)) ;
		messIV.setVisibility(View.GONE) ;
		
		serviceNo = HomeActivity.getServiceNo(this) ;
		userSeq = HomeActivity.getUserSeq(this) ;
		
        // For example, serviceNo "S1" and userSeq 5 give <cacheDir>/fd_zone_org_doc_S1_5.
        orgPath = getCacheDir() + "/fd_zone_org_doc_" + serviceNo + "_" + userSeq ;
		
		toIntent = getIntent() ;
		userId = toIntent.getStringExtra("userId");//获取别人的ID，平台用户的ID
		useType = toIntent.getStringExtra("userType");//获取用户类型
		// The login info is dereferenced right away by the log call and later by setUserInfo for
		// the default picture, so it must be non-null here.
		registUserInfo = HEApplication.getInstance().getLoginRegistUserInfo() ;
		helper = new ProgressDialogHelper(this) ;
		
		Log.e(TAG, registUserInfo.toString()) ;
		
		//加载本地数据
		recentUserLocalId = serviceNo + userSeq + "";
		
		String localPersonInfo = LocalPersonInfoDataTable.getInstance().readLocalByNoSeq(recentUserLocalId) ;
		
		// Cached data is drawn only when some text is stored. Otherwise the grids stay empty until
		// the network callback builds them.
		if(StringHelper.isText(localPersonInfo)){
			
			PersonInfoParser parser = new PersonInfoParser() {};
			
			personInfoMod = (PersonInfoMod) parser.parser(localPersonInfo) ;
			
			// Organisation sync, doctor flagging and header filling happen only for a successful
			// parse. The tile grids below are built either way.
			if(parser.status == BaseParser.SUCCESS_CODE){//如果解析无问题
				syncOrg2Local() ;
				bindDoctors() ;
				setUserInfo() ;
				Log.e(TAG, "先行直接加载 本地数据") ;
			}else{
				Log.e(TAG, "本地数据 解析失败:error" + Uri.decode(parser.error)) ;	
			}
			
			// These rows are added to the containers now, and PersonInfoCallBack.onSuccess clears
			// the containers before rebuilding, so the grids never show twice.
			for (int i = 0; i < 3; i++) {//初始化界面
                initMembers(i);
            }
			
		}
		
		// The request is sent whether or not a cache existed, so the cached screen is always
		// followed by a refresh.
		getPersonInfo();
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("searchAddFriend".equals(intent.getStringExtra("flag"))) {
            Log.e(TAG, "&&&&&&&&&&GlobalConstant.SEARCH_ADD_FRIEND");
        }
    }
	
	/**
	 * The picture comes from the model's image URL when one is present. Otherwise an icon is
	 * picked from the login user's birth year and sex. A sex of "0" shows the male drawable, and
	 * any other value shows the female one.
	 */
	private void setUserInfo() {
		
		//设置用户图标
		if(StringHelper.isText(personInfoMod.getImage())){
			userIconIV.setImageUrl(personInfoMod.getImage()) ;
		}else{
			userIconIV.setImageResource(Utils.getIconByYear(registUserInfo
	         		.getYear(),registUserInfo.getSex())) ;
		}
		
		//设置姓名
		nameTV.setText(personInfoMod.getRealName()) ;
		
		ageTV.setText(personInfoMod.getYear()) ;
		phoneTV.setText(personInfoMod.getPhone()) ;
		// The score shown is a fixed application constant, not a value from the model.
		scoreTV.setText(HEApplication.DEFAULTSCORE2 + "") ;
		
		if(personInfoMod.getSex().equals("0")){
			genderIV.setImageResource(R.drawable.person_male) ;
		}else{
			genderIV.setImageResource(R.drawable.person_female) ;
		}
	}
	
	/**
	 * A non-empty userId from the intent means another user is queried by that ID. Otherwise the
	 * query uses this device's serviceNo and userSeq. The search object is serialized with Gson
	 * and wrapped in a BaseParam naming the service, then posted. The reply is handled by
	 * PersonInfoCallBack.
	 */
	private void getPersonInfo() {
		
		BindDoctorSearchMod searchMod = new BindDoctorSearchMod() ;
		if(userId != null && ! "".equals(userId)){
			searchMod.setUserId(userId) ;
			Log.e(TAG, "本人 ID不为空 进行请求" + userId) ;
		}else {
			searchMod.setServiceNo(serviceNo);
	        searchMod.setUserSeq(userSeq + "");
	        Log.e(TAG, "本人 用户ID为空" + userId) ;
		}
		searchMod.setUserType("1");
		
        Gson gson = new Gson();
        String json = gson.toJson(searchMod, BindDoctorSearchMod.class);
        Log.e(TAG, "个人中心 查询依据:" + json) ;
        
        // Only the log line uses the Base64 form. The request carries the plain JSON.
        Log.e(TAG, "个人中心 查询依据编码后:" + Base64.encodeToString(json.getBytes(), Base64.DEFAULT)) ;
        
	    BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_INFO") ;//查找个人中心信息
		param.putInfo(json);
		
	    AToolHttp http = new AToolHttp() ;
	    
        PersonInfoCallBack callBack = new PersonInfoCallBack() ;
        
        http.post("http://203.0.113.29:29203/api/mCloud?", param, callBack) ;
		
	}
	
	/**
	 * Holds the display name for one tile. initDoctors reads only userName.
	 */
	class PerMember {
		String userImage;
		String userName;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}

	/** 初始化团队成员 */
	public void initMembers(final int index) {

		int realMemberNo = 0 ;
		
		switch (index) {
		case 0:
			realMemberNo = personInfoMod.getFamilyFoctor().size() ;
			break;
		case 1:
			realMemberNo = personInfoMod.getAppUser().size() ;
			break;
		case 2:
			realMemberNo = personInfoMod.getUseFriend().size() ;
			break;
		default:
			break;
		}
		
		final List<PerMember> members = new ArrayList<PerMember>();

		if(realMemberNo > 10){//如果超过十个 只显示5个
			realMemberNo = 5 ;
		}
		
		for (int j = 0; j < realMemberNo ; j++) {
			
			PerMember tempMember = new PerMember();
			if (realMemberNo == 0) {
				break;
			}
			// This placeholder name is overwritten for indexes 0 to 2 and stays only for any other
			// index.
			tempMember.setUserName("***" + j);//先假定都一样的
			
			if(index == 0){//获取真实的
				tempMember.setUserName(personInfoMod.getFamilyFoctor().get(j).getRealName());
			}else if(index == 1){
				tempMember.setUserName(personInfoMod.getAppUser().get(j).getUserName());
			}else if(index == 2){
				tempMember.setUserName(personInfoMod.getUseFriend().get(j).getRealName());
			}
			
			members.add(tempMember);
		}
		initDoctors(index, members);
	}
	
	/**
	 * For every family doctor in the model, writes true under the key
	 * serviceNo+userSeq+doctorId+"bind", for example "S1" + 5 + "d9" gives "S15d9bind". serviceNo
	 * and userSeq are re-read first so the key matches the logged-in user. Each put is committed
	 * at once, and this method only ever sets entries and never removes them.
	 */
	public void bindDoctors(){//绑定家庭医生 条目  共享
		
		doctorIntroPref = getSharedPreferences("doctorIntro", MODE_APPEND) ;
	    doctorEditor = doctorIntroPref.edit() ;
		
	    serviceNo = HomeActivity.getServiceNo(this) ;
	    
	    userSeq = HomeActivity.getUserSeq(this) ;
	    
		for (int i = 0; i < personInfoMod.getFamilyFoctor().size(); i++) {
			
			ServiceDoctor tempDoctor = personInfoMod.getFamilyFoctor().get(i) ;
			//登录的机构号 用户的Seq 登录者已经绑定的家庭医生的Id
			bindStore = serviceNo + userSeq + tempDoctor.getId() + "bind" ;
			
			doctorEditor.putBoolean(bindStore, true) ;
			doctorEditor.commit() ;
		}
		
	}
	
	/**
	 * 初始化成员项
	 * @param index menberType 0 医生 1家人 2 好友
	 * @param members
	 */
	private void initDoctors(final int index, final List<PerMember> members) {

		int totalNum = members.size() + 1;
		int rowNum = 0 ;
		if(totalNum % COLUMN_NUM == 0){
			rowNum = totalNum / COLUMN_NUM ;
		}else{
			rowNum = totalNum / COLUMN_NUM + 1 ; 
		}
		Log.e(TAG, "所有行数：" + rowNum) ;		
		for (int currentRow = 0; currentRow < rowNum; currentRow++) {//确定行数
			// A fresh row container is inflated for each row. The memberParentLayout field only
			// ever refers to the row being filled.
			memberParentLayout = (LinearLayout) View.inflate(
					getApplicationContext(),
					R.layout.x100_activity_personal_info_s_item, null);// 每行的父容器
			
			memberParentLayout.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) ;
			
			int currentColumn = COLUMN_NUM ; //当前行的列数
			if(currentRow == rowNum - 1){//最后一行的列数
				// The last row takes the remainder, for example 6 - 4*1 = 2 tiles. When totalNum
				// is a multiple of 4, this still yields 4.
				currentColumn = totalNum - (COLUMN_NUM * currentRow) ;
			}
			Log.e(TAG, "当前行数：" + currentRow) ;
			Log.e(TAG, "当前列数：" + COLUMN_NUM) ;
			for (int currentIndex = 0; currentIndex < currentColumn; currentIndex++) {// 确定列数
				memberLayout = (LinearLayout) View.inflate(
						getApplicationContext(),
						R.layout.x100_activity_personal_info_member_item, null);
				memberParentLayout.addView(memberLayout);
				
				// Position across the whole grid. Values below members.size() index a member, and
				// the value equal to members.size() is always the final add tile.
				final int wholeIndex = currentRow*COLUMN_NUM + currentIndex;
				
				ImageView doctorIV = (ImageView) memberLayout.findViewById(R.id.ImageView01);
				TextView nameTV = (TextView) memberLayout.findViewById(R.id.TextView01);
				
				//成员头像，最后一条条目设置为添加按钮
				if(index == 0){
					doctorIV.setBackgroundResource(R.drawable.oe_doctor);
				}else{
					doctorIV.setBackgroundResource(R.drawable.oe_user);
				}
				
				if(wholeIndex == members.size()){
					doctorIV.setBackgroundResource(R.drawable.person_add_normal);
					nameTV.setVisibility(View.INVISIBLE);
				}else{
					String tempName = members.get(wholeIndex).getUserName();
					if(tempName != null && ! tempName.isEmpty()){
						nameTV.setText(members.get(wholeIndex).getUserName());
					}else{
						// A missing or empty name is shown as the literal text "null".
						nameTV.setText("null") ;
					}
				}
				
				// Zero width with weight 1 makes the tiles in a row split its width equally. A
				// short last row with 2 tiles gives each tile half the width.
				ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

				memberLayout.setLayoutParams(mLayoutParams);//非常重要 
				
				//设置点击事件 index属于三级标题值  wholeindex 属于子item的值
				doctorIV.setOnClickListener(new View.OnClickListener() {			
					@Override
				public void onClick(View arg0) {
						Intent goIntent = new Intent() ;
						
						switch (index) {
						case 0:
							if(wholeIndex == members.size()){//添加家庭医生  服务尚在开发中...
								// The current doctor list is handed to the add screen through the
								// application object rather than the intent.
								HEApplication.getInstance().bindDoctorList = 
				                     personInfoMod.getFamilyFoctor() ;
								goIntent.setClass(getApplicationContext(),
										FamilyDoctorAddActivity.class) ;
								Toast.makeText(X100PersonalInfoActivity2.this,
										"服务尚未开启...", Toast.LENGTH_LONG).show() ;
							}else{//查看详情
								goIntent.setClass(getApplicationContext()
				                , NearbyDoctorIntroActivity.class) ;
								// The ServiceDoctor is cast to Serializable to travel as an intent
								// extra, together with privacyType "2".
								goIntent.putExtra("doctor", (Serializable) 
				                	personInfoMod.getFamilyFoctor().get(wholeIndex)) ;
								goIntent.putExtra("privacyType", "2");
								startActivity(goIntent) ;
							}
		                	break ;
		                case 1:
		                	if(wholeIndex == members.size()){//添加家庭成员
		                		goIntent.setClass(getApplicationContext()
					                , PersonalUserMemberActivity.class) ;
		                		goIntent.putExtra("add", Boolean.TRUE) ;
		                		startActivity(goIntent) ;
		                	}else{//查看详情（包括本人）
		                		String tempServiceNo = personInfoMod.getAppUser().get(wholeIndex).getUserServiceNo();
		                		int tempUserSeqNo = personInfoMod.getAppUser().get(wholeIndex).getUserSeq();
		                		goIntent.setClass(getApplicationContext(),
									X100OtherPersInfoActivity.class) ;
		                		goIntent.putExtra("serviceNo", tempServiceNo) ;
		                		// The extra key is spelled "uesrSeq", and the receiving screen
		                		// must read the same spelling.
		                		goIntent.putExtra("uesrSeq",tempUserSeqNo);
		                		goIntent.putExtra("userType","1");
		                		goIntent.putExtra("privacyType", "1");
		                		goIntent.putExtra("user", (Serializable) 
		                       personInfoMod.getAppUser().get(wholeIndex)) ;
		                		Log.e(TAG, "当前serviceNo：" + tempServiceNo + "当前uesrSeq：" + tempUserSeqNo) ;
		                		startActivity(goIntent) ;
		                	}
							break ;
		                case 2:
		                	if(wholeIndex == members.size()){//添加好友
		                		goIntent.setClass(getApplicationContext(),
								X100AddFriendActivity.class) ;
		                		startActivity(goIntent) ;
		                	}else{//查看详情，包括其他用户
		                		String tempUserId = personInfoMod.getUseFriend().get(wholeIndex).getId();
		                		goIntent.setClass(getApplicationContext(),
											X100OtherPersInfoActivity.class) ;
		                		goIntent.putExtra("userId", tempUserId) ;
		                		goIntent.putExtra("userType","1");
		                		goIntent.putExtra("privacyType", "2");
		                		goIntent.putExtra("user", (Serializable) 
		                       personInfoMod.getUseFriend().get(wholeIndex)) ;
		                		startActivity(goIntent) ;
		                	}
							break;
						}
					}
				});
			}

			
			// Each finished row is appended to the container of its section, so the grids for
			// index 0, 1 and 2 stay separate.
			switch (index) {
			case 0:
				doctorContainerLayout.addView(memberParentLayout) ;
				break;
			case 1:
				familyContainerLayout.addView(memberParentLayout) ;
				break;
			case 2:
				friendContainerLayout.addView(memberParentLayout) ;
				break;

			}

		}

	}
	
    /**
     * On a successful parse it syncs organisations, flags doctors, fills the header and caches the
     * raw response. On a failed parse it shows a toast. In both cases it clears all three grids
     * and rebuilds them from personInfoMod.
     */
    private class PersonInfoCallBack extends AjaxCallBack<String>{
		
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			
			helper.dismissDialog() ;
			
			Log.e(TAG, "arg0:" + Uri.decode(result));
			
			PersonInfoParser parser = new PersonInfoParser() {};
			
			personInfoMod = (PersonInfoMod) parser.parser(result) ;
			
			if(parser.status == BaseParser.SUCCESS_CODE){//解析无问题
				syncOrg2Local() ;
				bindDoctors() ;
				setUserInfo() ;
				
				//成功获取数据 保存到本地
				LocalPersonInfoDataTable.getInstance().save(recentUserLocalId, "" , result);
				
			}else{
				Log.e(TAG, "解析失败:error" + Uri.decode(parser.error)) ;
				Toast.makeText(getApplication(), "当前没有相关数据...", Toast.LENGTH_SHORT).show();
			}
			
			doctorContainerLayout.removeAllViews() ;
			familyContainerLayout.removeAllViews() ;
			friendContainerLayout.removeAllViews() ;
			for (int i = 0; i < 3; i++) {//初始化界面
                initMembers(i);
            }
			
		}
		
		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			
			helper.dismissDialog() ;
		
			Log.e(TAG, "个人中心 请求失败") ;
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
		}
		
	};

	/**
	 * The modify row opens the edit screen, filled from the login user held by the application
	 * rather than from the displayed model. The back button finishes the activity. messIV is
	 * hidden in initData and gets no listener in initView.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Relativelayout05:
			Intent userInfoIntent = new Intent(this,X100PerInfoModifyActivity.class);
			RegistUserInfo userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			userInfoIntent.putExtra("flag", "personInfo");
			userInfoIntent.putExtra("picture", userInfo.getPicturePath());
			userInfoIntent.putExtra("sex", userInfo.getSex());
			userInfoIntent.putExtra("nation", userInfo.getNation());
			userInfoIntent.putExtra("address", userInfo.getAddress());
			userInfoIntent.putExtra("marriage", userInfo.getMarriage());
			userInfoIntent.putExtra("waistline", userInfo.getWaist());
			userInfoIntent.putExtra("smoke", userInfo.getSmoking());
			userInfoIntent.putExtra("drinking", userInfo.getWine());
			
			Log.e(TAG, "修改后地址信息:" + userInfo.getAddress());
			startActivity(userInfoIntent);
			break;
		case R.id.ImageView01 :
			finish() ;
		   break ;
		   
		case R.id.ImageView02 :
			Intent messIntent = new Intent(this,MessageListActivity.class);
			startActivity(messIntent);
		   break ;
		   
		}
	}
	
	/**
	 * Queries service organisations with an empty org code. The call is asynchronous and its
	 * result is handled by SearchCallBack, and it runs again after every successful person-info
	 * parse.
	 */
	private void syncOrg2Local() {// 同步服务机构
		
		SearchServiceOrgModel infoSearch = new SearchServiceOrgModel();
		infoSearch.setOrgCode("");
		Gson gson = new Gson();
		String json = gson.toJson(infoSearch, SearchServiceOrgModel.class);

		BaseParam param = new BaseParam();
		param.putService("QUERY_SERVICEORG");//去查询做服务的机构
		param.putInfo(json);
		
		AToolHttp http = new AToolHttp();

		SearchCallBack callBack = new SearchCallBack();

		http.post("http://203.0.113.29:29203/api/mCloud?", param, callBack);
	}
	
	/**
	 * The response is written to orgPath only when BaseParser reports success. loadOrgData runs on
	 * success, on parse failure and on network failure, so an earlier saved file still fills
	 * serviceOrgList when this request yields nothing usable.
	 */
	private class SearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			
			BaseParser orgParser = new BaseParser() {};
			orgParser.parser(result);
			if (orgParser.status == BaseParser.SUCCESS_CODE) {
				saveToLocal(orgPath, result);
			}
			
			loadOrgData();
		}
		
		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			
			loadOrgData();
		}
	}
	
	/**
	 * When the file is missing or unreadable, loadFromLocal returns null and serviceOrgList is
	 * left as it was. Otherwise the list is replaced with the parser's result.
	 */
	private void loadOrgData() {// 加载
		String orgJsoString = loadFromLocal(orgPath);
		if (StringHelper.isText(orgJsoString)) {
			FamilyServiceOrgParser parser2 = new FamilyServiceOrgParser();
			HEApplication.getInstance().serviceOrgList = (List) parser2
					.parser(orgJsoString);
		}
		
	}
	
	/**
	 * Overwrites the file at orgPath with the full response. Any write exception is swallowed, so
	 * callers cannot tell a failed save apart from a successful one.
	 */
	private void saveToLocal(String orgPath, String result) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(orgPath));
			writer.write(result.toCharArray());
			writer.flush();
		} catch (Exception e) {
			// 写入失败时忽略
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Joins all lines without their line breaks, which leaves single-line content such as a JSON
	 * response unchanged. Returns null when opening or reading throws, including when the file
	 * does not exist yet.
	 */
	private String loadFromLocal(String path) {
		String result = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));

			StringBuilder builder = new StringBuilder();

			while (true) {
				String line = reader.readLine();
				if (line != null) {
					builder.append(line);
				} else {
					result = builder.toString();
					return result;
				}
			}
		} catch (Exception e) {
			// 读取失败时返回 null
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, because a complete read returns from inside the loop.
		return null;
	}
	
}
