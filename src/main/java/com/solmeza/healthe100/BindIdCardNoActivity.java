/*
 * Screen for attaching an ID card number to the logged-in user. The trimmed input and the user id
 * from HEApplication are serialized with Gson and posted as a USER_ALTER request.
 * BindIdCardCallBack URL-decodes the reply before parsing it. On success it updates the cached
 * user info and closes the screen; otherwise it picks a message from the server's error text or
 * from the network state.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 绑定身份证号
 *
 */
public class BindIdCardNoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_bindcard_send;
	private EditText edtUsersNumber_bindcard;
	private String bindcard_cardNo;
	private String userId;
	private ProgressDialogHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_bind_card2);
		
		setupRootLayout();
		// userId is cached once here; the layout is already set, and no click can send a request
		// before onCreate returns.
		userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		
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
		edtUsersNumber_bindcard = (EditText) findViewById(R.id.edtUsersNumber_bindcard);
		btn_bindcard_send = (Button)findViewById(R.id.btn_bindcard_send);
		
		btn_bindcard_send.setOnClickListener(this);		
	}	
	
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("绑定身份证号");
		getActivityHelper().setupActionLeftButton("返回",this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_bindcard_send:
			bindcard_cardNo = edtUsersNumber_bindcard.getText().toString().trim();
			
			// Only emptiness is checked here; the format of the number is left to the server.
			if (bindcard_cardNo.equals("")) {
				Toast.makeText(this, "身份证号不能为空!", Toast.LENGTH_SHORT).show();
			} else{
				helper.showLoading("正在绑定身份证号，请稍后...");
				BindIdCard mod = new BindIdCard();
				mod.setUserId(userId);
				mod.setIdCard(bindcard_cardNo);
				Gson mgson = new Gson();
				String bindIdCardStr = mgson.toJson(mod,BindIdCard.class);
				
				BaseParam params = new BaseParam();
				params.putService("USER_ALTER");
				params.putInfo(bindIdCardStr);
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", params,new BindIdCardCallBack());
			}
			break;

		default:
			break;
		}
	}
	
	private class BindIdCardCallBack extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			try {
				// The reply is URL-decoded as UTF-8 before parsing. Java guarantees UTF-8 support,
				// so the catch exists only for the checked exception.
				parser.parser(URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "绑定身份证号成功");
				// bindcard_cardNo still holds the trimmed value from the click that sent the
				// request, so the cached user info matches what was submitted.
				HEApplication.getInstance().getLoginRegistUserInfo().setIdCard(bindcard_cardNo);
				finish();
			}else if (parser.error.contains("idCard Is Used")) {
				Utils.Toast(getApplicationContext(), "该身份证已经绑定，请换其他身份证绑定");
			}else{
				Utils.Toast(getApplicationContext(), "绑定身份证号失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// Network availability is checked after the failure to choose between a plain server
			// message and one that also asks the user to check their network settings.
			if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			}else{
				Utils.Toast(getApplicationContext(), "请求服务器失败，请检查网络设置");	
			}
			
		}
		
	}

	/**
	 * Gson writes the private fields userId and idCard as the JSON keys of the USER_ALTER info.
	 */
	private class BindIdCard{
		private String userId;
		private String idCard;
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getIdCard() {
			return idCard;
		}
		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}
		
		
	}
}
