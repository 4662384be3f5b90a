/*
 * Registers a new account from a phone number and password, then logs in with the same credentials
 * and sends the user to the next screen. A click on the send button checks the inputs and calls
 * DoSend, which posts a USER_KEY_REGIST request. When that succeeds, RegisterCallBack calls
 * DoLogin, which posts USER_LOGIN. CallBack stores the login result in the application and then
 * either opens card binding or posts GET_BINDED_SERVICEORG, whose SearchCallBack opens the
 * organization-binding screen or the users screen. The register_* fields carry the typed number
 * and password from the click handler to the later login step, so they must be set before the
 * register reply arrives.
 */
package com.solmeza.healthe100;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.SearchBindModel;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ServiceOrgParser;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class RegisterUserActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtUsersNumber_register;
	private EditText edtUsersPwd_register;
	private EditText edtUsersNumber_identify;

	private Button btn_identifycode; // 获取验证码
	private Button btn_send_register; // 提交注册

	/**
	 * Request values gathered on each send click. Nothing in this class assigns register_cardNo or
	 * register_cardPwd, so they are sent as null, and Gson leaves null fields out of the JSON by
	 * default.
	 */
	private String register_registNo, register_pwd, register_registWay,
			register_dynamicSMS, // 动态验证码
			register_serviceWay, register_cardNo,
			register_cardPwd; // 一键绑卡卡密码
	private String register_typeSMS; // 验证码类型0：注册验证码

	/* 保存一键注册登录的用户信息 */
	PUser mPUserRegist;
	private Boolean search_bindRegist = false;

	/**
	 * Phone number of the last login attempt. CallBack saves it as the stored login name when it
	 * has text.
	 */
	private String userNameRegist;

	private String passwordRegist;

	private String serviceNo; // 设备号获取
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_registered);

		// Starts from the application's current user. DoLogin replaces it with a fresh PUser
		// before the login request, and CallBack installs that PUser only after the server accepts
		// the login.
		mPUserRegist = HEApplication.getInstance().getPuser();

		HEApplication.getInstance().isLogin();
		serviceNo = HomeActivity.getServiceNo(this);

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
		edtUsersNumber_register = (EditText) findViewById(R.id.edtUsersNumber_register);
		edtUsersPwd_register = (EditText) findViewById(R.id.edtUsersPwd_register);
		edtUsersNumber_identify = (EditText) findViewById(R.id.edtUsersNumber_identify);
		btn_identifycode = (Button) findViewById(R.id.btn_identifycode);
		btn_send_register = (Button) findViewById(R.id.btn_register_send);

		btn_send_register.setOnClickListener(this);
		btn_identifycode.setOnClickListener(this);

	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("\u4e00\u952e\u6ce8\u518c");
		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;
		case R.id.btn_register_send:

			// Inputs are trimmed, so a box holding only spaces counts as empty in the checks
			// below.
			register_registNo = edtUsersNumber_register.getText().toString()
					.trim();
			register_pwd = edtUsersPwd_register.getText().toString().trim();
			register_dynamicSMS = edtUsersNumber_identify.getText().toString()
					.trim();

			// Fixed request codes: verification-code type 0, registration way 0 (phone), and
			// client flag 0.
			register_typeSMS = "0";
			register_registWay = "0"; // 注册来源(O:手机号注册 1：微信)
			register_serviceWay = "0"; // 客户标识
			register_dynamicSMS = "123"; // 动态密码（验证码），固定赋值

			Log.e("Regist", "registNo = " + register_registNo);

			// Checks run in order: empty number, then empty password, then number format. Only the
			// first failure is shown, and in that case no request is sent.
			if ((edtUsersNumber_register.getText().toString().trim())
					.equals("")) {
				Toast.makeText(RegisterUserActivity.this, "\u7535\u8bdd\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!",
						Toast.LENGTH_SHORT).show();
			} else if ((edtUsersPwd_register.getText().toString().trim())
					.equals("")) {
				Toast.makeText(RegisterUserActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!",
						Toast.LENGTH_SHORT).show();
			} else if (!isMobile((edtUsersNumber_register.getText().toString()
					.trim()))) {
				Toast.makeText(RegisterUserActivity.this, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Reached only after all three checks pass, so the number here is non-empty and
				// matches isMobile.
				DoSend(register_registNo, register_pwd, register_typeSMS,
						register_registWay, register_dynamicSMS,
						register_serviceWay, register_cardNo, register_cardPwd);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 校验手机号是否正确
	 */
	public boolean isMobile(final String mobiles) {
		// Accepts exactly 11 digits, where the first is 1 and the second is 3 to 9. For example,
		// 13000000000 matches, 12000000000 fails on the second digit, and 1300000000 fails with
		// only 10 digits. matches() tests the whole string, so the anchors add nothing further.
		Pattern p = Pattern.compile("^1[3-9][0-9]{9}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/* 登陆 */
	void DoLogin(String cardId, String pwd, String serviceWay) {
		// The password is kept in the user code field of the PUser that CallBack later makes the
		// application user.
		mPUserRegist = new PUser();
		mPUserRegist.setUserID(cardId);
		mPUserRegist.setUserCode(pwd);
		// 每次登陆都开启推送
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext()); // 开启极光推送
		}

		userNameRegist = cardId;
		passwordRegist = pwd;
		// Only the service way, password and number are set, so the login JSON carries just these
		// three keys.
		RegistNewModel mRegistNewModel = new RegistNewModel();
		mRegistNewModel.setServiceWay(serviceWay); // 客户标识
		mRegistNewModel.setPwd(pwd);
		mRegistNewModel.setRegistNo(cardId);

		Gson gson = new Gson();
		String json = gson.toJson(mRegistNewModel, RegistNewModel.class);

		BaseParam parm = new BaseParam();
		parm.putService("USER_LOGIN");
		parm.putInfo(json);

		Log.e("Regist", "LoginGson registNo=" + cardId);

		// The login model is written to the JSON cache under the class's simple name before the
		// network check. It is therefore cached even when no request goes out.
		JSONCacheFile.writeCacheObject(this,
				RegistNewModel.class.getSimpleName(), mRegistNewModel);

		// Without a network only a toast appears and no callback runs. When DoLogin is reached
		// from RegisterCallBack, the progress dialog is already dismissed.
		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(RegisterUserActivity.this, R.string.alert_neterror,
					Toast.LENGTH_SHORT).show();
		} else {
			AToolHttp http = new AToolHttp();
			http.post("http://203.0.113.10:29203/api/mCloud?", parm, new CallBack());
		}
	}

	/* 注册发送数据 */
	public class RegistSendModel {

		/**
		 * Gson serializes these public fields with their names as JSON keys. The getters and
		 * setters only wrap them.
		 */
		public String registNo; // 注册手机号
		public String pwd; // 密码
		public String registWay; // 注册来源(0：手机号注册，1：微信)
		public String dynamicSMS; // 动态密码
		public String serviceWay; // 客户标识
		public String cardNo; // 卡号
		public String cardPwd;
		public String typeSMS; // 验证码类型0：注册验证码、1：找回密码验证码、2：微信绑定验证码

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

	/* 注册 */
	void DoSend(String registNo, String pwd, String typeSMS, String registWay,
			String dynamicSMS, String serviceWay, String cardNo, String cardPwd) {

		// Each argument is copied one to one into the model. The JSON built from the model becomes
		// the info of a USER_KEY_REGIST service call.
		RegistSendModel mRegistModel = new RegistSendModel();

		mRegistModel.setRegistNo(registNo); // 注册手机号
		mRegistModel.setPwd(pwd); // 密码
		mRegistModel.setTypeSMS(typeSMS); // 验证码类型0：注册验证码、1：找回密码验证码、2：微信绑定验证码
		mRegistModel.setRegistWay(registWay); // 注册来源(0：手机号注册，1：微信)
		mRegistModel.setDynamicSMS(dynamicSMS); // 动态密码
		mRegistModel.setServiceWay(serviceWay); // 客户标识
		mRegistModel.setCardNo(cardNo); // 卡号
		mRegistModel.setCardPwd(cardPwd);

		Gson gson = new Gson();
		String json = gson.toJson(mRegistModel, RegistSendModel.class);
		Log.i("Regist ", "Registgson  registNo=" + registNo);
		BaseParam parm = new BaseParam();
		parm.putService("USER_KEY_REGIST");
		parm.putInfo(json);
		// 显示登录网络提示
		showProgressDialog(
				getResources().getString(R.string.progress_title),
				getResources().getString(
						R.string.progress_message));
		// The progress dialog shown above is dismissed only by RegisterCallBack, on both success
		// and failure.
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", parm, new RegisterCallBack());
	}

	protected void showProgressDialog(String strtitle, String message) {

		// The dialog is indeterminate and can be cancelled with the back key but not by tapping
		// outside. The cancel listener is empty, so cancelling only closes the dialog and the
		// request's callback still runs.
		mProgressDialog = ProgressDialog.show(this, strtitle, message, true,
				true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	protected void dissProgressDialog() {

		// Does nothing when no dialog was ever created or it is already hidden, so both callbacks
		// can call it freely.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			// fastjson parses the reply. Success means errorCode equals BaseParser.SUCCESS_CODE
			// written as a string.
			LoginPacket data = JSON.parseObject(t, LoginPacket.class);
			if (data.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				// Login state, user, service number, login packet and bind flag are stored before
				// any navigation, so the next screen can read them.
				HEApplication.getInstance().setLogin(true);

				HEApplication.getInstance().setPuser(mPUserRegist);

				HomeActivity.setServiceNo(RegisterUserActivity.this,
						data.getServiceNo());

				Log.e("Regist", "ServiceNo =" + data.getServiceNo());
				HEApplication.getInstance().setLoginPacket(data);
				LoginActivity.isBindCard = data.getIsBindService();

				// B100酷享服务
				String B100_enjoy = data.getServiceNo().substring(0, 2);
				if (B100_enjoy != null
						&& B100_enjoy
								.equals("55")) {
					LoginActivity.B100_enjoy_status = true;
				} else {

					LoginActivity.B100_enjoy_status = false;
				}
				// 基因健康管家
				LoginActivity.GENE_enjoy_status = false;
				if ((B100_enjoy) != null && (B100_enjoy).equals("57")) {
					LoginActivity.GENE_enjoy_status = true;
				} else {
					LoginActivity.GENE_enjoy_status = false;
				}

				// 未绑定设备时进入绑卡页面
				if (LoginActivity.isBindCard.equals("0")) {
					Intent mIm = new Intent(RegisterUserActivity.this,
							BindCardNoActivity.class);
					startActivity(mIm);
					RegisterUserActivity.this.finish();
				} else if (LoginActivity.isBindCard.equals("1")) {
					// 搜索绑定医疗机构
					SearchBindModel infoSearch = new SearchBindModel();
					infoSearch.setServiceNo(data.getServiceNo());

					Gson gson = new Gson();
					String json = gson.toJson(infoSearch,
							SearchBindModel.class);

					BaseParam parm = new BaseParam();
					parm.putService("GET_BINDED_SERVICEORG");
					parm.putInfo(json);
					AToolHttp http = new AToolHttp();
					http.post("http://203.0.113.10:29203/api/mCloud?", parm, new SearchCallBack());
				}

				// The typed phone number is preferred as the saved login name, with the service
				// number as the fallback. The saved password is cleared in both cases.
				if (StringHelper.isText(userNameRegist)) {
					HomeActivity.setLoginName(getApplicationContext(),
							userNameRegist);
				} else {
					String service = data.getServiceNo();
					if (StringHelper.isText(service)) {
						HomeActivity.setLoginName(getApplicationContext(),
								service);
					}
				}
				HomeActivity.setLoginPwd(getApplicationContext(), "");
			} else {
				// Error text arrives URL-encoded. After decoding it is split on colons and only
				// the third part picks the message. For example, a:b:pwd is error! gives the
				// password message, while text with fewer than three parts gives the generic
				// failure.
				String error = data.getErrorMsg();

				try {
					error = URLDecoder.decode(error, "UTF-8");
					Log.e("Regist", "Loginerror" + error);
					String[] urlmessage = error.split(":");
					if (urlmessage.length < 3) {
						Toast.makeText(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25",
								Toast.LENGTH_LONG).show();
					} else {
						if (urlmessage[2].equals("pwd is error!")
								|| urlmessage[2].equals("pwd is Error!")) {
							Toast.makeText(RegisterUserActivity.this, "\u5bc6\u7801\u9519\u8bef\uff01",
									Toast.LENGTH_LONG).show();
						} else if (urlmessage[2].equals("registNo is not found!")
								|| urlmessage[2].equals("registNo is not Found!")) {
							Toast.makeText(RegisterUserActivity.this,
									"\u6ca1\u6709\u8be5\u5361\u53f7\uff01", Toast.LENGTH_LONG).show();
						} else if(urlmessage[2].equals("registNo Is Repeat!")){
							Toast.makeText(RegisterUserActivity.this,
									"\u8be5\u5361\u53f7\u5df2\u6ce8\u518c\u8fc7\uff01", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(t);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A transport failure marks the user as logged out.
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25");
			HEApplication.getInstance().setLogin(false);
		}
	}

	/* 注册成功请求 */
	private class RegisterCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			// The dialog is dismissed first, so it closes whether or not registration succeeded.
			dissProgressDialog();
			BaseParser parser = new BaseParser() {
			};
			// parser() fills status and error from the reply, and both are read below.
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// After a successful registration the app logs in at once with the number and
				// password read at the click. Client flag 0 matches register_serviceWay.
				DoLogin(register_registNo, register_pwd, "0");
			} else {

				String error = parser.error;
				Log.i("Regist", "registerror=" + error);
				try {
					error = URLDecoder.decode(error, "UTF-8");
					// Uses the same colon-split rule as CallBack. Both the Repeat and the Used
					// wording in the third part map to the already-registered message.
					String[] urlmessage = error.split(":");
					if (urlmessage.length < 3) {
						Toast.makeText(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25",
								Toast.LENGTH_LONG).show();
					} else {
						if (urlmessage[2].equals("registNo Is Repeat!") || urlmessage[2].equals("registNo is Used!")) {
							Toast.makeText(RegisterUserActivity.this,
									"\u8be5\u5361\u53f7\u5df2\u6ce8\u518c\u8fc7\uff01", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			Utils.Toast(RegisterUserActivity.this, "\u6ce8\u518c\u5931\u8d25");
		}
	}

	/* 搜索绑定的医疗机构和医疗卡 */
	private class SearchCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {

			ServiceOrgParser parser = new ServiceOrgParser() {
			};

			parser.parser(t);
			// An empty code or HLYL_VIRTUALNET is treated as no bound organization and opens the
			// binding screen. Any other code opens the users screen. Both branches finish this
			// screen.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				String serviceOrgCode = parser.serviceOrgCode;
				// 没有绑定医疗机构时进入绑定医疗机构页面
				if (serviceOrgCode.equals("")
						|| serviceOrgCode
								.equals("HLYL_VIRTUALNET")) {
					Intent mIm = new Intent(RegisterUserActivity.this,
							BindServiceOrgActivity.class);
					startActivity(mIm);
					RegisterUserActivity.this.finish();

				} else {
					// 跳到默认设备管理
					Intent intent = new Intent(RegisterUserActivity.this,
							UsersActivity.class);
					startActivity(intent);
					RegisterUserActivity.this.finish();
				}

			} else {
				// On this branch the error is only decoded. Nothing is shown and this screen stays
				// open.
				String error = parser.error;
				try {
					error = URLDecoder.decode(error, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(t);
		}
	}

}
