/*
 * Runs the first registration screen, which collects phone, password, name, birthday, height and
 * weight. A tap on the next button validates every field locally, then posts an asynchronous
 * phone-number check with a loading dialog shown. PhoneCallBack handles the reply. If the server
 * reports the number as free, the captured values are packed into a RegisterMod and the second
 * registration screen is started for a result. When that screen returns result code 100, this
 * screen sets result 135 and closes.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.RegisterMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edtPhone, edtPwd, edtConfirmPwd, edtUsername,
			edtBirthday, edtHeight, edtWeight;
	private TextView tvNext;

	/**
	 * Filled by verifyInput and read later by PhoneCallBack, so the second screen gets the values
	 * as they were when next was tapped, even if the fields were edited while the check ran.
	 */
	private String phoneNumber, pwd, confirmPwd, username, birthday, height,
			weight;

	/**
	 * Created before any click can happen; onClick shows the loading dialog and both callback
	 * paths dismiss it.
	 */
	private ProgressDialogHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_register);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("注册");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	private void setupView() {
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtConfirmPwd = (EditText) findViewById(R.id.edtConfirmPwd);
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtBirthday = (EditText) findViewById(R.id.edtBirthday);
		// The birthday field opens a date selector on click instead of relying on typed text.
		edtBirthday.setOnClickListener(this);
		edtHeight = (EditText) findViewById(R.id.edtHeight);// cm
		edtWeight = (EditText) findViewById(R.id.edtWeight);// 公斤
		tvNext = (TextView) findViewById(R.id.tvNext);
		tvNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The action bar helper registered this activity as the left button's listener, so the
		// back button arrives here.
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.edtBirthday:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this,
					edtBirthday).show();
			break;
		case R.id.tvNext:
			if (verifyInput()) {
				helper.showLoading("正在校验手机号码，请稍后...");
				// The body is PhoneModel serialized by Gson, whose field names become the JSON
				// keys, with isMember fixed at "0". BaseParam carries it together with the service
				// name.
				PhoneModel mod = new PhoneModel();
				mod.setPhoneNo(phoneNumber);
				mod.setIsMember("0");
				Gson gson = new Gson();
				String str = gson.toJson(mod, PhoneModel.class);
				BaseParam params = new BaseParam();
				params.putService("USER_CHECK_PHONENO");
				params.putInfo(str);
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", params,
						new PhoneCallBack());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCoce, int resultCode, Intent data) {
		super.onActivityResult(requestCoce, resultCode, data);
		// Only the result code is checked, never the request code. Any result other than 100
		// leaves this screen open.
		switch (resultCode) {
		case 100:
			this.setResult(135);
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing exactly one toast. Empty
	 * checks come before the format, match and range checks. Height must be 50 to 250 inclusive
	 * and weight 20 to 200, so "175" and "70" pass while "45" fails. Returns true only when every
	 * check passes.
	 */
	private boolean verifyInput() {
		boolean isVerify = false;
		phoneNumber = edtPhone.getText().toString().trim();
		if (!StringHelper.isText(phoneNumber)) {
			Utils.Toast(this, "请输入手机号码");
		} else {
			pwd = edtPwd.getText().toString().trim();
			if (!StringHelper.isText(pwd)) {
				Utils.Toast(this, "请输入密码");
			} else {
				confirmPwd = edtConfirmPwd.getText().toString().trim();
				if (!StringHelper.isText(confirmPwd)) {
					Utils.Toast(this, "请输入确认密码");
				} else {
					username = edtUsername.getText().toString().trim();
					if (!StringHelper.isText(username)) {
						Utils.Toast(this, "请输入姓名");
					} else {
						birthday = edtBirthday.getText().toString().trim();
						if (!StringHelper.isText(birthday)) {
							Utils.Toast(this, "请选择出生日期");
						} else {
							height = edtHeight.getText().toString().trim();
							if (!StringHelper.isText(height)) {
								Utils.Toast(this, "请输入身高");
							} else {
								weight = edtWeight.getText().toString().trim();
								if (!StringHelper.isText(weight)) {
									Utils.Toast(this, "请输入体重");
								} else {
									if (!isMobile(phoneNumber)) {
										Utils.Toast(this, "手机号码格式不正确");
									} else {
										if (!pwd.equals(confirmPwd)) {
											Utils.Toast(this, "密码和确认密码不相同");
										} else {
											if (Double.parseDouble(height) < 50
													|| Double
															.parseDouble(height) > 250) {
												Utils.Toast(this,
														"输入的身高范围必须在50到250之间");
											} else {
												if (Double.parseDouble(weight) < 20
														|| Double
																.parseDouble(weight) > 200) {
													Utils.Toast(this,
															"输入的体重范围必须在20到200之间");
												} else {
													isVerify = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isVerify;
	}

	/**
	 * 判断是否为正确的手机号码
	 */
	private boolean isMobile(String mobiles) {
		// Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9. "13800000000"
		// passes, "12345678901" fails on its second digit, and a 10-digit number fails on length.
		Pattern pattern = Pattern
				.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	/**
	 * Runs when the phone-check request finishes and dismisses the loading dialog on both paths.
	 */
	private class PhoneCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String msg) {
			super.onSuccess(msg);
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(msg);
			LogUtils.e(msg);
			// Both the status and the result must match. A successful call whose result is
			// anything other than "0" is treated as a number already registered.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				if ("0".equals(parser.result)) {// 校验手机号码可以注册
					RegisterMod mod = new RegisterMod();
					mod.setPhoneNo(phoneNumber);
					mod.setPassword(pwd);
					mod.setMemberName(username);
					mod.setBirthDate(birthday);
					mod.setHeight(height);
					mod.setWeight(weight);
					Intent intent = new Intent(RegisterActivity.this,
							RegisterActivity2.class);
					intent.putExtra("mod", mod);
					// Request code 0 is not used by onActivityResult, which looks only at the
					// result code.
					startActivityForResult(intent, 0);
				} else {
					Utils.Toast(RegisterActivity.this.getApplicationContext(),
							"该手机号已经注册过，请使用其他手机号");
				}
			} else {
				Utils.Toast(RegisterActivity.this.getApplicationContext(),
						"校验手机号码失败");
			}
		};

		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			helper.dismissDialog();
			super.onFailure(t, strMsg, errorMsg);
			// Network availability decides which failure toast is shown, separating offline errors
			// from server errors.
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(RegisterActivity.this.getApplicationContext(),
						"网络不给力，请检查");
			} else {
				Utils.Toast(RegisterActivity.this.getApplicationContext(),
						"请求服务器失败");
			}
		};
	}

	private class PhoneModel {
		private String isMember, phoneNo;

		public String getIsMember() {
			return isMember;
		}

		public void setIsMember(String isMember) {
			this.isMember = isMember;
		}

		public String getPhoneNo() {
			return phoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			this.phoneNo = phoneNo;
		}
	}
}
