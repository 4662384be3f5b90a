/*
 * Links an existing phone-number account to the card credentials already stored for the current
 * login, through three chained server requests. A tap on the bind button sends USER_LOGIN.
 * CallBack then sends MEMBER_CARD through DoSend. BindcardCallBack then sends
 * GET_BINDED_SERVICEORG, and SearchCallBack picks the next screen. Each step starts only from the
 * previous callback's success branch, so the chain stops at the first error. The steps share the
 * fields serviceNo, olduser_cardNo and olduser_cardPwd, and the single mProgressDialog, which
 * DoSend shows and the card callbacks dismiss.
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
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.SearchBindModel;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ServiceOrgParser;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public  class BindOldUserActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtUsersNumber_bind_olduser, edtUsersPwd_bind_olduser;
	/**
	 * olduser_cardNo and olduser_cardPwd are read in onClick before DoLogin runs and are used
	 * again later by CallBack and BindcardCallBack, so they must be set before the login request
	 * goes out.
	 */
	private String  olduser_registNo, olduser_pwd, olduser_cardNo,  olduser_cardPwd, olduser_registWay, olduser_dynamicSMS, olduser_serviceWay;
	private Button btn_olduser_bind, btnOldUser_cancle;
	/**
	 * Stays null until CallBack copies it from a successful login packet; BindcardCallBack later
	 * puts it into the GET_BINDED_SERVICEORG query.
	 */
	private String serviceNo; //服务关联编码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_bind_olduser);
		// Must follow setContentView, because setupView looks up the views in the inflated layout.
		setupRootLayout();	
	}
	private void setupRootLayout() {
		// Setup all the nodes of the root layout
		setupActionBar();
		setupView();
	}
	
	@Override
	protected void onResume() {

		super.onResume();

	}
	
	/**
	 * Null until DoSend first shows a dialog; dissProgressDialog checks for null because
	 * CallBack.onFailure can call it before any dialog exists.
	 */
	ProgressDialog mProgressDialog;

	private void setupView() {

		edtUsersNumber_bind_olduser = (EditText) this.findViewById(R.id.edtUsersNumber_olduser);
		edtUsersPwd_bind_olduser = (EditText) this.findViewById(R.id.edtUsersPwd_olduser);
		btn_olduser_bind = (Button) this.findViewById(R.id.btn_olduser_bind);
		btnOldUser_cancle = (Button) this.findViewById(R.id.btnOldUser_cancle);
		btn_olduser_bind.setOnClickListener(this);
		btnOldUser_cancle.setOnClickListener(this);

	}
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("绑定账户");
		// Passing this makes the left action-bar button deliver its clicks to onClick, under the
		// actionbar_left_btn case.
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;
		case R.id.btn_olduser_bind:
			// The typed number and password are trimmed, while the card number and password come
			// from the login that HomeActivity has stored, not from this screen.
			olduser_registNo = edtUsersNumber_bind_olduser.getText().toString().trim();
			olduser_pwd = edtUsersPwd_bind_olduser.getText().toString().trim();
			olduser_cardNo = HomeActivity.getLoginName(this);
			olduser_cardPwd = HomeActivity.getLoginPwd(this);
			
			Log.i("Regist", " registNo = " + olduser_registNo + " CardNo="
					+olduser_cardNo);
			
			// The empty-field checks run after the fields are assigned; returning here means no
			// request is sent.
			if (edtUsersNumber_bind_olduser.getText().toString().trim().equals("")) {
				Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edtUsersPwd_bind_olduser.getText().toString().trim().equals("")) {
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The login always uses service way "0"; the card-binding step chooses its own value
			// later.
			DoLogin(olduser_registNo,olduser_pwd,"0");
			
			break;
		case R.id.btnOldUser_cancle:
			
			// Cancelling leaves without binding, opens ImprovePersionalInfo and closes this
			// screen.
			Intent mIm = new Intent(this, ImprovePersionalInfo.class);
			startActivity(mIm);
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Restarts push delivery if it was stopped, then serialises a RegistNewModel with Gson as the
	 * info of a USER_LOGIN request. The account is written to the JSON cache before the post, so
	 * the cache holds it even if the login then fails. No progress dialog is shown for this
	 * request.
	 */
	void DoLogin(String cardId, String pw, String serviceWay) {
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			JPushInterface.resumePush(getApplicationContext());
		}
		RegistNewModel registNewModel = new RegistNewModel();
		registNewModel.setServiceWay(serviceWay);
		registNewModel.setPwd(pw);
		registNewModel.setRegistNo(cardId);
		Gson gson = new Gson();
		String string = gson.toJson(registNewModel, RegistNewModel.class);
		BaseParam param = new BaseParam();
		param.putService("USER_LOGIN");
		param.putInfo(string);
		// 缓存登录帐号
		JSONCacheFile.writeCacheObject(this,
				RegistNewModel.class.getSimpleName(), registNewModel);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
	/**
	 * Builds the MEMBER_CARD request from the service number returned by the login and the stored
	 * card credentials, and shows the progress dialog that BindcardCallBack dismisses.
	 */
	void DoSend(String serviceNo, String cardNo,  String cardPwd, String serviceWay ) {
		
		BindcardSendModel bindcardModel = new BindcardSendModel();
		bindcardModel.setServiceNo(serviceNo);
		bindcardModel.setCardNo(cardNo);
		bindcardModel.setCardPwd(cardPwd);
		bindcardModel.setServiceWay(serviceWay);
		
		Gson gson = new Gson();
		String string = gson.toJson(bindcardModel, BindcardSendModel.class);
		BaseParam param = new BaseParam();
		param.putService("MEMBER_CARD");
		param.putInfo(string);
		showProgressDialog(getResources().getString(R.string.progress_title),
				getResources().getString(R.string.progress_message));
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new BindcardCallBack());

		
	}

	protected void showProgressDialog(String title, String message) {

		// The dialog is indeterminate and cancelable. The cancel listener is empty, so pressing
		// back only hides the dialog and the request keeps running.
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	protected void dissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Handles the USER_LOGIN reply. Success marks the application as logged in, stores the packet
	 * and its service number, and goes on to card binding; any error only shows a toast.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			LoginPacket packet = JSON.parseObject(result, LoginPacket.class);
			// The error code arrives as a string, so SUCCESS_CODE is turned into a string before
			// comparing.
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				
				HEApplication.getInstance().setLogin(true);
				HomeActivity.setServiceNo(BindOldUserActivity.this, packet.getServiceNo());			
				HEApplication.getInstance().setLoginPacket(packet);
				serviceNo=packet.getServiceNo();
				// The shared LoginActivity.serviceWayflag sets the binding's service way: "1"
				// sends "1", and any other value sends "0".
				if(LoginActivity.serviceWayflag.equals("1")){
					DoSend(serviceNo,olduser_cardNo,olduser_cardPwd,"1");
				}else {
					DoSend(serviceNo,olduser_cardNo,olduser_cardPwd,"0");
				}				
			} else {			
				// The error text is URL-decoded and split on colons, and the third piece is taken
				// as the reason. For example, "x:y:pwd is error!" splits into three parts and
				// shows the password toast. A message with fewer than three parts shows the
				// generic failure toast.
				String errorMsg = packet.getErrorMsg();
				try {
					String url = URLDecoder.decode(errorMsg, "UTF-8");
					String[] urlmessage = url.split(":");
					
					if (urlmessage.length < 3) {
						Toast.makeText(BindOldUserActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
					}else if (urlmessage[2].equals("pwd is error!") || urlmessage[2].equals("cardPwd Is Error!")) {
						Toast.makeText(BindOldUserActivity.this, "密码错误！", Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("registNo is not found!") ||urlmessage[2].equals("cardNo Is not Found!")) {
						Toast.makeText(BindOldUserActivity.this, "老用户不存在！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(BindOldUserActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(result);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dissProgressDialog();
			// A network failure also clears the application's logged-in flag.
			HEApplication.getInstance().setLogin(false);
		}

	}
	/**
	 * Handles the MEMBER_CARD reply. On success it sets the two product flags from the card number
	 * and asks which service organisation the account is bound to.
	 */
	private class BindcardCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {

			super.onSuccess(result);
			dissProgressDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				
				// The first two characters of the card number set the shared flags: "55" sets only
				// B100_enjoy_status, "57" sets only GENE_enjoy_status, and any other prefix leaves
				// both false. For example, "5712…" gives B100 false and GENE true.
				String B100_enjoy = olduser_cardNo.substring(0, 2);
				LoginActivity.B100_enjoy_status = false;
				if (B100_enjoy != null && B100_enjoy.equals("55")) {
					LoginActivity.B100_enjoy_status = true;

				} else {
					LoginActivity.B100_enjoy_status = false;
				}

				LoginActivity.GENE_enjoy_status = false;
				if (B100_enjoy != null && "57".equals(B100_enjoy) ) {
					LoginActivity.GENE_enjoy_status = true;

				} else {
					LoginActivity.GENE_enjoy_status = false;
				}

				SearchBindModel infoSearch = new SearchBindModel();
				infoSearch.setServiceNo(serviceNo);
				Gson gson = new Gson();
				String string = gson.toJson(infoSearch, SearchBindModel.class);
				
				BaseParam param = new BaseParam();
				param.putService("GET_BINDED_SERVICEORG");
				param.putInfo(string);
				
				AToolHttp aToolHttp = new AToolHttp();
				// The reply goes to SearchCallBack, which ends the chain by leaving this screen.
				aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", param, new SearchCallBack());

			} else {
				String error = parser.error;
				try {
					String url = URLDecoder.decode(error, "UTF-8");
					// Uses the same three-part colon scheme as the login error, but matches
					// card-specific reasons such as an unknown card or one already used.
					String[] urlmessage = url.split(":");
					
					if (urlmessage.length < 3) {
						Toast.makeText(BindOldUserActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
					}else if (urlmessage[2].equals("ActiveCode Is Error!") || urlmessage[2].equals("cardPwd Is Error!")) {
						Toast.makeText(BindOldUserActivity.this, "密码错误！", Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("cardNo Is Not Found!")) {
						Toast.makeText(BindOldUserActivity.this, "没有该卡号！", Toast.LENGTH_LONG).show();
					} else if (urlmessage[2].equals("cardNo Is Used!")) {
						Toast.makeText(BindOldUserActivity.this, "该卡号已使用过！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(BindOldUserActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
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
			// A network failure here dismisses the dialog and shows a generic bind-failed toast;
			// the login state set earlier stays as it is.
			Utils.Toast(BindOldUserActivity.this, "绑定失败");
		}

	}
	/**
	 * Gson serialises these four fields as the info of the MEMBER_CARD request.
	 */
	public  class BindcardSendModel {
		public String serviceNo,cardNo,cardPwd,serviceWay;
		
		/**
		 * @return the serviceNo
		 */
		public String getServiceNo() {
			return serviceNo;
		}
		/**
		 * @param serviceNo the serviceNo to set
		 */
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		/**
		 * @return the cardNo
		 */
		public String getCardNo() {
			return cardNo;
		}
		/**
		 * @param cardNo the cardNo to set
		 */
		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}
		/**
		 * @return the cardPwd
		 */
		public String getCardPwd() {
			return cardPwd;
		}
		/**
		 * @param cardPwd the cardPwd to set
		 */
		public void setCardPwd(String cardPwd) {
			this.cardPwd = cardPwd;
		}
		/**
		 * @return the serviceWay
		 */
		public String getServiceWay() {
			return serviceWay;
		}
		/**
		 * @param serviceWay the serviceWay to set
		 */
		public void setServiceWay(String serviceWay) {
			this.serviceWay = serviceWay;
		}
		
	}
	
	/**
	 * Holds registration fields together with card credentials, in the same public-field, getter
	 * and setter form as BindcardSendModel.
	 */
	public class RegistSendModel {
		public String cardNo,cardPwd;
		public String registNo, pwd, registWay, dynamicSMS,serviceWay;// 服务渠道

		/**
		 * @return the registNo
		 */
		public String getRegistNo() {
			return registNo;
		}

		/**
		 * @param registNo
		 *            the registNo to set
		 */
		public void setRegistNo(String registNo) {
			this.registNo = registNo;
		}

		/**
		 * @return the pwd
		 */
		public String getPwd() {
			return pwd;
		}

		/**
		 * @param pwd
		 *            the pwd to set
		 */
		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		/**
		 * @return the registWay
		 */
		public String getRegistWay() {
			return registWay;
		}

		/**
		 * @return the dynamicSMS
		 */
		public String getDynamicSMS() {
			return dynamicSMS;
		}

		/**
		 * @param dynamicSMS
		 *            the dynamicSMS to set
		 */
		public void setDynamicSMS(String dynamicSMS) {
			this.dynamicSMS = dynamicSMS;
		}

		/**
		 * @param registWay
		 *            the registWay to set
		 */
		public void setRegistWay(String registWay) {
			this.registWay = registWay;
		}
		/**
		 * @return the serviceWay
		 */
		public String getServiceWay() {
			return serviceWay;
		}
		/**
		 * @param serviceWay the serviceWay to set
		 */
		public void setServiceWay(String serviceWay) {
			this.serviceWay = serviceWay;
		}
		/**
		 * @return the cardNo
		 */
		public String getCardNo() {
			return cardNo;
		}
		/**
		 * @param cardNo the cardNo to set
		 */
		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}
		/**
		 * @return the cardPwd
		 */
		public String getCardPwd() {
			return cardPwd;
		}
		/**
		 * @param cardPwd the cardPwd to set
		 */
		public void setCardPwd(String cardPwd) {
			this.cardPwd = cardPwd;
		}
	}

	/**
	 * On a successful reply it shows a sent toast, opens UsersActivity and closes this screen; on
	 * a parser error it shows the error text in a toast.
	 */
	private class RegisterCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {

			super.onSuccess(result);
			dissProgressDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(BindOldUserActivity.this, "发送成功");
				Intent mIntent = new Intent(BindOldUserActivity.this,
						UsersActivity.class);
				startActivity(mIntent);
				BindOldUserActivity.this.finish();
			} else {
				Utils.Toast(BindOldUserActivity.this.getApplicationContext(),
						"出错啦" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(BindOldUserActivity.this, "出错啦");
		}

	}


	/**
	 * Handles the GET_BINDED_SERVICEORG reply: it routes to service-organisation binding or to the
	 * user screen, and closes this screen in both cases.
	 */
	private class SearchCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			ServiceOrgParser parser = new ServiceOrgParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				
				String serviceOrgCode = parser.serviceOrgCode;
				// An empty code or the HLYL_VIRTUALNET code counts as not yet bound to an
				// organisation, so the user is sent to BindServiceOrgActivity.
				if (serviceOrgCode.equals("") ||serviceOrgCode.equals("HLYL_VIRTUALNET")) {
					Intent mIm = new Intent(BindOldUserActivity.this,BindServiceOrgActivity.class);
					startActivity(mIm);	
					finish();
				}else {
					Intent mIm = new Intent(BindOldUserActivity.this,UsersActivity.class);
					startActivity(mIm);
					finish();
				}
					
				
			} else {
				// On a parser error the message is decoded but the result is discarded; no toast
				// is shown and the screen stays open.
				String error = parser.error;
				try {
					URLDecoder.decode(error, "UTF-8");					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(result);
		}

	}

}
