/*
 * Shows the active family members from the login packet and lets the user open one for editing,
 * add one, or delete one with a long press. loadData rebuilds dataList, the adapter and the static
 * parallel lists from HEApplication's login packet on every onResume. When offline, it first
 * restores that packet from the local login table. A deletion posts a USERSIMPLE_SYNC request;
 * CallBack then logs in again with the cached RegistNewModel, and LoginCallBack stores the fresh
 * packet, updates the local table and calls loadData so the list drops the deleted member.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FamilyMemberAdapter;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.fragment.FmSettingFragment;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.net.packets.UserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class UsersMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	ListView lstView;

	/**
	 * Static lists reachable through the class; loadData refills them in dataList order, so index
	 * i in each list refers to the same member, while data is only appended to here.
	 */
	public static List<UsersModel> userListInf = new ArrayList<UsersModel>();
	public static List<String> userListName = new ArrayList<String>();
	public static List<String> userListPhone = new ArrayList<String>();
	public static List<String> userListServiceNo = new ArrayList<String>();
	public static List<Integer> userSeqList = new ArrayList<Integer>();
	public static List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Members whose status is "1", in packet order; list positions in the click handlers index
	 * straight into it because the adapter is built from this same list.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
	FamilyMemberAdapter adapter;
	HashMap<String, Object> map = new HashMap<String, Object>();
	private static final int SHOWWINDOW = 0;

	private Dialog dialog;
	public RegistUserInfo userInfo;
	private ProgressDialogHelper mProgressDialogHelper;
	/**
	 * Keeps UserRemindActivity from being started more than once per activity instance when the
	 * packet has no members.
	 */
	private boolean remindflag = false;
	private boolean firstFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm_users_fragment);
		lstView = (ListView) this.findViewById(R.id.listView1);
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("UserActivity", "onResume()");
		// Reloading here, not in onCreate, means returning from the edit or add screens shows
		// whatever login packet is current by then.
		this.loadData();

		lstView.setOnItemClickListener(this);
		lstView.setOnItemLongClickListener(this);

	}

	private void setupActionBar() {
		// onItemLongClick and both callbacks use this helper, so it has to exist before any
		// deletion can start.
		mProgressDialogHelper = new ProgressDialogHelper(this);

		getActivityHelper().setActionBarTitle(R.string.family_member);
		getActivityHelper().setupActionRightButton("添加成员", this);
		getActivityHelper().setupActionLeftButton("返回", this);
		firstFlag = true;
	}

	/**
	 * Inflates the menu layout into a centred dialog sized to 90% of the display width and 50% of
	 * its height, and repoints lstView at the dialog's list.
	 */
	private void userViewDisplay() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.fm_users_fragmentmenu,
				(ViewGroup) findViewById(R.id.layout_users_dialog));

		dialog = new AlertDialog.Builder(this).create();

		lstView = (ListView) view.findViewById(R.id.listViewMenu);
		lstView.setOnItemClickListener(this);
		lstView.setOnItemLongClickListener(this);

		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int) (this.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.9);
		params.height = (int) (this.getWindowManager().getDefaultDisplay()
				.getHeight() * 0.5);
		dialog.getWindow().setAttributes(params);
		// Clearing this flag lets views inside the AlertDialog bring up the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dialog.getWindow().setContentView(view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter was built from dataList, so the clicked position is also the member's
		// dataList index.
		RegistUserInfo selct = dataList.get(position);

		Log.e("UserActivity", "dataListsmoke="+selct.getSmoking()+"dataListPicture="+selct.getPicturePath()
				+"dataListTelephone="+selct.getTelephone());
		Intent userInfoIntent = new Intent(this,X100PerInfoModifyActivity.class);
	
		userInfoIntent.putExtra("picture", selct.getPicturePath());
		userInfoIntent.putExtra("sex", selct.getSex());
		userInfoIntent.putExtra("nation", selct.getNation());
		userInfoIntent.putExtra("address", selct.getAddress());
		userInfoIntent.putExtra("marriage", selct.getMarriage());
		userInfoIntent.putExtra("waistline", selct.getWaist());
		userInfoIntent.putExtra("smoke", selct.getSmoking());
		userInfoIntent.putExtra("drinking", selct.getWine());
		userInfoIntent.putExtra("userId", selct.getId());
		userInfoIntent.putExtra("realID", selct.getIdCard());
		
		// A phone stored as "010-12345678" is split into telephonebefore "010" and telephone
		// "12345678"; a value with no hyphen sends neither extra.
		if(StringHelper.isText(selct.getTelephone())){
			String[] telephoneAll = selct.getTelephone().split("\\-");
			if(telephoneAll.length > 1){
				Log.e("UserActivity", "telephoneBefore="+telephoneAll[0]+"telephone="+telephoneAll[1]);
				userInfoIntent.putExtra("telephonebefore", telephoneAll[0]);
				userInfoIntent.putExtra("telephone", telephoneAll[1]);
			}
		}
		startActivity(userInfoIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The activity closes itself only when it is reached again with CLEAR_TOP and isFinish set
		// to true.
		if (intent != null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			boolean finish = intent.getBooleanExtra("isFinish", false);
			if (finish) {
				finish();
			}
		}
	}

	private void loadData() {
		HEApplication app = HEApplication.getInstance();
		
		// Offline: restore the login packet from the local cache
		if (!NetworkHelper.isNetworkAvailable(this.getApplicationContext())){
			// With no stored row for this service number there is nothing to show offline, so it
			// returns and leaves the list as it was.
			boolean hasServiceNo=LocalUserLoginInfoTable.getInstance().searchServiceNo(HomeActivity.getServiceNo(this));
			if(hasServiceNo){
				List<LocalUserLoginInfo> luo=new ArrayList<LocalUserLoginInfo>();
				luo=LocalUserLoginInfoTable.getInstance().readLocalUserInfoServiceNo(HomeActivity.getServiceNo(this));
				LocalUserLoginInfo hro=new LocalUserLoginInfo();
				// Each stored row overwrites the application's packet, so the last row read is the
				// one that is used.
				for(int i=0;i<luo.size();i++){
					hro.setLocalUserName(luo.get(i).getLocalUserName());
					hro.setLocalUserPassword(luo.get(i).getLocalUserPassword());
					hro.setLocalArg(luo.get(i).getLocalArg());
					LoginPacket packet=com.alibaba.fastjson.JSON.parseObject(hro.getLocalArg(), LoginPacket.class);
					HEApplication.getInstance().setLoginPacket(packet);
				}
			}else{
				Toast.makeText(this, "本地没有该卡号信息，请联网",
						Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		
		// With no packet, neither online nor restored, the list is left untouched.
		if (app.getLoginPacket() != null) {
			List<RegistUserInfo> tmp = app.getLoginPacket().getRegistUserInfos();
			dataList.clear();
			// Both branches fill the same lists; the else branch runs when the packet holds no
			// members, so dataList stays empty and the reminder screen is opened once.
			if (tmp != null && tmp.size() > 0) {
				for (RegistUserInfo registUserInfo : tmp) {
					// Only members with status "1" are listed.
					if (registUserInfo != null
							&& registUserInfo.status.equals("1")) {
						dataList.add(registUserInfo); // dataList存入了人员信息
														// 提取姓名，身份证号，电话，序号
					}
				}
				userListInf.clear();
				adapter = new FamilyMemberAdapter(this, dataList);
				lstView.setAdapter(adapter);

				userListName.clear();
				userListPhone.clear();
				userSeqList.clear();
				userListServiceNo.clear();

				for (RegistUserInfo registUserInfo : dataList) {
					UsersModel um = new UsersModel();
					um.userSeq = registUserInfo.userSeq;
					um.userName = registUserInfo.userName;
					um.serviceNo = registUserInfo.userServiceNo;
					um.mobiePhone = registUserInfo.mobiePhone;

					map.put("userName", um.userName);
					map.put("userPhone", um.userSeq);

					data.add(map);
					userListInf.add(um);

					userListName.add(um.userName);
					userListPhone.add(um.mobiePhone);
					userSeqList.add(Integer.valueOf(um.userSeq));
					userListServiceNo.add(um.serviceNo);
				}
				Log.e("UserActivity", "dataListSize="+dataList.size());
			} else {

				if (tmp != null) {
					for (RegistUserInfo registUserInfo : tmp) {
						if (registUserInfo != null
								&& registUserInfo.status.equals("1")) {
							dataList.add(registUserInfo);
						}
					}
				}
				userListInf.clear();
				adapter = new FamilyMemberAdapter(this, dataList);
				lstView.setAdapter(adapter);
				
				userListName.clear();
				userListPhone.clear();
				userSeqList.clear();
				userListServiceNo.clear();

				for (RegistUserInfo registUserInfo : dataList) {
					UsersModel um = new UsersModel();
					um.userSeq = registUserInfo.userSeq;
					um.userName = registUserInfo.userName;
					um.serviceNo = registUserInfo.userServiceNo;
					um.mobiePhone = registUserInfo.mobiePhone;

					map.put("userName", um.userName);
					map.put("userPhone", um.userSeq);

					data.add(map);
					userListInf.add(um);

					userListName.add(um.userName);
					userListPhone.add(um.mobiePhone);
					userSeqList.add(Integer.valueOf(um.userSeq));
					userListServiceNo.add(um.serviceNo);
				}
				// The flag is set after the first start, so later resumes with an empty list don't
				// open the reminder again.
				if(remindflag==false){
					Intent intent = new Intent(this,UserRemindActivity.class) ;
					this.startActivity(intent);	
					remindflag = true;
				}
			}
			
			// Recomputes the ListView's height from its rows after the adapter changes.
			Utils.setListViewHeightBasedOnChildren(lstView);
		}
	}

	/**
	 * Replaces the whole content view with FmSettingFragment, given an empty RegistUserInfo; the
	 * back-stack entry lets Back return to this list.
	 */
	public void addFragmentOfSetting() {
		FmSettingFragment fmSettingFragment = new FmSettingFragment();

		RegistUserInfo userInfo = new RegistUserInfo();

		fmSettingFragment.setUserName(userInfo);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack("aa");
		fragmentTransaction.replace(android.R.id.content, fmSettingFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			// Reads the login packet directly, so this button expects a packet to be loaded; "0"
			// means no service card is bound, and the user is sent to buy one.
			String isBindService = HEApplication.getInstance().getLoginPacket().getIsBindService();
			if("0".equals(isBindService)){
				Utils.Toast(getApplicationContext(),"未绑定服务卡，请联系客服购买");
				Intent mIntent = new Intent(this,BuyServiceActivity.class);
				startActivity(mIntent);
			}else{
			 // Adding is refused once more than six members are listed: with 7 members the toast
			 // shows, with 6 PersonalUserMemberActivity opens in add mode.
			 if(dataList!=null&&dataList.size()>6){
					Utils.Toast(getApplicationContext(),"添加成员过多，请先删除一个成员");
				}else{
					Intent intent = new Intent(this, PersonalUserMemberActivity.class);
					intent.putExtra("add", true);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		final RegistUserInfo user = dataList.get(position);

		// The member currently in use, matched by userSeq, cannot be deleted.
		if (HomeActivity.getUserSeq(getApplicationContext()) == user.userSeq) {
			Utils.Toast(getApplicationContext(), "不允许删除正在使用的家庭成员");
		} else {
			Dialog dialogLong = new AlertDialog.Builder(UsersMenuActivity.this)
					.setTitle("确定要删除此信息?")
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					})
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Builds the deletion request: the member's seq, sex, name and year
							// with action "4", serialized by Gson and sent as USERSIMPLE_SYNC.
							UserInfo info = new UserInfo(
									HomeActivity.getServiceNo(UsersMenuActivity.this));
							info.setUserSeq(user.getUserSeq());
							info.setSex(user.getSex());
							info.setUserName(user.getUserName());
							info.setUserYear(user.getYear());
							info.SetAction("4");
							Gson gson = new Gson();
							String string = gson.toJson(info, UserInfo.class);
							BaseParam param = new BaseParam();
							param.putService("USERSIMPLE_SYNC");
							param.putInfo(string);

							mProgressDialogHelper.showLoading("请稍后...");
							AToolHttp toolHttp = new AToolHttp();
							toolHttp.post("http://203.0.113.10:29203/api/mCloud?", param,new UsersMenuActivity.CallBack());
						}
					}).create();
			dialogLong.show();
		}
		// Returning true consumes the long press so onItemClick does not also open the edit
		// screen.
		return true;
	}
	//子类不是static类
	private class CallBack extends AjaxCallBack<String> {

		/**
		 * On a success status the server list is refreshed by logging in again with the
		 * RegistNewModel cached in JSONCacheFile, parsed by fastjson and re-serialized by Gson for
		 * the USER_LOGIN request.
		 */
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			mProgressDialogHelper.dismissDialog();
			BaseParser bp = new BaseParser() {
			};
			bp.parser(result);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				// 删除成功重新登陆
				String data = JSONCacheFile.readCache(UsersMenuActivity.this,
						RegistNewModel.class.getSimpleName());
				RegistNewModel registNewModel = com.alibaba.fastjson.JSON.parseObject(data,
						RegistNewModel.class);
				
		        Gson gson = new Gson();
		        String s1 = gson.toJson(registNewModel, RegistNewModel.class);
			    BaseParam param = new BaseParam();
			    param.putService("USER_LOGIN");
			    param.putInfo(s1);
			    AToolHttp toolHttp = new AToolHttp();
			    toolHttp.post("http://203.0.113.10:29203/api/mCloud?", param,new UsersMenuActivity.LoginCallBack());

			} else {
				Utils.Toast(getApplicationContext(), "删除失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The progress dialog shown before the request is closed on failure as well as on
			// success.
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(UsersMenuActivity.this, "删除失败");
		}
	}
	
	/**
	 * Handles the login reply that follows a successful deletion and brings the application
	 * packet, the local table and this list up to date.
	 */
	private class LoginCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			LoginPacket loginPacket = com.alibaba.fastjson.JSON.parseObject(result,
					LoginPacket.class);

			// errorCode arrives as a string, so the numeric success code is compared in its string
			// form.
			if (loginPacket.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				HEApplication.getInstance().setLoginPacket(loginPacket);
				Utils.Toast(UsersMenuActivity.this, "删除成功");
				LocalUserLoginInfo msg=new LocalUserLoginInfo();
				boolean hasServiceNo=LocalUserLoginInfoTable.getInstance().searchServiceNo(loginPacket.getServiceNo());
				// Only an existing local row is updated with the raw reply, so the offline path in
				// loadData will also see the member removed.
				if(hasServiceNo){
					msg.setLocalServiceNo(loginPacket.getServiceNo());
					LocalUserLoginInfoTable.getInstance().upadte(msg, result);
				}
				// Rebuilds the list from the packet that was just stored.
				loadData();
			} else {
				String errorMsg = loginPacket.getErrorMsg();
				try {
					errorMsg = URLDecoder.decode(errorMsg, "UTF-8");
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

			}

			super.onSuccess(result);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A failed re-login marks the application as logged out; the progress dialog was
			// already dismissed in CallBack.
			HEApplication.getInstance().setLogin(false);
		}
	}
}
