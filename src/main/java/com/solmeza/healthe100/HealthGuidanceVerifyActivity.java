/*
 * Collects a name, a sample serial number and a six-character ID suffix from three fields and
 * checks them locally. It then posts them as JSON to a remote service and, on a positive answer,
 * opens HealthGuidanceActivity carrying the returned token. onCreate reads serviceNo and userSeq
 * once; onClick validates the fields and builds a HealthGuidenceVerify object that Gson serialises
 * into the request. LoginCallBack dismisses the loading dialog shown before the post and branches
 * on the parser status and the record code. The activity finishes only after a successful
 * verification, so any failure leaves the form open for another try.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.HealthGuidanceVerifyParser;
import com.solmeza.healthe100.parser.HealthGuidanceVerifyParser.HeartGuidanceVerifyRecord;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class HealthGuidanceVerifyActivity extends BaseActivity implements
		OnClickListener {

	private Button bt_check;
	private EditText et_check_name, et_check_id, et_check_identifyid;

	private ProgressDialogHelper mHelper;

	/**
	 * Holds the last parsed response, set in LoginCallBack.onSuccess; it may be null when parsing
	 * yields nothing.
	 */
	private HeartGuidanceVerifyRecord record;

	private String serviceNo;
	private String userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		// Concatenating with "" turns whatever getUserSeq returns into its string form, so the
		// JSON always carries userSeq as text.
		userSeq = HomeActivity.getUserSeq(getApplicationContext()) + "";
		mHelper = new ProgressDialogHelper(this);

		setContentView(R.layout.root_healthguidance_verify);
		// Must run after setContentView, because setupView looks views up by id in that layout.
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

		et_check_name = (EditText) findViewById(R.id.et_login_name);
		et_check_id = (EditText) findViewById(R.id.et_login_checkid);
		et_check_identifyid = (EditText) findViewById(R.id.et_login_identifyid);
		bt_check = (Button) findViewById(R.id.bt_login_check);
		// The activity handles clicks for both this button and the action-bar back button,
		// dispatching on view id in onClick.
		bt_check.setOnClickListener(this);
		
		et_check_name.setTextColor(Color.BLACK);
		et_check_id.setTextColor(Color.BLACK);
		et_check_identifyid.setTextColor(Color.BLACK);
		
	}



	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("验证信息");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_login_check:
			// Values are trimmed first, so input made only of spaces fails the emptiness checks
			// below.
			String name = et_check_name.getText().toString().trim();
			String id = et_check_id.getText().toString().trim();
			String identifyid = et_check_identifyid.getText().toString().trim();
			if (!StringHelper.isText(name)) {
				Utils.Toast(getApplicationContext(), "请输入姓名");
				return;
			}
			if (!StringHelper.isText(id)) {
				Utils.Toast(getApplicationContext(), "请输入检测样本序列号");
				return;
			}
			if (!StringHelper.isText(identifyid)) {
				Utils.Toast(getApplicationContext(), "请输入身份证号后六位");
				return;
			}
			// Checks run in field order and stop at the first failure, so only one toast shows per
			// press; "12345" passes isText but fails here because its length is 5.
			if (identifyid.length() != 6) {
				Utils.Toast(getApplicationContext(), "请确保输入的身份证号为六位");
				return;
			}
			mHelper.showLoading("正在验证用户信息，请稍后...");

			// Gson uses these field names as JSON keys, so the sample serial is sent under
			// "password" and the ID suffix under "number".
			HealthGuidenceVerify user = new HealthGuidenceVerify();
			user.setServiceNo(serviceNo);
			user.setUserSeq(userSeq);
			user.setName(name);
			user.setPassword(id);
			user.setNumber(identifyid);

			Gson gson = new Gson();
			String json = gson.toJson(user, HealthGuidenceVerify.class);

			AToolHttp mToolHttp = new AToolHttp();

			BaseParam param = new BaseParam();
			param.putService("GENE_GET_USERLOGIN");
			param.putInfo(json);
			String url = "http://203.0.113.10:29203/api/mCloud?";

			// The post is asynchronous; the loading dialog shown above stays up until
			// LoginCallBack dismisses it in onSuccess or onFailure.
			mToolHttp.post(url, param, new LoginCallBack());

			break;
		default:
			break;
		}

	}

	private class LoginCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Dismissed before anything else, so the dialog closes on every response, whatever the
			// parse result.
			mHelper.dismissDialog();
			try {
				// the response carries the access token, so only its size is logged
				Log.e("XXX", "verify response length: " + URLDecoder.decode(t, "utf-8").length());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HealthGuidanceVerifyParser menuPar = new HealthGuidanceVerifyParser();

			record = (HeartGuidanceVerifyRecord) menuPar.parser(t);
			// Success needs two checks. The parser status must equal SUCCESS_CODE, or the
			// input-error toast shows. The record must also be non-null with code "1", or the
			// verification-failure toast shows.
			if (menuPar.status == BaseParser.SUCCESS_CODE) {

				if (record != null && "1".equals(record.code)) {
					Intent intent = new Intent(getApplicationContext(),
							HealthGuidanceActivity.class);
					intent.putExtra("token", record.token);
					startActivity(intent);
					// Finishing removes the form from the back stack, so leaving
					// HealthGuidanceActivity does not return here.
					finish();
				} else {
					Utils.Toast(getApplicationContext(), "身份验证失败");
				}

			} else {
				Utils.Toast(getApplicationContext(), "姓名或序列号或身份证号输入错误");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mHelper.dismissDialog();
			// Every transport failure shows the same network message, whatever errorNo or strMsg
			// hold.
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
		}
	}

	/**
	 * Request body for Gson, which reads the private fields by reflection, so renaming a field
	 * changes the JSON key the server receives.
	 */
	private class HealthGuidenceVerify {
		private String serviceNo;
		private String userSeq;
		private String name; // 姓名
		private String password; // 检测样本序列号
		private String number; // 身份证号后六位

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

	}

}
