/*
 * Drives the login screen: it reads saved settings from the "config" preferences, fills the form,
 * and on a button press sends a JSON request (Gson body wrapped in BaseParam, posted with
 * AToolHttp) whose callback picks the next screen. A typed 16-digit number first goes through a
 * QUERY_BINDCARD lookup, a camera capture runs the same lookup with service way "1", and any other
 * input goes straight to DoLogin. DoLogin posts USER_LOGIN or, without network, replays a locally
 * stored login reply; CallBack stores the reply locally, sets static status flags and may chain a
 * bind lookup and then a GET_BINDED_SERVICEORG lookup. Flags such as serviceWayflag, isCardLogin,
 * isCameraLogin and isBindCard are set before a request goes out and read by the callbacks when
 * replies arrive, so the order in which they are set matters.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.camera.CameraActivity;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.PUser;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.SearchBindModel;
import com.solmeza.healthe100.net.packets.SearchResultPacket;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ServiceOrgParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Acts as its own click listener; onClick dispatches on the view id for the login, register and
 * capture buttons, the show-password area and both checkboxes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private boolean isShowPwd = false;
	/**
	 * Static and package-visible; assigned in setupRootLayout, so it stays null until onCreate has
	 * run.
	 */
	static EditText userID;
	EditText userCode;
	/**
	 * Both start from the "isAutoLogin" and "isRemember" preferences and change with checkbox
	 * clicks; DoLogin saves the checkbox states themselves, not these fields.
	 */
	private boolean isAutoLogin;
	private boolean isRemember;
	private SharedPreferences sp;
	/**
	 * Saved account and password; onActivityResult replaces them from HEApplication after result
	 * code 135, and handler message 1 logs in with them.
	 */
	private String card;
	private String pwd;
	/**
	 * Rebuilt on each manual login click from the typed values; CallBack and startLogin hand it to
	 * HEApplication.
	 */
	PUser mPUser;
	/**
	 * Copies of the last DoLogin arguments, kept because CallBack only receives the response text.
	 */
	String userName;
	String password;
	/**
	 * From the launching intent; when true, onResume skips the automatic login.
	 */
	private boolean hasUpdate;
	Dialog alert = null;
	ProgressDialog mProgressDialog;
	/**
	 * Set after each login: B100_card_status for a 16-digit numeric account, the two enjoy flags
	 * from a "55" or "57" prefix on the account or on the card number in the reply.
	 */
	public static Boolean B100_card_status = false;
	public static Boolean B100_enjoy_status = false;
	public static Boolean GENE_enjoy_status = false;
	/**
	 * Copied from the login reply's isBindService; SearchCallBack compares it with "0" and "1", so
	 * a successful login must set it before that lookup runs.
	 */
	public static String isBindCard;
	private RelativeLayout rl_show_pwd;
	private ImageView iv_show_pwd;
	CheckBox cb_pw;
	CheckBox cb_remmber_pwd;

	/**卡号登陆和摄像登陆使用的卡号信息*/
	public static String cardPwd;
	public static String cardData;
	String cameraCardNo;//存储摄像登陆的卡编号
	/**
	 * "0" for typed-account logins and "1" for camera logins; DoLogin overwrites it with its
	 * serviceWay argument, and the callbacks read it to choose which login name to store.
	 */
	public static String serviceWayflag = "0";
	/**
	 * Captured card text with spaces removed; used as both card number and password for the camera
	 * lookup and the camera login.
	 */
	public String CameraData;
	public String CameraDataPwd;
	/**
	 * Typed values kept for IsBindLoginSearchCallBack, which falls back to DoLogin with them.
	 */
	String cardIdLogin;
	String pwLogin;
	/**
	 * Set before the request goes out; CallBack reads both flags to skip the bind lookup and to
	 * open UsersActivity directly.
	 */
	public static boolean isCardLogin = false;
	public static boolean isCameraLogin = false;
	/**
	 * Service number from the last successful online login, read by IsBindSearchCallBack for the
	 * GET_BINDED_SERVICEORG query.
	 */
	private String serviceNoSearch;
	public static Boolean B100_camera_login_status = false;
	/**
	 * Derived from isBindCard inside SearchCallBack; keeps its previous value when isBindCard is
	 * neither "0" nor "1".
	 */
	private Boolean search_bind = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false when the launching intent carries no such extra.
		hasUpdate = getIntent().getBooleanExtra("hasUpdate", false);

		// Preferences are read before setupRootLayout, which fills the form and checkboxes from
		// card, pwd, isRemember and isAutoLogin.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		isRemember = sp.getBoolean("isRemember", false);
		isAutoLogin = sp.getBoolean("isAutoLogin", false);
		card = sp.getString("card", "");
		pwd = sp.getString("pwd", "");

		setContentView(R.layout.root_login);

		setupRootLayout();

		// The user object may be replaced in onClick when the login button is pressed.
		mPUser = HEApplication.getInstance().getPuser();

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.registered).setOnClickListener(this);
		findViewById(R.id.btnCaptureLog).setOnClickListener(this);
		// Drops an alert that is no longer showing and schedules message 200 after 4000 ms through
		// the inherited sendEmptyMessageDelayed.
		onShowNetworkSettings();
	}
	


	/**登陆成功后查询绑定情况，用来判断是否完整用户*/
	void isBindSearch(String cardNo, String cardPwd, String serviceWay) {

		// Request body is the three card fields serialized by Gson and sent under the service name
		// QUERY_BINDCARD.
		BindSearchModel isBindSearchModel = new BindSearchModel();
		isBindSearchModel.setServiceWay(serviceWay);
		isBindSearchModel.setCardNo(cardNo);
		isBindSearchModel.setCardPwd(cardPwd);
		Gson gson = new Gson();
		String string = gson.toJson(isBindSearchModel, BindSearchModel.class);

		BaseParam param = new BaseParam();
		param.putService("QUERY_BINDCARD");
		Log.i("Improve", "ImproveSearchGson cardNo=" + cardNo + " serviceWay=" + serviceWay);
		param.putInfo(string);

		// IsBindSearchCallBack closes this dialog on both success and failure.
		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));

		AToolHttp atoolhttp = new AToolHttp();
		// On a success code, result "1" opens ImprovePersionalInfo; any other result chains the
		// GET_BINDED_SERVICEORG lookup.
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new IsBindSearchCallBack());
	}
	
	/**以16位卡号登陆时查询卡号绑定情况，再使用@DoLogin来进行登陆*/
	void isBindLoginSearch(String cardNo, String cardPwd, String serviceWay) {

		// Same QUERY_BINDCARD body as isBindSearch; only the callback differs, so the reply leads
		// to registration, DoLogin or a toast.
		BindSearchModel isBindSearchModel = new BindSearchModel();
		isBindSearchModel.setServiceWay(serviceWay);
		isBindSearchModel.setCardNo(cardNo);
		isBindSearchModel.setCardPwd(cardPwd);
		Gson gson = new Gson();
		String string = gson.toJson(isBindSearchModel, BindSearchModel.class);

		BaseParam param = new BaseParam();
		param.putService("QUERY_BINDCARD");
		Log.i("Improve", "ImproveSearchGson cardNo=" + cardNo + " serviceWay=" + serviceWay);
		param.putInfo(string);

		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));

		AToolHttp atoolhttp = new AToolHttp();
		// The callback falls back to DoLogin with the typed values on failure or on a non-success
		// code.
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new IsBindLoginSearchCallBack());
	}
	
	/**判断卡号是否存在，存在则直接登陆使用@DoLogin登陆,不存在进行注册*/
	void isBindCameraSearch(String cardNo, String cardPwd, String serviceWay) {
		// Called from the handler with CameraData as both number and password and service way "1".
		BindSearchModel isBindSearchModel = new BindSearchModel();
		isBindSearchModel.setServiceWay(serviceWay);
		isBindSearchModel.setCardNo(cardNo);
		isBindSearchModel.setCardPwd(cardPwd);
		Gson gson = new Gson();
		String string = gson.toJson(isBindSearchModel, BindSearchModel.class);

		BaseParam param = new BaseParam();
		param.putService("QUERY_BINDCARD");
		Log.i("Improve", "ImproveSearchGson cardNo=" + cardNo + " serviceWay=" + serviceWay);
		param.putInfo(string);

		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));
		AToolHttp atoolhttp = new AToolHttp();
		// The callback registers or logs in depending on the result code.
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new IsBindCameraSearchCallBack());
	}

	/**调取注册*/
	void DoSend(String registNo, String pwd, String registWay, String dynamicSMS, String serviceWay, String cardNo, String cardPwd) {

		// Builds a USER_KEY_REGIST request from the seven arguments; RegisterCameraCallBack then
		// logs in with CameraData.
		RegistCameraSendModel registModel = new RegistCameraSendModel();
		registModel.setRegistNo(registNo);
		registModel.setPwd(pwd);
		registModel.setRegistWay(registWay);
		registModel.setDynamicSMS(dynamicSMS);
		registModel.setServiceWay(serviceWay);
		registModel.setCardNo(cardNo);
		registModel.setCardPwd(cardPwd);

		Gson gson = new Gson();
		String string = gson.toJson(registModel, RegistCameraSendModel.class);

		BaseParam param = new BaseParam();
		param.putService("USER_KEY_REGIST");
		param.putInfo(string);

		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));

		AToolHttp atoolhttp = new AToolHttp();
		atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new RegisterCameraCallBack());

	}

	/**
	 * Handles the bind lookup chained after an ordinary account login; a failure only closes the
	 * dialog.
	 */
	private class IsBindSearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dissProgressDialog();
		}

		@Override
		public void onSuccess(String resultJSON) {
			
			super.onSuccess(resultJSON);
			dissProgressDialog();
			// The error code is compared as text with String.valueOf(BaseParser.SUCCESS_CODE), so
			// it must arrive in that exact string form.
			SearchResultPacket packet = JSON.parseObject(resultJSON,
					SearchResultPacket.class);
			String result = packet.getResult();
			String cardNo = packet.getCardNo();
			Log.i("Login", "result = " + result + "cardNo =" + cardNo);

			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				// Result "1" sends the user to complete personal info; every other result
				// continues with the service-organization lookup.
				if (result.equals("1")) {
					LogUtils.e("EEEEEEEEEEVVVVVVVVXXXXXXXXXXX");
					Intent mIm = new Intent(LoginActivity.this,ImprovePersionalInfo.class);
					startActivity(mIm);
				} else {
					//查询已绑定的服务机构
					SearchBindModel infoSearch = new SearchBindModel();
					// CallBack sets serviceNoSearch before calling isBindSearch, so it holds this
					// login's service number.
					infoSearch.setServiceNo(serviceNoSearch);
					
					Gson gson = new Gson();
					String json = gson.toJson(infoSearch, SearchBindModel.class);
					BaseParam param = new BaseParam();
					param.putService("GET_BINDED_SERVICEORG");
					param.putInfo(json);
					
					AToolHttp atoolhttp = new AToolHttp();
					atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new SearchCallBack());
				}
			} else {
				// A non-success code leaves the user on this screen with a toast.
				Utils.Toast(getApplicationContext(), "请尝试手动登陆");
			}
		}
	}
	
	/**
	 * Reads the GET_BINDED_SERVICEORG reply and chooses between the organization-binding screen
	 * and the user list.
	 */
	private class SearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String resultJSON) {
			ServiceOrgParser parser = new ServiceOrgParser() {};
			parser.parser(resultJSON);
			
			if (parser.status == BaseParser.SUCCESS_CODE) {
				String serviceOrgCode = parser.serviceOrgCode;
				
				// isBindCard comes from the login reply stored by CallBack.onSuccess, which ran
				// before this lookup was chained.
				if (isBindCard.equals("0")) {
					search_bind = false;
				} else if (isBindCard.equals("1")) {
					search_bind = true;
				}
				// An empty code or HLYL_VIRTUALNET counts as no organization; binding opens only
				// if that holds and either B100_card_status or search_bind is true. Example: code
				// "" with B100_card_status false and isBindCard "0" falls through to UsersActivity
				// with an empty bindServerOrg.
				if ((serviceOrgCode.equals("") || serviceOrgCode.equals("HLYL_VIRTUALNET"))
						&& B100_card_status) {
					Intent mIm = new Intent(LoginActivity.this,BindServiceOrgActivity.class);
					startActivity(mIm);
				} else if ((serviceOrgCode.equals("") || serviceOrgCode.equals("HLYL_VIRTUALNET"))
						&& search_bind) {

					Intent mIm = new Intent(LoginActivity.this,BindServiceOrgActivity.class);
					startActivity(mIm);
				} else {

					
					// Stored globally before UsersActivity starts.
					GlobalConstant.bindServerOrg = serviceOrgCode;
					Log.e("bindServerOrg", "bindServerOrg:" + serviceOrgCode);
					Intent intent = new Intent(LoginActivity.this,UsersActivity.class);
					startActivity(intent);
				}
			} else {
				//显示服务器返回的错误信息
				String error = parser.error;
				// The error text is URL-decoded as UTF-8 before it is shown in the toast.
				try {
					String url = URLDecoder.decode(error, "UTF-8");
					Toast.makeText(LoginActivity.this, url, Toast.LENGTH_LONG)
							.show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(resultJSON);			
		}

	}
		
	/**
	 * Handles the lookup sent for a typed 16-digit number.
	 */
	private class IsBindLoginSearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dissProgressDialog();
			// A request failure still attempts the normal login with the typed values.
			DoLogin(cardIdLogin, pwLogin, "0");
		}

		@Override
		public void onSuccess(String resultJSON) {
			super.onSuccess(resultJSON);
			dissProgressDialog();
			SearchResultPacket packet = JSON.parseObject(resultJSON,
					SearchResultPacket.class);
			String result = packet.getResult();
			String cardNo = packet.getCardNo();
			Log.e("Login", "result= " + result + " cardNo=" + cardNo);
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				// Result "1" opens registration, "2" logs in, "0" and "3" only toast; any other
				// result does nothing beyond closing the dialog.
				if (result.equals("1")) {
					Intent intent = new Intent(getApplicationContext(),
							RegisterActivity.class);
					startActivityForResult(intent, 0);
				} else if (result.equals("2")) {
					DoLogin(cardIdLogin, pwLogin, "0");
				} else if (result.equals("0")) {
					Utils.Toast(LoginActivity.this, "卡号不存在");
				} else if (result.equals("3")) {
					Utils.Toast(LoginActivity.this, "密码错误");
				}
			} else {
				// A non-success code also falls back to the normal login.
				DoLogin(cardIdLogin, pwLogin, "0");
			}
		}
	}

	
	/**验证卡号是否存在，如果存在则直接登陆，不存在进行注册*/
	private class IsBindCameraSearchCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			Utils.Toast(LoginActivity.this, "登陆失败");
			dissProgressDialog();
		}

		@Override
		public void onSuccess(String resultJSON) {
			super.onSuccess(resultJSON);
			dissProgressDialog();
			SearchResultPacket packet = JSON.parseObject(resultJSON,
					SearchResultPacket.class);
			String result = packet.getResult();
			String cardNo = packet.getCardNo();
			cameraCardNo = cardNo;//全局保存摄像登陆获得卡号
			Log.i("Login", "result= " + result + "cardNo =" + cardNo);
			//判定为摄像登陆
			serviceWayflag = "1";
			// serviceWayflag is set to "1" before the error check, so it stays "1" even when the
			// lookup fails. The camera flag is true only when the returned number starts with
			// "55"; null or one-character numbers give false, e.g. "5" gives false.
			if (cardNo == null || cardNo.length() < 2 || !cardNo.substring(0, 2).equals("55")) {
				B100_camera_login_status = false;
			} else{
				B100_camera_login_status = true;
			}
			
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				if (result.equals("1")) {
					Intent intent = new Intent(getApplicationContext(),
							RegisterActivity.class);
					startActivityForResult(intent, 0);
				} else if (result.equals("2")) {
					// Stored login name and password are cleared first; CallBack later sets the
					// name to cameraCardNo.
					HomeActivity.setLoginName(getApplicationContext(), "");
					HomeActivity.setLoginPwd(getApplicationContext(), "");
					// Service way "1" makes DoLogin leave the remember and auto-login preferences
					// unchanged.
					DoLogin(CameraData, CameraData, "1");
				} else if (result.equals("0")) {
					Utils.Toast(LoginActivity.this, "卡号不存在");
				} else if (result.equals("3")) {
					Utils.Toast(LoginActivity.this, "密码错误");
				}
			} else {
				Utils.Toast(getApplicationContext(), "请尝试手动登陆");
			}
		}
	}

	private class RegisterCameraCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String resultJSON) {
			super.onSuccess(resultJSON);
			dissProgressDialog();

			BaseParser parser = new BaseParser() {};
			parser.parser(resultJSON);
			// Both branches call DoLogin, so the login is attempted whether registration succeeded
			// or not.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				DoLogin(CameraData, CameraData, "1");
			} else {

				DoLogin(CameraData, CameraData, "1");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorCode, String message) {
			super.onFailure(error, errorCode, message);
			dissProgressDialog();
			Utils.Toast(LoginActivity.this, "登陆失败");
		}

	}
	
	

	/**
	 * Gson body for QUERY_BINDCARD, built by the three bind-search methods.
	 */
	public class BindSearchModel {
		String serviceWay;
		String cardNo;
		String cardPwd;

		public String getServiceWay() {
			return serviceWay;
		}

		public void setServiceWay(String serviceWay) {
			this.serviceWay = serviceWay;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getCardPwd() {
			return cardPwd;

		}

		public void setCardPwd(String cardPwd) {
			this.cardPwd = cardPwd;
		}
	}

	/**
	 * Gson body for USER_KEY_REGIST, built in DoSend.
	 */
	public class RegistCameraSendModel {
		public String registNo;
		public String pwd;
		public String registWay;
		public String dynamicSMS;
		public String serviceWay;
		public String cardNo;
		public String cardPwd;

		public String getRegistNo() {
			return registNo;
		}

		public void setRegistNo(String registNo) {
			this.registNo = registNo;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public String getRegistWay() {
			return registWay;
		}

		public void setRegistWay(String registWay) {
			this.registWay = registWay;
		}

		public String getDynamicSMS() {
			return dynamicSMS;
		}

		public void setDynamicSMS(String dynamicSMS) {
			this.dynamicSMS = dynamicSMS;
		}

		public String getServiceWay() {
			return serviceWay;
		}

		public void setServiceWay(String serviceWay) {
			this.serviceWay = serviceWay;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getCardPwd() {
			return cardPwd;
		}

		public void setCardPwd(String cardPwd) {
			this.cardPwd = cardPwd;
		}
	}

	/**
	 * 0：摄像登陆查询卡号；1：使用保存的账号重新登陆
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by onActivityResult 500 ms after a capture result arrives.
			case 0:
				isBindCameraSearch(CameraData, CameraData, "1");
				break;
			case 1:
				// Uses card and pwd as reloaded from HEApplication in onActivityResult.
				DoLogin(card, pwd, "0");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 200 is the camera capture started in onClick; a null intent leaves everything
		// unchanged.
		if (requestCode == 200) 
		{
			if (null != intent) 
			{
				String data = intent.getStringExtra("data");
				LogUtils.e(data);
				// Spaces are removed, e.g. "1234 5678" becomes "12345678".
				CameraData = data.replace(" ", "");
				LogUtils.e(CameraData);
				isCardLogin = true;
				isCameraLogin = true;
				cardData = CameraData;
				// Message 0 runs isBindCameraSearch after 500 ms.
				handler.sendEmptyMessageDelayed(0, 500);
			}
		}else if(resultCode == 135){
			// Result code 135 from any request other than 200 reloads the account from
			// HEApplication, shows it in the form and logs in.
			isCardLogin = false;
			isCameraLogin = false;
			card = HEApplication.getInstance().username;
			pwd = HEApplication.getInstance().password;
			userID.setText(card);
			userCode.setText(pwd);
			// While this message is pending, onResume sees hasMessages(1) and does not overwrite
			// the reloaded password with the saved one.
			handler.sendEmptyMessageDelayed(1, 500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts the cursor after the last character of the account.
		userID.setSelection(userID.length());
		// Refreshes the password field from preferences unless a relogin with reloaded credentials
		// is queued.
		if (!handler.hasMessages(1)) {
			pwd = sp.getString("pwd", "");
			userCode.setText(pwd);
		}
		// Auto-login runs only when the preference is on, HEApplication's isCanel is false and the
		// intent carried no update flag.
		if (isAutoLogin) if(!HEApplication.getInstance().isCanel ){
			HEApplication.getInstance().isCanel = false;
			if (!hasUpdate) DoLogin(card, pwd, "0");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			// Empty or whitespace-only fields stop the login with a toast.
			if (userID.getText().toString().trim().equals("") || userCode.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入用户信息！",
						Toast.LENGTH_SHORT).show();
			} else {
				cardIdLogin = userID.getText().toString();
				pwLogin = userCode.getText().toString();
				// Exactly 16 digits counts as a card, e.g. "1234567890123456" goes through
				// isBindLoginSearch, while the 11-digit "12345678901" goes straight to DoLogin.
				if (cardIdLogin.length() == 16 && isNumber(cardIdLogin)) {
					isCardLogin = true;
					cardData = cardIdLogin;
					cardPwd = pwLogin;
					isBindLoginSearch(cardIdLogin, pwLogin, "0");
				} else {

					isCardLogin = false;
					isCameraLogin = false;
					DoLogin(cardIdLogin, pwLogin, "0");
				}
				
				// CallBack and startLogin hand this object to HEApplication after a successful
				// login.
				mPUser = new PUser();
				mPUser.setUserID(cardIdLogin);
				mPUser.setUserCode(pwLogin);
			}
		} else if (v.getId() == R.id.btnCaptureLog) {

			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			// The result returns through onActivityResult with request code 200.
			startActivityForResult(intent, 200);
		} else if (v.getId() == R.id.rl_show_pwd) {
			// Switches between masked and plain text and moves the cursor to the end.
			if (isShowPwd) {
				iv_show_pwd.setBackgroundResource(R.drawable.close_pwd);
				userCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
				userCode.setSelection(userCode.length());
			} else {
				iv_show_pwd.setBackgroundResource(R.drawable.open_pwd);
				userCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				userCode.setSelection(userCode.length());
			}
			isShowPwd = !isShowPwd;
		} else if(v.getId() == R.id.cb_pw){
			// Unchecking remember also unchecks auto-login, and checking auto-login also checks
			// remember, so through these clicks auto-login is never on without remember.
			if(cb_pw.isChecked()){
				isRemember = true;
			} else {
				isRemember = false;
				cb_remmber_pwd.setChecked(false);
			}
		}else if(v.getId() == R.id.cb_remmber_pwd){
			if(cb_remmber_pwd.isChecked()){
				isAutoLogin = true;
				cb_pw.setChecked(true);
			} else {
				isAutoLogin = false;
				}
		}else if(v.getId() == R.id.registered){
			Intent mIm = new Intent(LoginActivity.this, RegisterActivity.class);
			// Registration uses request code 0, the same code the lookup callbacks use.
			startActivityForResult(mIm, 0);
		}

	}

	/**
	 * 初始化登陆界面控件
	 */
	private void setupRootLayout() {

		// Clears the action bar title; getActivityHelper comes from BaseActivity.
		getActivityHelper().setActionBarTitle("");

		userID = (EditText) findViewById(R.id.userID);
		userCode = (EditText) findViewById(R.id.userCode);

		rl_show_pwd = (RelativeLayout) findViewById(R.id.rl_show_pwd);
		rl_show_pwd.setOnClickListener(this);
		iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);

		cb_pw = (CheckBox) findViewById(R.id.cb_pw);
		cb_remmber_pwd = (CheckBox) findViewById(R.id.cb_remmber_pwd);
		cb_pw.setOnClickListener(this);
		cb_remmber_pwd.setOnClickListener(this);

		// Fields are filled only when remember was saved; onResume still sets the password field
		// from preferences.
		if (isRemember) {
			cb_pw.setChecked(true);
			userID.setText(card);
			userCode.setText(pwd);
		}

		if (isAutoLogin) {
			cb_remmber_pwd.setChecked(true);
		}
	}

	/**
	 * Common login step for typed, card, camera and automatic logins; serviceWay "1" marks a
	 * camera login.
	 */
	void DoLogin(String cardId, String pw, String serviceWay) {

		// canAutoLogin is cleared each time a login starts.
		sp.edit().putBoolean("canAutoLogin", false).commit();

		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}

		userName = cardId;
		password = pw;
		serviceWayflag = serviceWay;
		SharedPreferences.Editor edit = sp.edit();
		// Camera logins skip saving the checkbox states and credentials, though the commit below
		// still runs.
		if (!serviceWay.equals("1")) {
			if (cb_remmber_pwd.isChecked()) {
					edit.putBoolean("isAutoLogin", true);
			} else {
				edit.putBoolean("isAutoLogin", false);
			}
			// Card, password and service way are saved only when remember is checked; unchecking
			// only sets isRemember false and leaves the old values in preferences.
			if (cb_pw.isChecked()) {
					edit.putBoolean("isRemember", true);
					edit.putString("card", userName);
					edit.putString("pwd", password);
					edit.putString("serviceWay", serviceWayflag);
			} else {
				edit.putBoolean("isRemember", false);
			}
		}
		edit.commit();

		RegistNewModel registNewModel = new RegistNewModel();
		registNewModel.setServiceWay(serviceWay);
		registNewModel.setPwd(pw);
		registNewModel.setRegistNo(cardId);

		Gson gson = new Gson();
		String string = gson.toJson(registNewModel, RegistNewModel.class);
		BaseParam param = new BaseParam();
		param.putService("USER_LOGIN");
		param.putInfo(string);
		Log.i("Login", "registNo =" + cardId + " serviceWay=" + serviceWay);
		// The request model is also cached under the simple class name RegistNewModel.
		JSONCacheFile.writeCacheObject(this,
				RegistNewModel.class.getSimpleName(), registNewModel);

		// Without network, the local table replaces the server: each stored record for this
		// account is checked, and one whose password matches logs in from its saved reply JSON.
		if (!HttpHelper.isNetWorkAvailable(this)) {

			//无网络时使用本地保存的登陆信息
			boolean search = LocalUserLoginInfoTable.getInstance().search(
					cardId);

			if (search) {
				List<LocalUserLoginInfo> luo = LocalUserLoginInfoTable.getInstance().readLocalUserInfo(
						cardId);
				LocalUserLoginInfo hro = new LocalUserLoginInfo();
				// The single hro object is refilled on each pass, and every record with a matching
				// password runs the whole block, including startLogin.
				for (int i = 0; i < luo.size(); i++) {
					hro.setLocalUserName(luo.get(i).getLocalUserName());
					hro.setLocalUserPassword(luo.get(i)
							.getLocalUserPassword());
					hro.setLocalArg(luo.get(i).getLocalArg());
					hro.setLocalServiceNo(luo.get(i)
							.getLocalServiceNo());
					Log.i("Login ", "Local data username ="
							+ hro.getLocalUserName() + " userArg="
							+ hro.getLocalArg() + "userServiceNo="
							+ hro.getLocalServiceNo());

					if (hro.getLocalUserPassword().equals(pw)) {
						String B100_cardenjoy = null;
						// The first two characters of the account; an account shorter than two
						// characters throws StringIndexOutOfBoundsException here.
						String B100_enjoy = userName.substring(0, 2);
						LoginPacket packet = JSON.parseObject(
								hro.getLocalArg(), LoginPacket.class);
						HEApplication.getInstance().setLoginPacket(packet);

						HomeActivity.setServiceNo(this,
								hro.getLocalServiceNo());

						if (!(packet.getCardNo() == null) && !packet.getCardNo().equals("")) {

							B100_cardenjoy = packet.getCardNo()
									.substring(0, 2);
						}
						// The account prefix is checked first, then the card prefix: an account
						// starting "13" with card "55…" still sets B100_enjoy_status, and "57" in
						// either sets GENE_enjoy_status.
						B100_enjoy_status = false;
						if (B100_enjoy != null
								&& B100_enjoy.equals("55")) {
							B100_enjoy_status = true;
						} else if (B100_cardenjoy != null
								&& B100_cardenjoy.equals("55")) {
							B100_enjoy_status = true;
						} else {
							B100_enjoy_status = false;
						}

						GENE_enjoy_status = false;
						if (B100_enjoy != null
								&& B100_enjoy.equals("57")) {
							GENE_enjoy_status = true;
						} else if (B100_cardenjoy != null
								&& B100_cardenjoy.equals("57")) {
							GENE_enjoy_status = true;
						} else {
							GENE_enjoy_status = false;
						}

						// For camera logins the stored name is the card number from the camera
						// lookup and the stored password is blank.
						if (serviceWayflag.equals("1")) {
							HomeActivity.setLoginName(
									getApplicationContext(), cameraCardNo);
							HomeActivity.setLoginPwd(getApplicationContext(),
									"");
						}else{
							if (StringHelper.isText(userName)) {
								HomeActivity.setLoginName(
										getApplicationContext(), userName);
							} else {
								final String service = packet.getServiceNo();
								if (StringHelper.isText(service)) {
									HomeActivity.setLoginName(
											getApplicationContext(), service);
								}
							}
							if (cb_remmber_pwd.isChecked()) {
								if (StringHelper.isText(password)) {
									HomeActivity.setLoginPwd(
											getApplicationContext(), password);
								} else {
									final String service = packet.getServiceNo();
									if (StringHelper.isText(service)) {
										// The fallback password is the last six characters of the
										// service number, e.g. "SN00123456" gives "123456"; a
										// service number shorter than six characters throws.
										final String pwd = service.substring(service.length() - 6, service.length());
										HomeActivity.setLoginPwd(
												getApplicationContext(),
												pwd);
									}
								}
							} else {
								HomeActivity.setLoginPwd(
										getApplicationContext(), "");
							}
						}
						
						startLogin();
					}
				}

			} else {
				// No local record for this account means no offline login.
				Toast.makeText(this, "本地没有该卡号信息，请联网登录", Toast.LENGTH_SHORT).show();
			}
		} else {
			showProgressDialog(getResources().getString(R.string.progress_title),
					getResources().getString(R.string.progress_message));

			AToolHttp atoolhttp = new AToolHttp();
			// Online path: CallBack handles the USER_LOGIN reply and closes the dialog.
			atoolhttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
		}
	}

	/**
	 * Handles the USER_LOGIN reply; on failure it falls back to the same local-record login as
	 * DoLogin's offline branch.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			LogUtils.e(arg2);
			dissProgressDialog();
			// Marks the app logged out before trying any local record.
			HEApplication.getInstance().setLogin(Boolean.FALSE);
			// A blank name or password ends here with no message.
			if ((userName.equals("") || password.equals(""))) {
				return;
			}
			boolean search = LocalUserLoginInfoTable.getInstance().search(
					userName);

			if (search) {
				List<LocalUserLoginInfo> luo = LocalUserLoginInfoTable.getInstance().readLocalUserInfo(
						userName);
				LocalUserLoginInfo hro = new LocalUserLoginInfo();
				for (int i = 0; i < luo.size(); i++) {
					hro.setLocalUserName(luo.get(i).getLocalUserName());
					hro.setLocalUserPassword(luo.get(i)
							.getLocalUserPassword());
					hro.setLocalArg(luo.get(i).getLocalArg());
					hro.setLocalServiceNo(luo.get(i)
							.getLocalServiceNo());

					if (hro.getLocalUserPassword().equals(password)) {
						String B100_cardenjoy = null;
						String B100_enjoy = userName.substring(0, 2);
						LoginPacket packet = JSON.parseObject(
								hro.getLocalArg(), LoginPacket.class);
						HEApplication.getInstance().setLoginPacket(packet);

						HomeActivity.setServiceNo(LoginActivity.this,
								hro.getLocalServiceNo());

						if (!(packet.getCardNo() == null) && !packet.getCardNo().equals("")) {
							B100_cardenjoy = packet.getCardNo()
									.substring(0, 2);
						}
						B100_enjoy_status = false;
						if (B100_enjoy != null
								&& B100_enjoy.equals("55")) {
							B100_enjoy_status = true;
						} else if (B100_cardenjoy != null
								&& B100_cardenjoy.equals("55")) {
							B100_enjoy_status = true;
						} else {
							B100_enjoy_status = false;
						}

						GENE_enjoy_status = false;
						if (B100_enjoy != null
								&& B100_enjoy.equals("57")) {
							GENE_enjoy_status = true;
						} else if (B100_cardenjoy != null
								&& B100_cardenjoy.equals("57")) {
							GENE_enjoy_status = true;
						} else {
							GENE_enjoy_status = false;
						}
						if (serviceWayflag.equals("1")) {
							HomeActivity.setLoginName(
									getApplicationContext(), cameraCardNo);
							HomeActivity.setLoginPwd(getApplicationContext(),
									"");
						} else {
							if (StringHelper.isText(userName)) {
								HomeActivity.setLoginName(
										getApplicationContext(), userName);
							} else {
								final String service = packet.getServiceNo();
								if (StringHelper.isText(service)) {
									HomeActivity.setLoginName(
											getApplicationContext(), service);
								}
							}
							if (cb_remmber_pwd.isChecked()) {
								if (StringHelper.isText(password)) {
									HomeActivity.setLoginPwd(
											getApplicationContext(), password);
								} else {
									final String service = packet.getServiceNo();
									if (StringHelper.isText(service)) {
										final String pwd = service.substring(service.length() - 6, service.length());
										HomeActivity.setLoginPwd(
												getApplicationContext(),
												pwd);
									}
								}
							} else {
								HomeActivity.setLoginPwd(
										getApplicationContext(), "");
							}
						}
						
						startLogin();
					}
				}

			} else {
				Utils.Toast(LoginActivity.this, "登陆失败");
			}

		}

		@Override
		public void onSuccess(String resultJSON) {
			try {
				// Logs the URL-decoded reply; a decoding error is only printed.
				Log.e(LoginActivity.class.getSimpleName(), URLDecoder.decode(resultJSON, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			dissProgressDialog();
			final LoginPacket packet = JSON.parseObject(resultJSON,
					LoginPacket.class);
			// Success code: store login state, save the reply locally, set the status flags and
			// pick the next screen.
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				HEApplication.getInstance().setLogin(Boolean.TRUE);
				HEApplication.getInstance().setPuser(mPUser);
				HomeActivity.setServiceNo(LoginActivity.this,
						packet.getServiceNo());
				HEApplication.getInstance().setLoginPacket(packet);
				// SearchCallBack reads this later to set search_bind.
				isBindCard = packet.getIsBindService();
				LocalUserLoginInfo msg = new LocalUserLoginInfo();
				Log.e("Login service",
						"serviceNo=" + packet.getServiceNo() + " cardNo="
								+ packet.getCardNo());

				// This lookup by service number is only logged; the save below uses userName.
				boolean search = LocalUserLoginInfoTable.getInstance().search(
						packet.getServiceNo());
				Log.e("Login service", "user is " + search);
				// Keeps one stored record per account: old rows for userName are deleted before
				// saving, and the raw reply JSON is saved for offline login. The stored password
				// comes from the password field, which for a camera login can differ from
				// password.
				if (!LocalUserLoginInfoTable.getInstance().search(userName)) {

					msg.setLocalUserPassword(userCode.getText().toString());
					msg.setLocalUserName(userName);
					msg.setLocalServiceNo(packet.getServiceNo());
					LocalUserLoginInfoTable.getInstance().save(
							msg, resultJSON);
				} else {

					msg.setLocalUserPassword(userCode.getText().toString());
					msg.setLocalUserName(userName);
					msg.setLocalServiceNo(packet.getServiceNo());
					for (LocalUserLoginInfo stored : LocalUserLoginInfoTable.getInstance().readLocalUserInfo(userName)) {
						LocalUserLoginInfoTable.getInstance().delete(stored);
					}
					LocalUserLoginInfoTable.getInstance().save(
							msg, resultJSON);
				}
				String B100_enjoy = userName.substring(
						0, 2);
				String B100_cardenjoy = null;

				if (!(packet.getCardNo() == null) && !packet.getCardNo().equals("")) {
					B100_cardenjoy = packet.getCardNo()
							.substring(0, 2);
				}
				// Both flags are reset so values from an earlier login do not carry over.
				B100_enjoy_status = false;
				B100_card_status = false;

				if (B100_enjoy != null
						&& B100_enjoy.equals("55")) {
					B100_enjoy_status = true;
				} else if (B100_cardenjoy != null
						&& B100_cardenjoy.equals("55")) {
					B100_enjoy_status = true;
				} else {
					B100_enjoy_status = false;
				}

				GENE_enjoy_status = false;
				if (B100_enjoy != null
						&& B100_enjoy.equals("57")) {
					GENE_enjoy_status = true;
				} else if (B100_cardenjoy != null
						&& B100_cardenjoy.equals("57")) {
					GENE_enjoy_status = true;
				} else {
					GENE_enjoy_status = false;
				}

				// Same 16-digit numeric test as onClick; SearchCallBack uses it to decide on the
				// binding screen.
				if (userName.length() == 16 && isNumber(userName)) {
					B100_card_status = true;
				} else {
					B100_card_status = false;
				}
				
				SearchBindModel infoSearch = new SearchBindModel();
				// Set before isBindSearch runs so its chained callback queries this service
				// number.
				serviceNoSearch = packet.getServiceNo();
				infoSearch.setServiceNo(packet.getServiceNo());
				// Only plain account logins run isBindSearch; card and camera logins go straight
				// to UsersActivity below.
				if (!isCardLogin) {//当不是摄像登陆或用户卡号登陆调取本方法用来判断是否完整用户
					if (!isCameraLogin) {
						isBindSearch(userName, password, "0");
					}
				}
				// Same name and password storage rules as the offline path.
				if (serviceWayflag.equals("1")) {
					HomeActivity.setLoginName(getApplicationContext(),
							cameraCardNo);
					HomeActivity.setLoginPwd(getApplicationContext(), "");
				} else {
					// name
					if (StringHelper.isText(userName)) {
						HomeActivity.setLoginName(getApplicationContext(),
								userName);
					} else {
						final String service = packet.getServiceNo();
						if (StringHelper.isText(service)) {
							HomeActivity.setLoginName(getApplicationContext(),
									service);
						}
					}
					// pwd
					if (cb_remmber_pwd.isChecked()) {
						if (StringHelper.isText(password)) {
							HomeActivity.setLoginPwd(getApplicationContext(),
									password);
						} else {
							final String service = packet.getServiceNo();
							if (StringHelper.isText(service)) {
							
								final String pwd = service.substring(service.length() - 6, service.length());
								HomeActivity.setLoginPwd(
										getApplicationContext(),
										pwd);
							}
						}
					} else {
						HomeActivity.setLoginPwd(getApplicationContext(), "");
					}
				}
				// Plain account logins reach the next screen through IsBindSearchCallBack instead.
				if (isCardLogin || isCameraLogin) {
					Intent intent = new Intent(getApplicationContext(),UsersActivity.class);
					startActivity(intent);
				}
			} else {

				LogUtils.e(resultJSON);

				// The decoded message is split on ':' and the third part compared, e.g. "x:y:pwd
				// is error!" gives the wrong-password toast, and fewer than three parts gives a
				// generic failure.
				final String error = packet.getErrorMsg();
				try {
					final String url = URLDecoder.decode(error, "UTF-8");
					String[] urlmessage = url.split(":");

					if (StringHelper.isText(userName)) {
						HomeActivity.setLoginName(
								getApplicationContext(), userName);
					} else {
						final String service = packet.getServiceNo();
						if (StringHelper.isText(service)) {
							HomeActivity.setLoginName(
									getApplicationContext(), service);
						}
					}

					// On failure the password is stored even when auto-login is unchecked.
					if (StringHelper.isText(password)) {
						HomeActivity.setLoginPwd(getApplicationContext(),
								password);
					} else {
						final String service = packet.getServiceNo();
						if (StringHelper.isText(service)) {
						
							final String pwd = service.substring(service.length() - 6, service.length());
							HomeActivity.setLoginPwd(
									getApplicationContext(),
									pwd);
						}
					}
					Log.i("Logindo", " url=" + url);
					if (urlmessage.length < 3) {
						Toast.makeText(LoginActivity.this, "登陆失败",
								Toast.LENGTH_LONG).show();
					}
					else if (urlmessage[2].equals("pwd is error!")
							|| urlmessage[2].equals("pwd is Error!")) {
						Toast.makeText(LoginActivity.this, "密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2]
							.equalsIgnoreCase("registNo is not found!")) {
						// An unknown 16-digit number opens ImprovePersionalInfo with its name and
						// password stored; 18 characters gets the ID-card toast and any other
						// length the phone-number toast.
						Log.i("Login", "userName=" + userName + " " + userName.length());
						//16位卡号未注册时进入完善个人信息
						if (userName.length() == 16 && isNumber(userName)) {
							// Name and password are saved so the next screen can use them.
							HomeActivity.setLoginName(getApplicationContext(), userName);
							HomeActivity.setLoginPwd(getApplicationContext(), password);
							Intent mIm = new Intent(LoginActivity.this, ImprovePersionalInfo.class);
							startActivity(mIm);
						} else if (userName.length() == 18) {
							Toast.makeText(LoginActivity.this, "身份证不存在，请注册！",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(LoginActivity.this, "手机号不存在，请注册！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, "登陆失败",
								Toast.LENGTH_LONG).show();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			super.onSuccess(resultJSON);
		}
	}

	/**
	 * Shared finish for offline logins; CLEAR_TOP closes activities above an existing
	 * UsersActivity in the task.
	 */
	private void startLogin() {
		HEApplication.getInstance().setLogin(Boolean.TRUE);
		HEApplication.getInstance().setPuser(mPUser);
		Intent mIm = new Intent(LoginActivity.this, UsersActivity.class);
		mIm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIm);

	}

	/**
	 * 获取本地数据-登陆
	 */
	public boolean GetStoredLoginInf() {
		SharedPreferences infStored = getSharedPreferences("APPRunInf",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = infStored.edit();
		// Returns the APPRunInf LoginState flag; when it is false the method writes false back, so
		// the key exists afterwards.
		boolean state = infStored.getBoolean("LoginState", false);
		if (state)
			return true;
		else {
			editor.putBoolean("LoginState", false);
			editor.commit();
		}
		return false;
	}

	/**
	 * True when every character is a digit; Character.isDigit also accepts non-ASCII digits, and
	 * an empty string returns true.
	 */
	public boolean isNumber(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Shows a cancelable indeterminate dialog and replaces the mProgressDialog reference; back
	 * cancels it but touches outside do not, and the empty cancel listener leaves the request
	 * running.
	 */
	protected void showProgressDialog(String title, String message) {
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		mProgressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists or it is already closed, so every callback can call it
	 * without checking.
	 */
	protected void dissProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * getCurrentFocus returns null when no view has focus, so this needs a focused view.
	 */
	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Drops a stored alert only when one exists and is not showing, then schedules message 200.
	 */
	private void onShowNetworkSettings() {
		if (alert != null && !alert.isShowing()) {
			alert.dismiss();
			alert = null;
		}
		sendEmptyMessageDelayed(200, 4000);
	}

	/**
	 * Builds the no-network prompt; back, settings and cancel each finish this activity.
	 */
	private AlertDialog.Builder onCreateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("为使您正常使用各项服务，请确保 Wi-Fi,3G或GPRS 网络连接至少有一个可以用。");
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back cancels and finishes but returns false, so the key event is not reported as
				// consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					LoginActivity.this.finish();
				}

				return false;
			}
		});

		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tries the wireless settings screen first; if it is missing, opens data roaming
				// settings when the mobile network status is non-zero, otherwise Wi-Fi settings,
				// and the dialog is dismissed in every case.
				Intent mIntent = new Intent("/");
				ComponentName comp = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction("android.intent.action.VIEW");
				try {
					startActivity(mIntent);
					LoginActivity.this.finish();
				} catch (ActivityNotFoundException e) {
					if (HEApplication.getInstance().getmNetWorkStatusMobile() != 0) {
						startActivity(new Intent(
								"android.settings.DATA_ROAMING_SETTINGS"));
					} else
						startActivity(new Intent("android.settings.WIFI_SETTINGS"));

					LoginActivity.this.finish();
				} finally {
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				LoginActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});
		return builder;
	}
}
