/*
 * Runs a screen where a user already signed in with a card, whose number and password HomeActivity
 * has stored, can register a phone number and password against that card, skip ahead by checking
 * how the card is bound, or open the bind-old-user screen. Saving validates the fields, then
 * DoSend posts USER_KEY_REGIST. RegisterCallBack then calls the three-argument DoLogin
 * (USER_LOGIN), and CallBack stores the session and opens UsersActivity. Skipping calls
 * isBindSearch (QUERY_BINDCARD), and IsBindSearchCallBack then calls the four-argument DoLogin
 * (USER_SERVICE_REGIST), answered by CallBackOld. The improveInfo_* fields carry the values of the
 * last click into these asynchronous callbacks, and the static LoginActivity.serviceWayflag picks
 * "1" or "0" at every step.
 */
package com.solmeza.healthe100;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.PUser;
import com.solmeza.healthe100.net.packets.RegistModel;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.SearchResultPacket;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Listens for clicks on its own buttons and on the action-bar left button, so onClick dispatches
 * on the view id.
 */
public class ImprovePersionalInfo extends BaseActivity implements View.OnClickListener {

	private EditText edtUsersNumber_improveInfo;
	private EditText edtUsersPwd_improveInfo;
	private EditText edtUsersPwd_improveinfo_again;

	private Button btn_improveinfo_save;
	private Button btnJumpNext_improveinfo;
	private Button btnOldUser_improveinfo;
	/**
	 * Only the three-argument DoLogin assigns this, and both login callbacks publish it to
	 * HEApplication as the current user.
	 */
	PUser mPUserImprove;
	ProgressDialog mProgressDialog;
	/**
	 * Set by the four-argument DoLogin only when registWay is "0"; CallBackOld prefers it as the
	 * stored login name.
	 */
	String userNameOld;
	String passwordOld;
	/**
	 * Set by the three-argument DoLogin; CallBack prefers userNameRegist over the returned service
	 * number when storing the login name.
	 */
	private String passwordRegist;
	private String userNameRegist;

	/**
	 * These are written in onClick and read again by the callbacks, so a callback sees whatever
	 * the most recent click stored.
	 */
	private String improveInfo_registNo;
	private String improveInfo_pwd;
	private String improveInfo_typeSMS;
	private String improveInfo_registWay;
	private String improveInfo_dynamicSMS;
	private String improveInfo_serviceWay;
	private String improveInfo_cardNo;
	private String improveInfo_cardPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must exist before setupRootLayout looks them up by id.
		setContentView(R.layout.root_improve_personnal_info);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupView() {
		edtUsersNumber_improveInfo = (EditText) findViewById(R.id.edtUsersNumber_improveinfo);
		edtUsersPwd_improveInfo = (EditText) findViewById(R.id.edtUsersPwd_improveinfo);
		edtUsersPwd_improveinfo_again = (EditText) findViewById(R.id.edtUsersPwd_improveinfo_again);
		btn_improveinfo_save = (Button) findViewById(R.id.btn_improveinfo_save);
		btnJumpNext_improveinfo = (Button) findViewById(R.id.btnJumpNext_improveinfo);
		btnOldUser_improveinfo = (Button) findViewById(R.id.btnOldUser_improveinfo);
		btn_improveinfo_save.setOnClickListener(this);
		btnJumpNext_improveinfo.setOnClickListener(this);
		btnOldUser_improveinfo.setOnClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("完善信息");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Leaving with the back key clears the stored login name and password, then defers to the
		// superclass so the usual back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HomeActivity.setLoginName(getApplicationContext(), "");
			HomeActivity.setLoginPwd(getApplicationContext(), "");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left action-bar button, registered in setupActionBar, clears the stored credentials
		// the same way as the back key and closes the screen.
		case R.id.actionbar_left_btn:
			HomeActivity.setLoginName(getApplicationContext(), "");
			HomeActivity.setLoginPwd(getApplicationContext(), "");
			finish();
			break;
		case R.id.btn_improveinfo_save:
			// The password sent is read from the confirmation field; the check below compares the
			// first field against it.
			improveInfo_registNo = edtUsersNumber_improveInfo
					.getText().toString().trim();
			improveInfo_pwd = edtUsersPwd_improveinfo_again
					.getText().toString().trim();
			improveInfo_typeSMS = "0";
			improveInfo_registWay = "0";
			// Card number and password come from what HomeActivity stored at login, not from this
			// screen.
			improveInfo_cardNo = HomeActivity.getLoginName(ImprovePersionalInfo.this);
			improveInfo_cardPwd = HomeActivity.getLoginPwd(ImprovePersionalInfo.this);
			// Flag "1" makes both registWay and serviceWay "1"; any other value gives "0" for
			// both.
			if (LoginActivity.serviceWayflag.equals("1")) {
				improveInfo_registWay = "1";
				improveInfo_serviceWay = "1";
			} else {
				improveInfo_registWay = "0";
				improveInfo_serviceWay = "0";
			}
			improveInfo_dynamicSMS = "123";
			Log.i("Regist", " registNo = " + improveInfo_registNo
					+ " CardNo=" + improveInfo_cardNo
					+ "registWay=" + LoginActivity.serviceWayflag);
			// Checks run in order: empty phone number, then either password empty, then mismatch,
			// which also clears the confirmation field. Each failure breaks out of the switch
			// without sending a request.
			if (edtUsersNumber_improveInfo.getText().toString().trim().equals("")) {
				Toast.makeText(ImprovePersionalInfo.this, "手机号不能为空!", Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (edtUsersPwd_improveInfo.getText().toString().trim()
					.equals("")
					|| edtUsersPwd_improveinfo_again.getText().toString().trim().equals("")) {
				Toast.makeText(ImprovePersionalInfo.this, "密码不能为空!", Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (!edtUsersPwd_improveInfo.getText().toString().trim()
					.equals(improveInfo_pwd)) {
				Toast.makeText(ImprovePersionalInfo.this, "输入密码不一致!", Toast.LENGTH_SHORT)
						.show();
				edtUsersPwd_improveinfo_again.setText("");
				break;
			} else {
				// In the flag "1" case the stored credentials are cleared before sending; the card
				// number and password were already copied into fields above, so the request still
				// carries them.
				if (LoginActivity.serviceWayflag.equals("1")) {
					HomeActivity.setLoginName(getApplicationContext(), "");
					HomeActivity.setLoginPwd(getApplicationContext(), "");
				}
				DoSend(improveInfo_registNo, improveInfo_pwd,
						improveInfo_typeSMS, improveInfo_registWay,
						improveInfo_dynamicSMS, improveInfo_serviceWay,
						improveInfo_cardNo, improveInfo_cardPwd);
			}
			break;
		case R.id.btnJumpNext_improveinfo:
			// Skipping reuses the stored card credentials. registWay is passed to isBindSearch as
			// its serviceWay argument, and the stored credentials are cleared when the flag is
			// "1".
			improveInfo_cardNo = HomeActivity.getLoginName(ImprovePersionalInfo.this);
			improveInfo_cardPwd = HomeActivity.getLoginPwd(ImprovePersionalInfo.this);
			if (LoginActivity.serviceWayflag.equals("1")) {
				improveInfo_registWay = "1";
				HomeActivity.setLoginName(getApplicationContext(), "");
				HomeActivity.setLoginPwd(getApplicationContext(), "");
			} else {
				improveInfo_registWay = "0";
			}
			isBindSearch(improveInfo_cardNo,improveInfo_cardPwd,improveInfo_registWay);
			break;
		case R.id.btnOldUser_improveinfo :
			// Opens the bind-old-user screen and leaves this one on the back stack.
			Intent mIntent = new Intent(ImprovePersionalInfo.this,
					BindOldUserActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	
	/**
	 * Asks the server whether the card is bound. The model is turned into JSON with Gson and sent
	 * as the info of service QUERY_BINDCARD, and a progress dialog stays up until
	 * IsBindSearchCallBack dismisses it.
	 */
	void isBindSearch(final String cardNo, final String cardPwd, final String serviceWay){
		BindSearchModel isBindSearchModel = new BindSearchModel();
		isBindSearchModel.setServiceWay(serviceWay);
		isBindSearchModel.setCardNo(cardNo);
		isBindSearchModel.setCardPwd(cardPwd);
		
		// 封装转换
		Gson gson = new Gson();
		String json = gson.toJson(isBindSearchModel, BindSearchModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("QUERY_BINDCARD");
		param.putInfo(json);
		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new IsBindSearchCallBack());
		
		
	}
	
	/**
	 * Sends the registration. Its eight string parameters are copied into RegistSendModel by
	 * position, so swapping two arguments at the call site silently swaps JSON values. The reply
	 * goes to RegisterCallBack.
	 */
	void DoSend(String registNo, String pwd, String TypeSMS, String RegistWay,
			String DynmicSMS, String ServiceWay, String CardNo, String CardPwd) {
		RegistSendModel registModel = new RegistSendModel();
		registModel.setRegistNo(registNo);
		registModel.setPwd(pwd);
		registModel.setTypeSMS(TypeSMS);
		registModel.setRegistWay(RegistWay);
		registModel.setDynamicSMS(DynmicSMS);
		registModel.setServiceWay(ServiceWay);
		registModel.setCardNo(CardNo);
		registModel.setCardPwd(CardPwd);
		// 封装转换
		Gson gson = new Gson();
		String json = gson.toJson(registModel, RegistSendModel.class);
		
		BaseParam param = new BaseParam();
		param.putService("USER_KEY_REGIST");
		param.putInfo(json);
		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new RegisterCallBack());
	}

	/**
	 * Logs in after a successful registration, using the card number as registNo and the new
	 * password. It records the user for CallBack and, unlike the other request methods, shows no
	 * progress dialog of its own.
	 */
	void DoLogin(String cardId, String pwd, String serviceway) {
		mPUserImprove = new PUser();
		mPUserImprove.setUserID(cardId);
		mPUserImprove.setUserCode(pwd);

		// 恢复消息推送
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}

		userNameRegist = cardId;
		passwordRegist = pwd;

		
		RegistNewModel registNewModel = new RegistNewModel();
		
		registNewModel.setServiceWay(serviceway);
		registNewModel.setPwd(pwd);
		registNewModel.setRegistNo(cardId);
		Gson gson = new Gson();
		String json = gson.toJson(registNewModel, RegistNewModel.class);
		BaseParam param = new BaseParam();
		param.putService("USER_LOGIN");
		param.putInfo(json);

		// 持久化
		JSONCacheFile.writeCacheObject(ImprovePersionalInfo.this, RegistNewModel.class
				.getSimpleName(), registNewModel);
		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(ImprovePersionalInfo.this, R.string.alert_neterror, Toast.LENGTH_SHORT)
					.show();
		} else {
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
					new CallBack());
		}
	}

	/**
	 * Handles the USER_LOGIN reply. The error code is a string and is compared with SUCCESS_CODE
	 * converted to text.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			LoginPacket packet = JSON.parseObject(t, LoginPacket.class);
			if (packet.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				// 成功跳转处理

				HEApplication.getInstance().setLogin(true);
				HEApplication.getInstance().setPuser(mPUserImprove);
				HomeActivity.setServiceNo(ImprovePersionalInfo.this,
						packet.getServiceNo());
				HEApplication.getInstance().setLoginPacket(packet);
				// The stored login name is userNameRegist if it has text, otherwise the returned
				// service number if that has text, otherwise left unchanged. The stored password
				// is always blanked.
				if (StringHelper.isText(userNameRegist)) {
					HomeActivity.setLoginName(getApplicationContext(), userNameRegist);
				} else {
					String service = packet.getServiceNo();
					if (StringHelper.isText(service)) {
						HomeActivity.setLoginName(getApplicationContext(), service);
					}
				}
				HomeActivity.setLoginPwd(getApplicationContext(), "");
				
				
				// The first two characters of the card number choose the two static flags: "55"
				// makes B100 true, "57" makes GENE true, and anything else leaves both false. For
				// example, a card starting "5712" gives GENE true and B100 false.
				String B100_enjoy =  improveInfo_cardNo.substring(0, 2);
				
				LoginActivity.B100_enjoy_status = false;
				if(B100_enjoy != null && B100_enjoy.equals("55")){
					LoginActivity.B100_enjoy_status =true;
				}else  {
					LoginActivity.B100_enjoy_status = false;
				}
				LoginActivity.GENE_enjoy_status = false;
				if(B100_enjoy != null && B100_enjoy.equals("57")){
					LoginActivity.GENE_enjoy_status = true;
				}else{
					LoginActivity.GENE_enjoy_status = false;
				}
				
				
				
				Intent mIntent = new Intent(ImprovePersionalInfo.this,
						UsersActivity.class);
				// Opens UsersActivity and finishes this screen, so back does not return here.
				startActivity(mIntent);
				ImprovePersionalInfo.this.finish();
			} else {
				// 失败处理

				String errorMsg = packet.getErrorMsg();
				try {
					// The error text is URL-decoded as UTF-8 and split on colons, and the third
					// part picks the message. For example, "x:y:pwd is Error!" gives "pwd is
					// Error!" and a wrong-password toast; fewer than three parts gives a generic
					// bind-failure toast.
					errorMsg = java.net.URLDecoder.decode(errorMsg, "UTF-8");
					String[] urlmessage = errorMsg.split(":");
					if (urlmessage.length < 3) {
						Toast.makeText(ImprovePersionalInfo.this, "绑定失败",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("pwd is Error!")) {
						Toast.makeText(ImprovePersionalInfo.this, "密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("registNo is not found!")) {
						Toast.makeText(ImprovePersionalInfo.this, "卡号不存在！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ImprovePersionalInfo.this, "登陆失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A transport failure dismisses any dialog and marks the application as logged out.
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			HEApplication.getInstance().setLogin(false);
		}

	}

	protected void showProgressDialog(String title, String message) {
		// Shows an indeterminate dialog. The back key can cancel it but touches outside cannot,
		// and the empty cancel listener means cancelling only hides it without stopping the
		// request.
		mProgressDialog = ProgressDialog.show(ImprovePersionalInfo.this, title,
				message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		mProgressDialog.show();
	}

	protected void dissProgressDialog() {
		// Each show replaces mProgressDialog, so only the latest dialog can be dismissed here. The
		// guard lets callbacks call this even when no dialog is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Logs in by card. pw is sent as activeCode and the SIM number is attached. The progress
	 * dialog is shown only when the network is available, and the model is cached under
	 * RegistModel's simple name.
	 */
	void DoLogin(String cardId, String pw, String registNoType, String registWay) {
		// 恢复消息推送
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}

		if (registWay != null && registWay.equals("0")) {
			userNameOld = cardId;
			passwordOld = pw;
		}
		
		RegistModel registModel = new RegistModel();
		registModel.setActiveCode(pw);
		registModel.setRegistNo(cardId);
		registModel.setRegistNoType(registNoType);
		registModel.setRegistWay(registWay);
		
		registModel.simNo = Utils.getSIMNumber(this);
		// 封装转换
		Gson gson = new Gson();
		String json = gson.toJson(registModel, RegistModel.class);

		BaseParam param = new BaseParam();
		param.putService("USER_SERVICE_REGIST");
		param.putInfo(json);

		// 持久化
		JSONCacheFile.writeCacheObject(ImprovePersionalInfo.this, RegistModel.class
				.getSimpleName(), registModel);
		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(ImprovePersionalInfo.this, R.string.alert_neterror, Toast.LENGTH_SHORT)
					.show();
		} else {
			showProgressDialog(getResources().getString(R.string.progress_title),
					getResources().getString(R.string.progress_message));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?",
					param, new CallBackOld());
		}
	}

	/**
	 * Handles the USER_SERVICE_REGIST reply. It differs from CallBack in dismissing the dialog
	 * first, in also accepting "cardPwd Is Error!" as a password error, and in not finishing this
	 * screen after opening UsersActivity.
	 */
	private class CallBackOld extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			dissProgressDialog();
			LoginPacket packet = JSON.parseObject(t, LoginPacket.class);
			if (packet.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				// 成功跳转处理
				HEApplication.getInstance().setLogin(true);
				HEApplication.getInstance().setPuser(mPUserImprove);
				HomeActivity.setServiceNo(ImprovePersionalInfo.this,
						packet.getServiceNo());
				HEApplication.getInstance().setLoginPacket(packet);
				// 写入用户登录信息 持久化
				if (StringHelper.isText(userNameOld)) {
					HomeActivity.setLoginName(getApplicationContext(), userNameOld);
				} else {
					String service = packet.getServiceNo();
					if (StringHelper.isText(service)) {
						HomeActivity.setLoginName(getApplicationContext(), service);
					}
				}
					
				// The same two-character prefix rule as in CallBack, applied to the card number
				// from the last click.
				String B100_enjoy =  improveInfo_cardNo.substring(0, 2);
				
				LoginActivity.B100_enjoy_status = false;
				if(B100_enjoy != null && B100_enjoy.equals("55")){
					LoginActivity.B100_enjoy_status =true;
				}else  {
					LoginActivity.B100_enjoy_status = false;
				}
				LoginActivity.GENE_enjoy_status = false;
				if(B100_enjoy != null && B100_enjoy.equals("57")){
					LoginActivity.GENE_enjoy_status = true;
				}else{
					LoginActivity.GENE_enjoy_status = false;
				}
				// The stored password is blanked after the login name is stored.
				HomeActivity.setLoginPwd(getApplicationContext(), "");
				Intent mIntent = new Intent(ImprovePersionalInfo.this,
						UsersActivity.class);
				startActivity(mIntent);
			} else {
				// 失败处理

				String errorMsg = packet.getErrorMsg();
				try {
					errorMsg = java.net.URLDecoder.decode(errorMsg, "UTF-8");
					String[] urlmessage = errorMsg.split(":");
					if (urlmessage.length < 3) {
						Toast.makeText(ImprovePersionalInfo.this, "绑定失败",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("pwd is Error!")
							|| urlmessage[2].equals("cardPwd Is Error!")) {
						Toast.makeText(ImprovePersionalInfo.this, "密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("registNo is not found!")) {
						Toast.makeText(ImprovePersionalInfo.this, "卡号不存在！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ImprovePersionalInfo.this, "出错啦",
								Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			HEApplication.getInstance().setLogin(false);
		}

	}

	/**
	 * 
	 * 查询接口返回值解析
	 */
	private class IsBindSearchCallBack extends AjaxCallBack<String> {
		/**
		 * Calls super before dismissing the dialog. On a success code, results "1" and "2" both
		 * log in through the four-argument DoLogin with registNoType "1", result "0" reports an
		 * unknown card, and "3" reports a wrong password.
		 */
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			dissProgressDialog();
			Log.i("arg0", " argo..="+arg0);
			SearchResultPacket packet = JSON.parseObject(arg0, SearchResultPacket.class);
			// If the error code is not a success, or the result is not one of these codes, nothing
			// is shown.
			String result = packet.getResult();
			if (packet.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				// 成功跳转处理
				if(result.equals("2")){
					if(LoginActivity.serviceWayflag.equals("1")){
						// DoLogin reads the card fields before the stored credentials are cleared
						// on the next lines, so the request is not affected by the clearing.
						DoLogin(improveInfo_cardNo,improveInfo_cardPwd,
								 "1","1");
						HomeActivity.setLoginName(getApplicationContext(), "");
						HomeActivity.setLoginPwd(getApplicationContext(), "");
					}else{
						DoLogin(improveInfo_cardNo,improveInfo_cardPwd,
								 "1","0");
					}
					
				}else if(result.equals("0")){
					Toast.makeText(ImprovePersionalInfo.this, "没有该卡号,请注册", Toast.LENGTH_LONG).show();
				}else if(result.equals("1")){
					if(LoginActivity.serviceWayflag.equals("1")){
						DoLogin(improveInfo_cardNo,improveInfo_cardPwd,
								 "1","1");
						HomeActivity.setLoginName(getApplicationContext(), "");
						HomeActivity.setLoginPwd(getApplicationContext(), "");
					}else{
						DoLogin(improveInfo_cardNo,improveInfo_cardPwd,
								 "1","0");
					}
				}
				else if(result.equals("3")){
					Toast.makeText(ImprovePersionalInfo.this, "输入的密码错误", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Transport failures dismiss the dialog and show a login-failure message.
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			Utils.Toast(ImprovePersionalInfo.this, "登陆失败");
		}
	}

	/**
	 * 
	 * 注册接口请求实体
	 */
	public class RegistSendModel {
		/**
		 * Gson writes these fields under their own names as the request JSON keys, so renaming a
		 * field changes the request the server receives.
		 */
		public String registNo;
		public String pwd;
		public String typeSMS;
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

		public String getTypeSMS() {
			return typeSMS;
		}

		public void setTypeSMS(String typeSMS) {
			this.typeSMS = typeSMS;
		}

	}

	/**
	 * 注册回调接口
	 * 
	 */
	private class RegisterCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			dissProgressDialog();
			BaseParser parser = new BaseParser() {
			};
			// 判断成功没
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(ImprovePersionalInfo.this, "完善信息成功");
				// registWay is worked out again from the flag, in case the fields changed since
				// the click, and login uses the card number with the password just registered.
				if (LoginActivity.serviceWayflag.equals("1")) {
					improveInfo_registWay = "1";
				}else{
					improveInfo_registWay = "0";
				}
				DoLogin(improveInfo_cardNo, improveInfo_pwd, improveInfo_registWay);
			} else {
				String errorText = parser.error;
				try {
					// The error is decoded and split on colons like the login replies. "registNo
					// is Used!" is matched ignoring case, every other text exactly, and fewer than
					// three parts gives a save-failure toast.
					errorText = java.net.URLDecoder.decode(errorText, "UTF-8");
				String error = errorText;
				String[] urlmessage = error.split(":");
				Log.i("Improve", "improveerror="+errorText);
					if (urlmessage.length < 3) {
						Toast.makeText(ImprovePersionalInfo.this, "保存失败",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("ActiveCode Is Error!")
							|| urlmessage[2].equals("cardPwd Is Error!")) {
						Toast.makeText(ImprovePersionalInfo.this, "密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("cardNo Is Not Found!")
							|| urlmessage[2].equals("registNo Is Repeat!")) {
						Toast.makeText(ImprovePersionalInfo.this, "没有该卡号！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("cardNo Is Used!")){
						Toast.makeText(ImprovePersionalInfo.this, "该卡号已使用过！",
								Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equalsIgnoreCase("registNo is Used!")) {
						Toast.makeText(ImprovePersionalInfo.this, "该手机号已被绑定！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ImprovePersionalInfo.this, "完善失败！",
								Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Transport failures dismiss the dialog and report that the update failed.
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			Utils.Toast(ImprovePersionalInfo.this, "完善失败");
		}
	}
	
	/**
	 * 
	 * 查询接口实体
	 */
	public class BindSearchModel{

		/** 服务方式  */
		String serviceWay;

		/** 卡号 */
		String cardNo;

		/** 卡密 */
		String cardPwd;
		 
		/**
		 * Gson reads the three fields directly, so their names become the QUERY_BINDCARD JSON keys
		 * whatever the accessors are called.
		 */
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
	
}
