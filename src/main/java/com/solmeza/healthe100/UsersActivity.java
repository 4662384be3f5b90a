/*
 * Picks which family member of the logged-in account becomes active at launch, then routes on.
 * With no active members it opens member creation. On a member's first use it runs a measurement
 * before the home screen; otherwise it goes straight home. loadData builds the member list from
 * the LoginPacket held by HEApplication, falling back to locally stored login records when
 * offline, and mirrors the members into static lists. A long-press deletes a member in two
 * requests: a USERSIMPLE_SYNC call with action "4", then on success a USER_LOGIN replay whose
 * fresh LoginPacket replaces the application's copy and reloads the list.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FamilyUserAdapter;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.fragment.FmSettingFragment;
import com.solmeza.healthe100.measuremet.Measurement2Activity;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * onClick handles both action bar buttons by view id; the item callbacks index dataList by list
 * position, so the adapter must be built from that same list.
 */
public class UsersActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Key of the flag written through enterAddEditor and read from sharedpAddActivity: loadData
	 * stores "1" when more than one member is active and "0" when exactly one is.
	 */
	public static final String AddActivity = "ADDACTIVITY";

	private ProgressDialogHelper mProgressDialogHelper;

	/**
	 * Static and shared by every instance, these lists are cleared and refilled together in
	 * loadData, so index i in each describes the same member as dataList at i.
	 */
	public static List<UsersModel> userListInf = new ArrayList<UsersModel>();
	public static List<String> userListName = new ArrayList<String>();
	public static List<String> userListPhone = new ArrayList<String>();
	public static List<String> userListServiceNo = new ArrayList<String>();
	public static List<Integer> userSeqList = new ArrayList<Integer>();


	/**
	 * Holds only members whose status is "1", in the order the login packet lists them; its
	 * positions match the adapter's rows.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();

	public  static List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> map = new HashMap<String, Object>();
	FamilyUserAdapter adapter;
	ListView lstView;
	private boolean remindflag = false;
	private boolean firstFlag =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_users_fragment);

		lstView = (ListView) findViewById(R.id.listView1);

		this.setupActionBar();

		HEApplication.getInstance().sharedpEnterActivity.getString("enteractivity", "0");

		loadData();

		if (dataList.size() > 0) {
			// The saved choice is keyed by the first member's service number and stored as
			// "serviceNo&userSeq", so a value like "A12&3" splits into "A12" and sequence 3.
			String user_key = "userinfo_"
					+ dataList.get(0).userServiceNo;
			String strTemp = getSharedPreferences("config",
					MODE_PRIVATE).getString(user_key, "");
			RegistUserInfo userInfo = null;
			if (StringHelper.isText(strTemp)) {
				String serviceNo = strTemp.split("&")[0];
				int userSeq = Integer.parseInt(strTemp.split("&")[1]);
				for (RegistUserInfo info : dataList) {
					if (serviceNo.equals(info.userServiceNo)
							&& userSeq == info.userSeq) {
						userInfo = info;
						break;
					}
				}
			}

			// A missing value or one naming no active member falls back to the first member, and
			// that pair is saved so the next launch picks the same one.
			if (userInfo == null) {
				userInfo = dataList.get(0);
				getSharedPreferences("config", MODE_PRIVATE)
						.edit()
						.putString(user_key,
								userInfo.userServiceNo + "&"
										+ userInfo.userSeq).commit();
			}

			HEApplication.getInstance().setLoginRegistUserInfo(userInfo);
			// Age is the current year minus the first four characters of the birth date, so a date
			// beginning 1980 gives the current year minus 1980; month and day do not affect it.
			if (StringHelper.isText(userInfo.getBirthDate())) {
				String birth = userInfo.getBirthDate().substring(0, 4);
				int age = Calendar.getInstance().get(Calendar.YEAR)
						- Integer.parseInt(birth);
				userInfo.setYear(age);
			}

			// The key joins service number and member sequence, so each member has a separate
			// first-measurement flag, read as true until something stores false.
			String key = HomeActivity.getServiceNo(this)
					+ "_"
					+ userInfo.userSeq
					+ "_"
					+ "isFirstMeasurement";
			boolean isFirst = getSharedPreferences("config", MODE_PRIVATE)
					.getBoolean(key, true);
			if (isFirst) {
				Intent intent = new Intent(this, Measurement2Activity.class);
				intent.putExtra("serviceNo", HomeActivity.getServiceNo(this));
				intent.putExtra("userSeq",
						""+HEApplication.getInstance().getLoginRegistUserInfo()
								.getUserSeq());
				intent.putExtra("isFirstMeasurement",
						true);
				// Request code 555 is matched in onActivityResult, which continues to the home
				// screen after the measurement screen returns.
				startActivityForResult(intent, 555);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						HomeActivity.class);
				startActivity(intent);
				finish();
			}


		} else {
			// Reached when no active member was found, including when loadData returned early
			// offline without a local record.
			Intent intent = new Intent(this, PersonalUserMemberActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so a cancelled measurement still leads home.
		if (requestCode == 555) {
			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The only place mProgressDialogHelper is created, so it must run before a long-press
	 * deletion; clearing firstFlag here stops loadData's single-member auto-open during onCreate.
	 */
	private void setupActionBar() {
		HEApplication.getInstance().sharedpAddActivity.getString(AddActivity, "0");
		mProgressDialogHelper = new ProgressDialogHelper(this);
		getActivityHelper().setActionBarTitle(R.string.family_member);
		getActivityHelper().setupActionRightButton("添加成员", this);
		getActivityHelper().setupActionLeftButton("注销", this);
		firstFlag = false;

	}
	public RegistUserInfo userInfo;

	/**
	 * Makes the tapped member the active one, persists its sequence through
	 * HomeActivity.setUserSeq and opens home without finishing this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RegistUserInfo selct = dataList.get(position);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		this.userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Resets "enteractivity" to "0", undoing the "10" loadData writes when only one member exists.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		HEApplication.getInstance().enterEditor.putString("enteractivity",
				"0");
		HEApplication.getInstance().enterEditor.commit();
	}

	/**
	 * Finishes only when the new intent has FLAG_ACTIVITY_CLEAR_TOP set and carries an isFinish
	 * extra of true.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			if (intent.getBooleanExtra("isFinish", false))
				finish();

		}
	}
	/**
	 * Online it uses whatever LoginPacket the application already holds. Offline, each stored
	 * record for this service number is parsed from JSON and set as the packet in turn, so the
	 * last record wins. With no local record it toasts and returns, leaving dataList empty. A null
	 * packet leaves every list unchanged.
	 */
	private void loadData() {
		HEApplication app = HEApplication.getInstance();
		List<RegistUserInfo> tmp;
		if(!NetworkHelper.isNetworkAvailable(this.getApplicationContext())){
			boolean flag = LocalUserLoginInfoTable.getInstance().searchServiceNo(HomeActivity.getServiceNo(UsersActivity.this));
			if(flag){
				List<LocalUserLoginInfo> LocalInfo = new ArrayList<LocalUserLoginInfo>();
				LocalInfo = LocalUserLoginInfoTable.getInstance().readLocalUserInfoServiceNo(HomeActivity.getServiceNo(this));
				LocalUserLoginInfo sinlInfo = new LocalUserLoginInfo();
				for (int i = 0; i < LocalInfo.size(); i++) {
					sinlInfo.setLocalUserName(LocalInfo.get(i).getLocalUserName());
					sinlInfo.setLocalUserPassword(LocalInfo.get(i).getLocalUserPassword());
					sinlInfo.setLocalArg(LocalInfo.get(i).getLocalArg());
					LoginPacket packet = JSON.parseObject(sinlInfo.getLocalArg(), LoginPacket.class);
					HEApplication.getInstance().setLoginPacket(packet);
				}
				lstView.setClickable(true);
			}else{
				Toast.makeText(this, "本地没有该卡号信息，请联网", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Both branches apply the same status filter and rebuild the adapter and static lists; the
		// else path covers a null or empty member list, leaving them all empty.
		if (app.getLoginPacket() != null) {
			tmp = app.getLoginPacket().getRegistUserInfos();
			dataList.clear();
			if (tmp != null && tmp.size() > 0) {
				for (RegistUserInfo registUserInfo : tmp) {
					if (registUserInfo != null) {
						if ((registUserInfo.status).equals("1")) {
							dataList.add(registUserInfo);
						}
					}
				}
				userListInf.clear();
				adapter = new FamilyUserAdapter(this,dataList);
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
				Log.e("UserActivity", "dataListSize=" + dataList.size());
				// Example: three active members store AddActivity "1"; exactly one stores
				// "enteractivity" "10" and AddActivity "0".
				if(dataList.size() == 1){
					HEApplication.getInstance().enterEditor.putString("enteractivity", "10");
					HEApplication.getInstance().enterEditor.commit();
					HEApplication.getInstance().enterAddEditor.putString(AddActivity, "0");
					HEApplication.getInstance().enterAddEditor.commit();
				}else{
					HEApplication.getInstance().enterAddEditor.putString(AddActivity, "1");
					HEApplication.getInstance().enterAddEditor.commit();
					Log.e("UserActivity", "dataEnterAdd=" + (HEApplication.getInstance().sharedpAddActivity.getString(AddActivity, "0")).equals("1"));
				}
				// Clears firstFlag before opening home so this automatic selection happens at most
				// once each time the flag is raised.
				if(dataList.size() == 1 && firstFlag){
					Log.i("UserActivity", "dataListSize=" + dataList.size());
					firstFlag = false;
					RegistUserInfo selct = dataList.get(0);
					HEApplication.getInstance().setLoginRegistUserInfo(selct);
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
				}
				lstView.setClickable(true);
			} else {
				if (tmp != null) {
					for (RegistUserInfo registUserInfo : tmp) {
						if (registUserInfo != null) {
							if (registUserInfo.status.equals("1")) {
								dataList.add(registUserInfo);
							}
						}
					}
				}
				userListInf.clear();
				adapter = new FamilyUserAdapter(this,dataList);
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
				lstView.setClickable(true);
			}
		}
	}

	/**
	 * The settings fragment gets an empty RegistUserInfo and replaces the whole content area; the
	 * back stack entry lets Back return here.
	 */
	public void addFragmentOfSetting() {
		FmSettingFragment fmSettingFragment = new FmSettingFragment();
		RegistUserInfo user = new RegistUserInfo();
		fmSettingFragment.setUserName(user);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack("aa");
		fragmentTransaction.replace(android.R.id.content, fmSettingFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logout clears the login flag, packet and active member before opening LoginActivity, so
		// no earlier member carries over to the next login.
		case R.id.actionbar_left_btn:
			HEApplication.getInstance().setLogin(false);
			HEApplication.getInstance().setLoginPacket(null);
			HEApplication.getInstance().setLoginRegistUserInfo(null);
			Intent mIm = new Intent(this, LoginActivity.class);
			startActivity(mIm);
			finish();
			break;
		case R.id.actionbar_right_btn:
			// Adding is refused once the list holds more than six members, so seven entries show
			// the toast while six still allow one more.
			if (dataList!=null && dataList.size() > 6) {
				Utils.Toast(getApplicationContext(), "添加成员过多，请先删除一个成员");
				break;
			}
			Intent intent = new Intent(this, AddUsersActivity.class);
			startActivity(intent);


			break;
		default:
			break;
		}
	}

	/**
	 * Pressing Back logs out exactly as the left button does and returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HEApplication.getInstance().setLogin(false);
			HEApplication.getInstance().setLoginPacket(null);
			HEApplication.getInstance().setLoginRegistUserInfo(null);
			Intent mIm = new Intent(this, LoginActivity.class);
			startActivity(mIm);
			finish();
		}
		return false;
	}
	/**
	 * Releasing Back runs the same logout and consumes the event; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HEApplication.getInstance().setLogin(false);
			HEApplication.getInstance().setLoginPacket(null);
			HEApplication.getInstance().setLoginRegistUserInfo(null);
			Intent mIm = new Intent(this, LoginActivity.class);
			startActivity(mIm);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private static final int SHOWWINDOW = 0;

	/**
	 * Confirming with the positive button sends this member's sequence, sex, name and year with
	 * action "4" as the Gson info of a USERSIMPLE_SYNC request. The list is made unclickable and a
	 * progress dialog shown until a callback answers.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		final RegistUserInfo user = dataList.get(position);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("确定要删除此信息?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						UserInfo userSimpleInfo = new UserInfo(HomeActivity.getServiceNo(UsersActivity.this));
						userSimpleInfo.setUserSeq(user.getUserSeq());
						userSimpleInfo.setSex(user.getSex());
						userSimpleInfo.setUserName(user.getUserName());
						userSimpleInfo.setUserYear(user.getYear());
						userSimpleInfo.SetAction("4");
						Gson gson = new Gson();
						String string = gson.toJson(userSimpleInfo, UserInfo.class);
						BaseParam param = new BaseParam();
						param.putService("USERSIMPLE_SYNC");
						param.putInfo(string);
						mProgressDialogHelper.showLoading("请稍后...");
						lstView.setClickable(false);
						new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());

					}
				}).create();
		dialog.show();
		return false;
	}

	/**
	 * Dismisses the progress dialog, then on a success status rebuilds the login request from the
	 * cached RegistNewModel JSON and posts USER_LOGIN, so LoginCallBack receives the member list
	 * without the deleted member.
	 */
	private  class  CallBack extends  AjaxCallBack<String>{
		@Override
		public void onSuccess(String s) {
			super.onSuccess(s);
			mProgressDialogHelper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(s);
			// Only a status equal to BaseParser.SUCCESS_CODE continues to the login replay; any
			// other status just reports that deletion failed.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				String jsonString = JSONCacheFile.readCache(UsersActivity.this, RegistNewModel.class.getSimpleName());
				RegistNewModel registNewModel = JSON.parseObject(jsonString, RegistNewModel.class);

				Gson gson = new Gson();
				String string2 = gson.toJson(registNewModel, RegistNewModel.class);
				BaseParam param2 = new BaseParam();
				param2.putService("USER_LOGIN");
				param2.putInfo(string2);
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param2, new LoginCallBack());
			}else {
				Utils.Toast(getApplicationContext(), "删除失败");
			}
		}

		/**
		 * A transport failure re-enables the list and dismisses the dialog before reporting that
		 * deletion failed.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			lstView.setClickable(true);
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(UsersActivity.this, "删除失败");
		}
	}

	/**
	 * Compares the reply's error code text with SUCCESS_CODE as a string. On a match the new
	 * packet replaces the application's, the raw reply updates the local login record, and
	 * loadData redraws the list. Otherwise the list is re-enabled.
	 */
	private class LoginCallBack extends  AjaxCallBack<String> {
		@Override
		public void onSuccess(String s) {
			final  String content = s;
			LoginPacket packet = JSON.parseObject(content,LoginPacket.class);
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				HEApplication.getInstance().setLoginPacket(packet);
				Utils.Toast(UsersActivity.this, "删除成功");
				LocalUserLoginInfo msg = new  LocalUserLoginInfo();
				boolean flag = LocalUserLoginInfoTable.getInstance().searchServiceNo(packet.getServiceNo());
				// Only an existing local record for this service number is updated; none is
				// inserted when absent.
				if(flag){
					msg.setLocalServiceNo(packet.getServiceNo());
					LocalUserLoginInfoTable.getInstance().upadte(msg,content);
				}
				loadData();
			}else {
				lstView.setClickable(true);
				String errorMsg = packet.getErrorMsg();
				try {
					URLDecoder.decode(
							errorMsg, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			super.onSuccess(s);
		}

		/**
		 * A failed replay re-enables the list and marks the application logged out, since the
		 * login state could not be refreshed.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			lstView.setClickable(true);
			HEApplication.getInstance().setLogin(false);
			Utils.Toast(getApplicationContext(),
					"删除失败");
		}
	}
}
