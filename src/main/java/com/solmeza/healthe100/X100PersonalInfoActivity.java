/*
 * Shows the signed-in user's profile page with name, age, phone, score and avatar, plus three
 * grids: family doctors, family members and friends. initData runs two network queries. The
 * profile query fills personInfoMod, and its callback builds every grid through initMembers and
 * initDoctors. A successful profile query also stores the family doctors in shared preferences and
 * refreshes the service organization list through a cached file. The score query and a score
 * broadcast both write scoreTV. Each grid ends with an add tile whose click opens the matching add
 * flow.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.BindDoctorSearchMod;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.IntegralSerachMod;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.mod.ScoreInfoMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.net.packets.SearchServiceOrgModel;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.FamilyServiceOrgParser;
import com.solmeza.healthe100.parser.PersonInfoParser;
import com.solmeza.healthe100.parser.SearchIntegralParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.EgretImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Screen state lives in fields shared by the network callbacks, the grid builders and the click
 * listeners. personInfoMod must be replaced before initMembers runs, or the grids show stale
 * lists.
 */
public class X100PersonalInfoActivity extends X100BaseActivity {

	private static final String TAG = "X100PersonalInfoActivity";
	
	/**
	 * Grid kinds. They serve both as the index passed to initMembers and initDoctors and as the
	 * selector for which container layout gets the rows.
	 */
	private static final int MY_DOCTOR = 0x00;
	private static final int MY_FAMILY = 0x01;
	private static final int MY_FRIEND = 0x02;

	private Button backButton;
	private ImageView messIV;
	private TextView titileTV;
	private RelativeLayout modifyRL;

	private LinearLayout doctorContainerLayout;

	private LinearLayout memberLayout;
	private LinearLayout memberParentLayout;
	private LinearLayout familyContainerLayout;
	private LinearLayout friendContainerLayout;

	private EgretImageView userIconIV;
	private ImageView genderIV;
	private TextView nameTV;
	private TextView phoneTV;
	private TextView ageTV;
	private TextView scoreTV;

	private Intent toIntent;
	private String userId;
	private String useType;
	/**
	 * Number of tiles per grid row. Every row-count and position calculation in initDoctors
	 * divides or multiplies by it.
	 */
	private int COLUMN_NUM = 4;

	/* 服务编号 */
	private String serviceNo;
	/* 用户ID */
	private int userSeq;
	/**
	 * 档案信息model
	 */
	private PersonInfoMod personInfoMod = new PersonInfoMod();

	/**
	 * 登录用户信息
	 */
	private RegistUserInfo registUserInfo;

	/**
	 * dialog
	 */
	private ProgressDialogHelper helper;

	/**
	 * 积分查询
	 */
	private List<ScoreInfoMod> scoreInfoList;

	/**
	 * 个人积分
	 */
	private String scoreValue;

	/**
	 * 存储家庭医生信息
	 */
	private SharedPreferences doctorIntroPref;
	/**
	 * Editor for doctorIntroPref. bindDoctors writes one boolean per bound doctor through it.
	 */
	private SharedPreferences.Editor doctorEditor;
	/**
	 * 存放标识
	 */
	private String bindStore;
	
	/** 用于 存储本地个人用户信息的 序列号 */
	private String  recentUserLocalId;
	/** 用于存储本地个人信息... */
	private String  localPersonInfo;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.x100_activity_personal_info2);

		// Views must be looked up before initData, because initData and the callbacks it starts
		// write to these fields right away.
		initView();

		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		messIV = (ImageView) findViewById(R.id.ImageView02);
		titileTV = (TextView) findViewById(R.id.TextView01);
		modifyRL = (RelativeLayout) findViewById(R.id.Relativelayout05);
		
		userIconIV = (EgretImageView) findViewById(R.id.ImageView03);
		genderIV = (ImageView) findViewById(R.id.ImageView04);
		nameTV = (TextView) findViewById(R.id.TextView02);
		ageTV = (TextView) findViewById(R.id.TextView03);
		phoneTV = (TextView) findViewById(R.id.TextView04);
		scoreTV = (TextView) findViewById(R.id.TextView05);
		
		backButton.setOnClickListener(this);
		modifyRL.setOnClickListener(this);
		
		doctorContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout02);
		familyContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout03);
		friendContainerLayout = (LinearLayout) findViewById(R.id.Linearlayout04);

	}

	@SuppressLint("NewApi")
	private void initData() {
		titileTV.setText(getString(R.string.personal_info));
		messIV.setVisibility(View.GONE);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		// Cache file for the service organization response, one per service number and user
		// sequence. syncOrg2Local writes it and loadOrgData reads it.
		orgPath = getCacheDir()+"/fd_zone_org_doc_"+serviceNo+"_"+userSeq;
		toIntent = getIntent();
		// When userId carries text, both queries ask about that user. Otherwise they fall back to
		// this device's serviceNo and userSeq.
		userId = toIntent.getStringExtra("userId");
		useType = toIntent.getStringExtra("userType");
		registUserInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		// dataList keeps its empty list when no login packet exists. The family add tile checks
		// its size.
		if (HEApplication.getInstance().getLoginPacket() != null) {
			dataList = HEApplication.getInstance().getLoginPacket().getRegistUserInfos();
		}
		helper = new ProgressDialogHelper(X100PersonalInfoActivity.this);
		Log.e(TAG, registUserInfo.toString());
		
		/** 先在本地加载数据 ,存储个人信息*/
		recentUserLocalId = serviceNo +""+ userSeq;
		// The key is serviceNo and userSeq joined with no separator. For example, "S1" and 7 give
		// "S17".
		localPersonInfo = LocalPersonInfoDataTable.getInstance().readLocalByNoSeq(recentUserLocalId);
		if(StringHelper.isText(localPersonInfo)){
			Log.e(TAG,"先行直接加载 本地数据");
		}
	    // Header fields are filled from the cached login info first, so the screen has content
	    // before either request returns.
	    setUserInfo();
	    //获取个人信息
		getPersonInfo();
		
		// 获取个人积分
		getPerIntegral();
		// When a SCORE_HAS_MODIFIED broadcast arrives, personalReceiver copies
		// HEApplication.DEFAULTSCORE2 into scoreTV.
		IntentFilter personalFilter = new IntentFilter();
		personalFilter.addAction(GlobalConstant.SCORE_HAS_MODIFIED);
		registerReceiver(personalReceiver, personalFilter);
	}

	/**
	 * 获取积分
	 */
	private void getPerIntegral() {
		IntegralSerachMod intergalSearchMod = new IntegralSerachMod();
		// The query carries either userId alone or serviceNo plus userSeq as a string, never both.
		if (StringHelper.isText(userId)) {
			intergalSearchMod.setUserId(userId);
		} else {
			intergalSearchMod.setServiceNo(serviceNo);
			intergalSearchMod.setUserSeq(new StringBuilder(String.valueOf(userSeq)) + "");
		}
		Gson gson = new Gson();
		
		String string = gson.toJson(intergalSearchMod, IntegralSerachMod.class);
		Log.e(TAG, "他人中心 查询个人积分:" + string);
		Log.e(TAG, "他人中心 查询个人积分编码后:" + Base64.encodeToString(string.getBytes(), Base64.DEFAULT));
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_INFO);
		param.putInfo(string);
		// The request is asynchronous, so scoreTV keeps the DEFAULTSCORE2 value set by setUserInfo
		// until GetPerIntegralCallBack runs.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new GetPerIntegralCallBack());
	}

	/**
	 * 获取个人积分callBack
	 *
	 */
	private class GetPerIntegralCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			try {
				Log.e(TAG, "arg0:" + URLDecoder.decode(arg0, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SearchIntegralParser parser = new SearchIntegralParser() {
			};
			// scoreInfoList is assigned before the status check. On a failed parse it holds
			// whatever the parser returned, and it is only read inside the success branch.
			scoreInfoList = parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "他人中心 个人积分查询 解析成功 scoreInfoList:" + scoreInfoList.size());
				// Each entry overwrites the label and DEFAULTSCORE2. With several entries, the
				// last one's score is what stays shown and shared.
				for (int i = 0; i < scoreInfoList.size(); i++) {
					scoreValue = scoreInfoList.get(i).getScoreNum();
					scoreTV.setText(scoreValue + "");
					HEApplication.DEFAULTSCORE2 = scoreValue + "";
					Log.e(TAG, "他人中心 当前个人积分:" + scoreValue);
				}
				// An empty successful list shows the no-score text instead of leaving the old
				// value.
				if (scoreInfoList.size() == 0) {
					Log.e(TAG, "他人中心 当前个人积分:数据为空" );
					scoreTV.setText("暂无积分");
				}

			} else {
				String error = parser.error;
				scoreTV.setText("暂无积分");
				Log.e(TAG, "他人中心 个人积分查询 解析失败error:" + error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// On a network failure the label shows the no-score text, but DEFAULTSCORE2 keeps its
			// old value.
			scoreTV.setText("暂无积分");

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if("searchAddFriend".equals(intent.getStringExtra("flag"))){
			Log.e(TAG, "onNewIntent   &&&&&&&&&&"+"GlobalConstant.SEARCH_ADD_FRIEND");
			personInfoMod.getUseFriend();
			FamilyUserFriend serializableExtra = (FamilyUserFriend) intent.getSerializableExtra("user");
		}
		
		// The new family member arrives as the "user" extra. It is appended to personInfoMod's
		// member list, and only the family grid is rebuilt.
		if("registeNewFamily".equals(intent.getStringExtra("flag"))){
			Log.e(TAG, "onNewIntent   &&&&&&&&&&"+"GlobalConstant.REGISTE_NEW_FAMILY");
			List<AppUserRegistInfo> tempList = personInfoMod.getAppUser();
			AppUserRegistInfo addFriend = (AppUserRegistInfo) intent.getSerializableExtra("user");
			tempList.add(addFriend);
			personInfoMod.setAppUser(tempList);
			// initDoctors only appends rows, so the old family rows must be cleared first or they
			// would appear twice.
			familyContainerLayout.removeAllViews();
			initMembers(MY_FAMILY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//如果修改了个人信息 重新设置头像显示
		if(StringHelper.isText(GlobalConstant.MODIFY_PERSONAL_INFO)){
			Log.e(TAG, "onResume   &&&&&&&&&&"+"GlobalConstant.MODIFY_PERSONAL_INFO");
			userIconIV.setImageUrl(GlobalConstant.MODIFY_PERSONAL_INFO, R.drawable.person_default100, R.drawable.person_default100);
			// Cleared after use, so later resumes do not reload the same avatar.
			GlobalConstant.MODIFY_PERSONAL_INFO = "";
		}
	}

	private void setUserInfo() {
		// Values come from the login RegistUserInfo, not from the profile query. Only the avatar
		// is later replaced from the query result.
		nameTV.setText(registUserInfo.getUserName());
		ageTV.setText(new StringBuilder(String.valueOf(registUserInfo.getYear())) + "");
		String tmepPhone = registUserInfo.getMobiePhone();
		if (tmepPhone != null && !tmepPhone.isEmpty()) {
			phoneTV.setText(tmepPhone);
		} else {
			phoneTV.setText("暂无电话");
		}
		// 设置积分
		scoreTV.setText(new StringBuilder(String.valueOf(HEApplication.DEFAULTSCORE2)) + "");

		// 设置头像
		userIconIV.setImageUrl("", R.drawable.person_default100, R.drawable.person_default100);
		// Any sex value other than GlobalConstant.GENTLEMEN gets the female icon.
		if (registUserInfo.getSex().equals(GlobalConstant.GENTLEMEN)) {
			genderIV.setImageResource(R.drawable.person_male);
		} else {
			genderIV.setImageResource(R.drawable.person_female);
		}

	}

	private void getPersonInfo() {
		
		// The loading dialog is dismissed in both branches of PersonInfoCallBack.
		helper.showLoading("正在加载数据，请稍后...");

		BindDoctorSearchMod friendSearchMod = new BindDoctorSearchMod();
		// Same choice as getPerIntegral: an empty or null userId queries by serviceNo and userSeq.
		// The user type is always "1".
		if (userId == null || "".equals(userId)) {
			friendSearchMod.setServiceNo(serviceNo);
			friendSearchMod.setUserSeq(new StringBuilder(String.valueOf(userSeq)) + "");
			Log.e(TAG, "本人 用户ID为空" + userId);
		} else {
			Log.e(TAG, "本人 ID不为空 进行请求" + userId);
			friendSearchMod.setUserId(userId);
		}
		friendSearchMod.setUserType("1");
		Gson gson = new Gson();
		String string = gson.toJson(friendSearchMod, BindDoctorSearchMod.class);
		Log.e(TAG, "个人中心 查询依据:" + string);
		Log.e(TAG, "个人中心 查询依据编码后:" + Base64.encodeToString(string.getBytes(), Base64.DEFAULT));
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_INFO");
		param.putInfo(string);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new PersonInfoCallBack());

	}

	/**
	 * 解析档案信息callback
	 * 
	 */
	private class PersonInfoCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			
			helper.dismissDialog();
			
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			PersonInfoParser parser = new PersonInfoParser() {
			};
			 
			// personInfoMod is replaced with the parser result before the status check. On failure
			// it is reset to an empty PersonInfoMod, so the grids show only add tiles.
			personInfoMod = (PersonInfoMod) parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// The service organization refresh runs only after a successful profile query.
				syncOrg2Local();
				// bindDoctors reads the doctors from the personInfoMod just assigned, so it must
				// run after the parse.
				bindDoctors();
				
				//加载个人头像
				if(StringHelper.isText(personInfoMod.getImage())){
					// The avatar changes only when the response has an image. Otherwise the
					// default set in setUserInfo stays.
					userIconIV.setImageUrl(personInfoMod.getImage(), R.drawable.person_default100, R.drawable.person_default100);
				}

			}else {
				Log.e(TAG, "解析失败:error" + Uri.decode(parser.error));
				Toast.makeText(getApplication(), "当前没有相关数据...", Toast.LENGTH_SHORT).show();
				personInfoMod = new PersonInfoMod();
			}

			// Builds the doctor, family and friend grids in that order (indices 0, 1, 2), whether
			// the parse succeeded or not.
			for (int i = 0; i < 3; i++) {

				initMembers(i);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Log.e(TAG, "个人中心 请求失败");
			Toast.makeText(getApplication(), "请求失败,请检查当前网络...", Toast.LENGTH_SHORT).show();
			// On a network failure, personInfoMod keeps its earlier value, and the grids are built
			// from that.
			for (int i = 0; i < 3; i++) {
				initMembers(i);
			}

		}
	}

	/**
	 * 每行的成员
	 * 
	 */
	class PerMember {
		/**
		 * Display data for one grid tile. The image stays null for doctors, because initMembers
		 * copies only their names.
		 */
		String userName;
		String userImage;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserImage() {
			return userImage;
		}

		public void setUserImage(String userImage) {
			this.userImage = userImage;
		}

	}
	
	/**
	 * 登录用户信息
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();

	/**
	 * 初始化成员
	 * 
	 * @param index 列表类型：家庭医生、家庭成员或好友
	 */
	public void initMembers(int index) {
		
		// Stays 0 for an unknown index, which yields an empty member list and a grid holding only
		// the add tile.
		int realMemberNo = 0;
		
		switch (index) {
		case MY_DOCTOR:
			realMemberNo = personInfoMod.getFamilyFoctor().size();
			break;
		case MY_FAMILY:
			realMemberNo = personInfoMod.getAppUser().size();
			break;
		case MY_FRIEND:
			realMemberNo = personInfoMod.getUseFriend().size();
			break;

		default:
			break;
		}
		

		List<PerMember> members = new ArrayList<PerMember>();
		for (int j = 0; j < realMemberNo; j++) {
			PerMember tempMember = new PerMember();
			if (realMemberNo==0) {
				break;
			}
			// Placeholder name. The branches below overwrite it for all three known grid kinds.
			tempMember.setUserName("***" + j);
			if(index == MY_DOCTOR){
				tempMember.setUserName(personInfoMod.getFamilyFoctor().get(j).getRealName());
			}else if(index == MY_FAMILY){//TODO 暂时采用档案信息中的家庭成员
				
				tempMember.setUserName(personInfoMod.getAppUser().get(j).getUserName());
				tempMember.setUserImage(personInfoMod.getAppUser().get(j).getPicturePath());
			}else if (index == MY_FRIEND) {
				tempMember.setUserName(personInfoMod.getUseFriend().get(j).getRealName());
				tempMember.setUserImage(personInfoMod.getUseFriend().get(j).getImage());
			}
			
			members.add(tempMember);
		}
		
		// Members are copied in list order, so position j in members matches position j in the
		// personInfoMod list. The click handlers rely on this when they index personInfoMod
		// directly.
		initDoctors(index,members);
    
	}
	
	/**
	 * Marks each current family doctor as bound with a boolean key of serviceNo, userSeq, doctor
	 * id and "bind". For example, "S1", 7 and "d3" give "S17d3bind". Keys are only ever set true
	 * here.
	 */
	public void bindDoctors() {
		 
		doctorIntroPref = getSharedPreferences("doctorIntro",Context.MODE_APPEND);
		doctorEditor = doctorIntroPref.edit();
		
		// serviceNo and userSeq are re-read so the keys use the current values.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		
		for (int i = 0; i < personInfoMod.getFamilyFoctor().size(); i++) {
			ServiceDoctor tempDoctor = personInfoMod.getFamilyFoctor().get(i);
			// commit runs once per doctor, so each key is written as it is built.
			bindStore = serviceNo + "" + userSeq + tempDoctor.getId()+"bind";
			doctorEditor.putBoolean(bindStore, true);
			doctorEditor.commit();
		}
	
	}

	/**
	 * 初始化家庭医生
	 * 
	 * @param index 本列表在父窗口中的位置
	 */
	private void initDoctors(final int index, final List<PerMember> members) {
		// 行数
		final int ronNUM;
		
		// One extra slot is added for the add tile, which always takes the position just after the
		// last member.
		int onlyNO = members.size() + 1;
		
		// Ceiling division by COLUMN_NUM. For example, 3 members give 4 slots and 1 row, while 4
		// members give 5 slots and 2 rows.
		if (onlyNO % COLUMN_NUM == 0) {
			ronNUM = onlyNO / COLUMN_NUM;
		} else {
			ronNUM = onlyNO / COLUMN_NUM + 1;
		}
		Log.e(TAG, "所有行数：" + ronNUM);

		// Each row is a fresh inflated layout that is appended to the container chosen by index.
		// Calling this twice for one grid doubles its rows.
		for (int currentRow = 0; currentRow < ronNUM; currentRow++) {
			memberParentLayout = (LinearLayout) View.inflate(getApplicationContext(),
					R.layout.x100_activity_personal_info_s_item, null);
			memberParentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Full rows hold COLUMN_NUM tiles, and the last row holds the remainder. For example,
			// 5 slots give 4 tiles, then 5 - 4 = 1 tile.
			int currentColumn = COLUMN_NUM;
			if (currentRow == ronNUM - 1) {
				currentColumn = onlyNO - COLUMN_NUM * currentRow;
			}

			Log.e(TAG, "当前行数：" + currentRow);
			Log.e(TAG, "当前列数：" + COLUMN_NUM);
			for (int currentIndex = 0; currentIndex < currentColumn; currentIndex++) {

				memberLayout = (LinearLayout) View.inflate(getApplicationContext(),
						R.layout.x100_activity_personal_info_member_item, null);

				memberParentLayout.addView(memberLayout);

				EgretImageView doctorIV = (EgretImageView) memberLayout.findViewById(R.id.ImageView01);
				final TextView nameTV = (TextView) memberLayout.findViewById(R.id.TextView01);

				// Flat position across rows. For example, row 1, column 0 gives 4, which equals
				// members.size() for 4 members, so it is the add tile.
				final int wholeIndex = currentRow * COLUMN_NUM + currentIndex;
				
				//设置图片
				if (index==MY_DOCTOR) {//家庭医生
					// No member exists at the add position, so the image URL is only set for real
					// members. Doctors and others use different fallback drawables.
					if (wholeIndex != members.size()) {
						doctorIV.setImageUrl(members.get(wholeIndex).getUserImage(), R.drawable.oe_doctor2, R.drawable.oe_doctor2);
					}
				}else {
					if (wholeIndex != members.size()) {
						doctorIV.setImageUrl(members.get(wholeIndex).getUserImage(), R.drawable.oe_user2, R.drawable.oe_user2);
					}
				}
				
				// The add tile gets the add background and a hidden name. Member tiles show the
				// name, or an empty string when it is null or empty.
				if (wholeIndex == members.size()) {
					doctorIV.setBackgroundResource(R.drawable.person_add_normal);
					nameTV.setVisibility(View.INVISIBLE);
				} else {
					String tempName = members.get(wholeIndex).getUserName();
					if (tempName == null || tempName.isEmpty()) {
						nameTV.setText("");
						
					} else {
						nameTV.setText(members.get(wholeIndex).getUserName());
					}
				}
				// Zero width with weight 1 gives each tile an equal share of the row.
				ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				memberLayout.setLayoutParams(mLayoutParams);

				// index, wholeIndex and members are captured as finals, so each listener knows its
				// grid kind and position. Member clicks read the current personInfoMod list at
				// that position.
				doctorIV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent goIntent = new Intent();
						
						switch (index) {
						
						case MY_DOCTOR://点击了 家庭医生
							// Add tile in the doctor grid. It stores the current doctors on the
							// application and shows a toast, but does not start goIntent.
							if (wholeIndex == members.size()) {
								HEApplication.getInstance().bindDoctorList = personInfoMod.getFamilyFoctor();
								goIntent.setClass(getApplicationContext(), FamilyDoctorAddActivity.class);
								Toast.makeText(X100PersonalInfoActivity.this, "服务尚未开启...", Toast.LENGTH_LONG).show();
							}else {
									goIntent.setClass(getApplicationContext(), NearbyDoctorIntroActivity.class);
									goIntent.putExtra("doctor", (Serializable)personInfoMod.getFamilyFoctor().get(wholeIndex));
									goIntent.putExtra("privacyType", "2");
									startActivity(goIntent);
							}
							break;
							
						case MY_FAMILY:
							if (wholeIndex == members.size()) {
								
								// An isBindService of "0" redirects to BuyServiceActivity and
								// skips the size check and the add screen.
								String isBindService = HEApplication.getInstance().getLoginPacket().getIsBindService();
								if("0".equals(isBindService)){
									Utils.Toast(getApplicationContext(), "未绑定服务卡，请联系客服购买");
									Intent mIntent = new Intent(X100PersonalInfoActivity.this, BuyServiceActivity.class);
						    		startActivity(mIntent);
						    		break;
								}
								// More than six entries in the login user list blocks adding
								// another member.
								if (dataList!=null&&dataList.size()>6) {
									Utils.Toast(getApplicationContext(), "添加成员过多，请先删除一个成员");
									break;
								}
								goIntent.setClass(getApplicationContext(), PersonalUserMemberActivity.class);
								goIntent.putExtra("add", Boolean.TRUE);
								goIntent.putExtra("flag","personInfo");
								startActivity(goIntent);
								
							} else {
									// Opens the other-person screen with the member's id, the
									// whole member object, user type "1" and privacy type "1".
									// Friends use privacy type "2".
									String tempServiceNo = personInfoMod.getAppUser().get(wholeIndex).getUserServiceNo();
									int tempUserSeqNo = personInfoMod.getAppUser().get(wholeIndex).getUserSeq();
									
									goIntent.setClass(getApplicationContext(), X100OtherPersInfoActivity.class);
									
									String tempUserId = personInfoMod.getAppUser().get(wholeIndex).getId();
									goIntent.putExtra("userId", tempUserId);
									goIntent.putExtra("userType", "1");
									goIntent.putExtra("privacyType", "1");
									goIntent.putExtra("user", (Serializable)personInfoMod.getAppUser().get(wholeIndex));
									
									Log.e(TAG, "当前serviceNo："+tempServiceNo+"当前uesrSeq："+tempUserSeqNo);

									startActivity(goIntent);
							
							}
							break;
							
						case MY_FRIEND: //点击了 我的好友
							// Add tile in the friend grid. It passes the whole personInfoMod to
							// the add-friend screen.
							if (wholeIndex == members.size()) {
								//跳转至新增好友页面
								goIntent.setClass(getApplicationContext(), X100AddFriendActivity.class);
								goIntent.putExtra("currentUser", personInfoMod);
								startActivity(goIntent);
							}else {
									String tempUserId = personInfoMod.getUseFriend().get(wholeIndex).getId();
									goIntent.setClass(getApplicationContext(), X100OtherPersInfoActivity.class);
									goIntent.putExtra("userId", tempUserId);
									goIntent.putExtra("userType", "1");
									goIntent.putExtra("privacyType", "2");
									goIntent.putExtra("user", (Serializable)personInfoMod.getUseFriend().get(wholeIndex));
									startActivity(goIntent);
							}
							break;

						default:
							break;
						}
	
					}
				});

			}

			// The row is added only after all its tiles are set up. An index outside the three
			// kinds builds the row but adds it nowhere.
			switch (index) {
			case MY_DOCTOR:
				doctorContainerLayout.addView(memberParentLayout);
				break;
			case MY_FAMILY:
				familyContainerLayout.addView(memberParentLayout);
				break;
			case MY_FRIEND:
				friendContainerLayout.addView(memberParentLayout);
				break;
			}
		}

	}

	/**
	 * Click handler for the header views. Only the back button and the modify area are registered
	 * in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Relativelayout05:
			Intent userInfoIntent = new Intent(this,X100PerInfoModifyActivity.class);
			RegistUserInfo selct = HEApplication.getInstance().getLoginRegistUserInfo();
			userInfoIntent.putExtra("flag", "personInfo");
			userInfoIntent.putExtra("picture", selct.getPicturePath());
			userInfoIntent.putExtra("sex", selct.getSex());
			userInfoIntent.putExtra("nation", selct.getNation());
			userInfoIntent.putExtra("address", selct.getAddress());
			userInfoIntent.putExtra("marriage", selct.getMarriage());
			userInfoIntent.putExtra("waistline", selct.getWaist());
			userInfoIntent.putExtra("smoke", selct.getSmoking());
			userInfoIntent.putExtra("drinking", selct.getWine());
			userInfoIntent.putExtra("realID", selct.getIdCard());
			//需要进行拆分
			if(StringHelper.isText(selct.getTelephone())){
				// A fixed-line number is expected as two parts split by "-". For example,
				// "area-number" gives "area" as telephonebefore and "number" as telephone. With
				// fewer parts, no telephone extras are sent.
				String[] telephoneAll = selct.getTelephone().split("\\-");
				if(telephoneAll.length>=2){
					Log.e("UserActivity", "telephoneBefore="+telephoneAll[0]+"telephone="+telephoneAll[1]);
					userInfoIntent.putExtra("telephonebefore", telephoneAll[0]);
					userInfoIntent.putExtra("telephone", telephoneAll[1]);
				}else {
					Log.e(TAG, "暂时无固话信息...");
				}
			}
			Log.e(TAG, "修改后地址信息:"+selct.getAddress());
			startActivity(userInfoIntent);
			break;
		case R.id.ImageView01:
			finish();
			break;
		case R.id.ImageView02:
			Intent messIntent = new Intent(this, MessageListActivity.class);
			startActivity(messIntent);
			break;
		default:
			break;
		}
	}
	//同步 serviceorg数据到本地
	private String orgPath;
	/**
	 * An empty org code is sent in the query. The response is handled by SearchCallBack.
	 */
	private void syncOrg2Local(){
		SearchServiceOrgModel infoSearch = new SearchServiceOrgModel();
		infoSearch.setOrgCode("");
		
		Gson gson = new Gson();
		
		String json = gson.toJson(infoSearch,SearchServiceOrgModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("QUERY_SERVICEORG");
		param.putInfo(json);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,new SearchCallBack());
	}	
	private class SearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// An anonymous BaseParser is used here only to read the status. The raw response
			// string is what gets saved.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);
			
			// Only a successful response overwrites the cache file. loadOrgData then runs either
			// way, so a failed query falls back to the last saved copy.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				//如果是成功的 保存到本地
				saveToLocal(orgPath,arg0);
			}
			//直接从本地加载跟新到orgservice splist中
			loadOrgData();
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Network failures also reload from the cache file, which may not exist yet.
			super.onFailure(t, errorNo, strMsg);
			//直接从本地加载跟新到orgservice splist中
			loadOrgData();
		}
	}
	/**
	 * 存到本地
	 * @param json
	 */
	private void saveToLocal(String path,String json) {

		// FileWriter replaces the file's contents. Any exception while opening or writing is
		// dropped without a message, and the writer is still closed.
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(path)); 
			bw.write(json.toCharArray());
			bw.flush();
		} catch (Exception e) {
		} finally {
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * The parser result is stored as a raw List on the application object, which is why the
	 * unchecked warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	private void loadOrgData(){
		String orgJsoString = loadFromLocal(orgPath);
		
		// serviceOrgList is replaced only when the file gave text. A missing or empty file leaves
		// the earlier list in place.
		if (StringHelper.isText(orgJsoString)) {
			FamilyServiceOrgParser parser = new FamilyServiceOrgParser();
			HEApplication.getInstance().serviceOrgList = (List) parser
					.parser(orgJsoString);
		}
	}
	
	/**
	 * 从本地读取数据，读取失败时返回null
	 */
	private String loadFromLocal(String path) {
		// loadLine stays null when the file cannot be opened or read, because the exception is
		// swallowed before assignment.
		BufferedReader br = null;
		String loadLine = null;
		try {
			br = new BufferedReader(new FileReader(path)); 
			StringBuilder sb = new StringBuilder();
			String str = null;
			// Lines are appended without their line breaks, so a multi-line file comes back as one
			// joined string.
			while ( (str = br.readLine() )!= null) {				
			    sb.append(str);						
			}
			loadLine = sb.toString();
		} catch (Exception e) {
		} finally{
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return loadLine;
	}


	/**
	 * Registered in initData for SCORE_HAS_MODIFIED only. It reads the shared DEFAULTSCORE2 value
	 * rather than any data in the intent.
	 */
	private BroadcastReceiver personalReceiver = new BroadcastReceiver() {// 广播接受者
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// getAction is compared directly, so a broadcast with no action would fail
					// here. The filter makes that unlikely.
					if (action.equals(GlobalConstant.SCORE_HAS_MODIFIED)) { // 判断广播的动作
						scoreTV.setText(new StringBuilder(String.valueOf(HEApplication.DEFAULTSCORE2)) + "");
					}
				}
			};

}
