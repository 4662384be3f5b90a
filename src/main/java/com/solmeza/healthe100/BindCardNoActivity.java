/*
 * Screen for binding a service card to the logged-in user's service number, either by typing a
 * card number and password or by scanning a code through CameraActivity. Both paths first post a
 * QUERY_BINDCARD request through isBindSearch. IsBindSearchCallBack reads the result code, and
 * only for "1" does it call DoSend, which posts MEMBER_CARD with serviceNo added. The loading
 * dialog shown on manual submit stays up across both requests and is dismissed by whichever
 * callback ends the chain. A successful bind marks the login packet as bound and closes the
 * activity.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.camera.CameraActivity;
import com.solmeza.healthe100.net.packets.SearchResultPacket;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 绑定服务卡界面<br>
 * <p>
 * 包括的业务：<br>
 * 1、手动输入服务卡号和密码绑定<br>
 * 2、扫描二维码绑定<br>
 * 
 */
@SuppressLint("InlinedApi")
public class BindCardNoActivity extends BaseActivity implements View.OnClickListener {
	ProgressDialog mProgressDialog;

	private Button btn_bindcard_send;
	private EditText edtUsersNumber_bindcard;
	private EditText edtUsersPwd_bindcard;
	private TextView userPhone;
	private String bindcard_cardNo;
	private String bindcard_cardPwd;
	private String bindcard_username;
	private String serviceNo;
	private ProgressDialogHelper helper;
	private Button btnCaptureLog_bind;
	public String CameraData;
	public String CameraDataPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_bind_card);
		
		setupRootLayout();
		
		// serviceNo is read once here and reused later when IsBindSearchCallBack calls DoSend.
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		Log.e("XXX", "serviceNo: "+serviceNo);
		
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
		userPhone =  (TextView) findViewById(R.id.edtUsersNumber_bindcardNo);
		edtUsersNumber_bindcard = (EditText) findViewById(R.id.edtUsersNumber_bindcard);
		edtUsersPwd_bindcard = (EditText)findViewById(R.id.edtUsersPwd_bindcard);
		btn_bindcard_send = (Button)findViewById(R.id.btn_bindcard_send);
		btnCaptureLog_bind = (Button)findViewById(R.id.btnCaptureLog_bind);
		// The login name is only displayed in userPhone; the bind requests never send it.
		bindcard_username = HomeActivity.getLoginName(getApplicationContext());
		
		userPhone.setText(bindcard_username);
		btn_bindcard_send.setOnClickListener(this);		
		btnCaptureLog_bind.setOnClickListener(this);
	}	
	
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("绑定服务卡");
		// This activity is registered as the left button's listener, which is why onClick handles
		// actionbar_left_btn.
		getActivityHelper().setupActionLeftButton("返回",this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_bindcard_send:
			// Both inputs are trimmed before the empty checks, so whitespace-only fields count as
			// empty. The card number is checked before the password, so only one message shows at
			// a time.
			bindcard_cardNo = edtUsersNumber_bindcard.getText().toString().trim();
			bindcard_cardPwd = edtUsersPwd_bindcard.getText().toString().trim();
			
			if (bindcard_cardNo.equals("")) {
				Toast.makeText(this, "服务卡号不能为空!", Toast.LENGTH_SHORT).show();
			} else if(bindcard_cardPwd.equals("")){
				Toast.makeText(this, "服务卡密码不能为空!", Toast.LENGTH_SHORT).show();
			}else{
				helper.showLoading("正在绑定服务卡，请稍后...");
				// serviceWay "0" marks manual entry. The dialog shown here is dismissed by
				// IsBindSearchCallBack, or by BindcardCallBack if the query leads on to the bind
				// request.
				isBindSearch(bindcard_cardNo,bindcard_cardPwd,"0");
			}
			break;
			
		case R.id.btnCaptureLog_bind:
			Intent mIntent = new Intent();
			mIntent.setClass(this, CameraActivity.class);
			// Request code 200 must match the check in onActivityResult, or the scan result is
			// ignored.
			startActivityForResult(mIntent,200);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 扫码结果同时作为卡号和密码查询
		if(requestCode == 200 && data != null){
			CameraData = data.getStringExtra("data");
			
			// Only the request code and a non-null intent are checked, so a scan that returns no
			// intent does nothing. serviceWay "1" marks a scanned bind.
			isBindSearch(CameraData,CameraData,"1");
		}
		
	}
	
	/**
	 * 查询服务卡是否可绑定
	 * @param cardNo
	 * @param cardPwd
	 * @param serviceWay  0 手动 ， 1扫描
	 */
	void isBindSearch(String cardNo,String cardPwd,String serviceWay){
		// The model is serialized with Gson into the info part of BaseParam. It is also handed to
		// the callback, so the same card values are reused if the bind request follows.
		BindSearchModel isBindSearchModel = new BindSearchModel();
		isBindSearchModel.setServiceWay(serviceWay);
		isBindSearchModel.setCardNo(cardNo);
		isBindSearchModel.setCardPwd(cardPwd);
		Gson mgson = new Gson();
		String isBindsearchStr = mgson.toJson(isBindSearchModel,BindSearchModel.class);
		
		BaseParam params = new BaseParam();
		params.putService("QUERY_BINDCARD");
		params.putInfo(isBindsearchStr);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", params,new IsBindSearchCallBack(isBindSearchModel));
		
	}
	
	/**
	 * 绑定服务卡
	 * @param serviceNo
	 * @param cardNo
	 * @param cardPwd
	 * @param serviceWay  0 手动 ， 1扫描
	 */
	void DoSend(String serviceNo,String cardNo,String cardPwd,String serviceWay){
		// Builds the same request shape as isBindSearch, with serviceNo added and the service name
		// MEMBER_CARD; the reply goes to BindcardCallBack.
		BindcardSendModel bindcardModel = new BindcardSendModel();
		bindcardModel.setServiceNo(serviceNo);
		bindcardModel.setServiceWay(serviceWay);
		bindcardModel.setCardNo(cardNo);
		bindcardModel.setCardPwd(cardPwd);
		Gson mgson = new Gson();
		String bindcardStr = mgson.toJson(bindcardModel,BindcardSendModel.class);
		
		BaseParam params = new BaseParam();
		params.putService("MEMBER_CARD");
		params.putInfo(bindcardStr);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", params,new BindcardCallBack());
	}
	
	
	/**
	 * 绑定服务卡的回调
	 * 
	 */
    private class BindcardCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is dismissed before parsing, so every reply to the bind request clears
			// it.
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			Log.e("XXX", Uri.decode(t));
			// Success means the parsed status equals BaseParser.SUCCESS_CODE. Setting
			// IsBindService to "1" updates the in-memory login packet, so later screens see the
			// card as bound without another login.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "绑定服务卡成功");
				HEApplication.getInstance().getLoginPacket().setIsBindService("1");
				finish();
			}else{
				Utils.Toast(BindCardNoActivity.this, "绑定服务卡失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			 Utils.Toast(BindCardNoActivity.this, "绑定服务卡失败，请检查网络设置");
		}
    	
    }
    
    
    /**
     * 查询当前服务序列号是否绑定该卡
     *
     */
    private class IsBindSearchCallBack extends AjaxCallBack<String>{
    	/**
    	 * Holds the query model so a bindable result can pass its card number, password and way
    	 * straight to DoSend.
    	 */
    	private BindSearchModel isBindSearchModel;
    	public IsBindSearchCallBack(BindSearchModel isBindSearchModel){
    		this.isBindSearchModel = isBindSearchModel;
    	}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtils.e(t);
			// fastjson parses the reply into SearchResultPacket. errorCode is compared as a string
			// with SUCCESS_CODE, and result is examined only when they match. Result "2" means
			// already bound, "0" means no such card, "3" means the password changed, and "1" means
			// the card can be bound.
			SearchResultPacket packet = JSON.parseObject(t, SearchResultPacket.class);
			String resultstatus = packet.getResult();
			if (packet.getErrorCode().equals(String.valueOf(BaseParser.SUCCESS_CODE))) {
				if (resultstatus.equals("2")) {
					helper.dismissDialog();
					Toast.makeText(BindCardNoActivity.this, "该卡已绑定，请使用别的卡", Toast.LENGTH_LONG).show();
				}else if (resultstatus.equals("0")) {
					helper.dismissDialog();
					Toast.makeText(BindCardNoActivity.this, "没有该卡号,尝试别的卡号", Toast.LENGTH_LONG).show();
				}else if (resultstatus.equals("1")) {
					// This is the only branch that leaves the dialog showing, because the
					// MEMBER_CARD request continues the operation and BindcardCallBack dismisses
					// it. Any unlisted result dismisses the dialog without a message.
					DoSend(serviceNo, isBindSearchModel.cardNo, isBindSearchModel.cardPwd, isBindSearchModel.serviceWay);
				}else if (resultstatus.equals("3")) {
					helper.dismissDialog();
					Toast.makeText(BindCardNoActivity.this, "密码已变更", Toast.LENGTH_LONG).show();
				}else{
					helper.dismissDialog();
				}
			}else{
				helper.dismissDialog();
			 	Utils.Toast(getApplicationContext(), "绑定服务卡失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(BindCardNoActivity.this, "绑定服务卡失败，请检查网络状态");
		}
    }
    

	/**
	 * 查询服务卡参数
	 * 
	 */
	public class BindSearchModel {
		
		/**
		 * These fields are package-private and read directly by IsBindSearchCallBack. Gson uses
		 * their names as the JSON keys, so renaming a field changes the request.
		 */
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
     * 绑定服务卡的参数
     * 
     *
     */
    public class BindcardSendModel{

    	/**
    	 * The field names become the JSON keys sent with MEMBER_CARD.
    	 */
    	public String serviceNo;  
    	public String cardNo;   //服务卡号
    	public String cardPwd;    //服务卡密码 
    	public String serviceWay; // 0 服务卡绑定 ， 1扫描绑定
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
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
		public String getServiceWay() {
			return serviceWay;
		}
		public void setServiceWay(String serviceWay) {
			this.serviceWay = serviceWay;
		}
    	
    	
    }
    
   
    protected void showProgressDialog(String title,String message)
	{
	    // The indeterminate dialog can be cancelled with back but not by touching outside it, and
	    // its cancel listener does nothing.
	    mProgressDialog = ProgressDialog.show(this, title,message, true,true);
	    mProgressDialog.setCanceledOnTouchOutside(false);
	    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
	    mProgressDialog.show();
	}
    
    protected void dissProgressDialog()
	{
	    // The null and isShowing checks make repeat calls, or calls before showProgressDialog, do
	    // nothing.
	    if (mProgressDialog!=null&&mProgressDialog.isShowing())
	    {
	        mProgressDialog.dismiss();
	    }
	}

    
 
}
