/*
 * Checks the three fields locally, then posts the old and new passwords with the account's service
 * number. On success it updates any stored copy of the password before closing. newPwd is kept in
 * a field because the reply handler needs it. The button is disabled while a request is out and
 * re-enabled by both callbacks, so repeated taps cannot send duplicate requests.
 */
package com.solmeza.healthe100;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 修改密码: change the password of the account (USER_UPDATE_PASSWORD {serviceNo, oldPwd, newPwd}).
 * On success a password the login remembered is replaced too.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_old_pwd, et_new_pwd, et_new_pwd_again;
	private Button bt_update_pwd;
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_password);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
		bt_update_pwd = (Button) findViewById(R.id.bt_update_pwd);
		bt_update_pwd.setOnClickListener(this);
		getActivityHelper().setActionBarTitle("修改密码");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_update_pwd:
			// Both passwords are trimmed, so leading and trailing spaces never reach the server.
			String oldPwd = et_old_pwd.getText().toString().trim();
			newPwd = et_new_pwd.getText().toString().trim();
			if (oldPwd.equals("")) {
				Utils.Toast(this, "原密码不能为空");
				return;
			}
			// Length is counted after trimming: "12345" fails, "123456" passes.
			if (newPwd.length() < 6) {
				Utils.Toast(this, "新密码不能少于6位");
				return;
			}
			// The confirmation is trimmed the same way before the exact, case-sensitive compare.
			if (!newPwd.equals(et_new_pwd_again.getText().toString().trim())) {
				Utils.Toast(this, "两次输入的新密码不一致");
				return;
			}
			bt_update_pwd.setEnabled(false);
			PasswordModel model = new PasswordModel();
			model.serviceNo = HomeActivity.getServiceNo(this);
			model.oldPwd = oldPwd;
			model.newPwd = newPwd;
			BaseParam param = new BaseParam();
			param.putService("USER_UPDATE_PASSWORD");
			param.putInfo(new Gson().toJson(model, PasswordModel.class));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			break;
		default:
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			bt_update_pwd.setEnabled(true);
			BaseParser parser = new BaseParser() {};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// a remembered password is kept only when the login remembered one
				if (StringHelper.isText(HomeActivity.getLoginPwd(getApplicationContext()))) {
					HomeActivity.setLoginPwd(getApplicationContext(), newPwd);
				}
				// A second copy lives in the "config" preferences under "pwd" and is replaced only
				// when "isRemember" is true. commit writes it synchronously before the screen
				// closes.
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				if (sp.getBoolean("isRemember", false)) {
					sp.edit().putString("pwd", newPwd).commit();
				}
				Utils.Toast(UpdatePasswordActivity.this, "密码修改成功");
				finish();
			} else if (parser.error != null && parser.error.contains("pwd is error")) {
				Utils.Toast(UpdatePasswordActivity.this, "原密码错误");
			} else {
				Utils.Toast(UpdatePasswordActivity.this, "密码修改失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			bt_update_pwd.setEnabled(true);
			Utils.Toast(UpdatePasswordActivity.this, "网络异常，请检查网络");
		}
	}

	/**
	 * Gson writes these field names as the request's JSON keys.
	 */
	private class PasswordModel {
		public String serviceNo;
		public String oldPwd;
		public String newPwd;
	}
}
