/*
 * Builds a UserInfo from the extras of the previous step, the sex radio button and four condition
 * checkboxes, then posts it. On success it chains a USER_LOGIN request before closing. Every path
 * of that login step ends in added(), so the member counts as added even when the re-login fails.
 * A failed add keeps the 102 result set in onCreate.
 */
package com.solmeza.healthe100;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.UserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.utils.Utils;

/**
 * Second step of adding a family member. Callers pass "memberName", "birthDate", "height",
 * "weight" and "phoneNo", and read the result code: 101 the member was added, 102 back.
 * The user picks the sex and the chronic conditions; saving adds the member (USERSIMPLE_SYNC,
 * action "2", as AddUsersActivity does) and logs in again for the new member list.
 */
public class PersonalUserAddInfoActivity extends BaseActivity implements OnClickListener {
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_personal_member_info);
		getActivityHelper().setActionBarTitle("添加家庭成员");
		getActivityHelper().setupActionLeftButton("返回", this);
		((TextView) findViewById(R.id.tv_member_info)).setText(getIntent().getStringExtra("memberName") + "  "
				+ getIntent().getStringExtra("birthDate") + "  " + getIntent().getStringExtra("phoneNo"));
		findViewById(R.id.bt_member_save).setOnClickListener(this);
		// Set up front so that leaving by the back button, or after a failed add, reports 102;
		// only added() replaces it.
		setResult(102);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		} else if (v.getId() == R.id.bt_member_save) {
			String birthDate = getIntent().getStringExtra("birthDate");
			info = new UserInfo(HomeActivity.getServiceNo(this));
			info.setServiceNo(HomeActivity.getServiceNo(this));
			info.setUserSeq(0);
			info.setUserName(getIntent().getStringExtra("memberName"));
			// The male button gives "0"; any other state, including neither button checked, gives
			// "1".
			info.setSex(((RadioButton) findViewById(R.id.rb_member_male)).isChecked() ? "0" : "1");
			// Age is the current year minus the first four characters of birthDate, so birthDate
			// must start with a four-digit year. For example, leading digits 1990 read in year
			// 2025 give 35, whether or not the birthday has passed. A shorter or non-numeric start
			// throws.
			info.setUserYear(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthDate.substring(0, 4)));
			info.setBirthDate(birthDate);
			info.setHeight(getIntent().getStringExtra("height"));
			info.setWeight(getIntent().getStringExtra("weight"));
			info.setMobiePhone(getIntent().getStringExtra("phoneNo"));
			info.SetHaveBloodSugar(checked(R.id.cb_member_sugar));
			info.SetHaveBloodPress(checked(R.id.cb_member_press));
			info.SetHaveHeart(checked(R.id.cb_member_heart));
			info.SetHaveCore(checked(R.id.cb_member_core));
			info.SetAction("2");
			info.SetStatus("1");
			info.SetMemo(null);
			BaseParam param = new BaseParam();
			param.putService("USERSIMPLE_SYNC");
			param.putInfo(new Gson().toJson(info, UserInfo.class));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					BaseParser parser = new BaseParser() {
					};
					parser.parser(response);
					if (parser.status == BaseParser.SUCCESS_CODE) {
						login();
					} else {
						String error = "";
						try {
							// The server's error text is URL-decoded before the suffix check. If
							// decoding fails, error stays empty and the generic network text is
							// shown.
							error = URLDecoder.decode(parser.error, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only an error ending with the member-quota text gets its own message;
						// every other failed status shows the network text.
						Utils.Toast(getApplicationContext(), error.endsWith("可创建家庭成员数量为0") ? "不能再添加家庭成员了" : "请求服务器失败，请检查网络设置");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Utils.Toast(getApplicationContext(), "请求服务器失败，请检查网络设置");
				}
			});
		}
	}

	/**
	 * Maps a checkbox to the "1" or "0" flag string that UserInfo takes for each condition.
	 */
	private String checked(int id) {
		return ((CheckBox) findViewById(id)).isChecked() ? "1" : "0";
	}

	/** Logs in again with the login the app keeps, so that the login packet holds the new member. */
	private void login() {
		// The cached RegistNewModel is the login request stored earlier. Without one, the re-login
		// is skipped and the add is still reported as done.
		RegistNewModel registNewModel = JSON.parseObject(
				JSONCacheFile.readCache(this, RegistNewModel.class.getSimpleName()), RegistNewModel.class);
		if (registNewModel == null) {
			added();
			return;
		}
		BaseParam param = new BaseParam();
		param.putService("USER_LOGIN");
		param.putInfo(new Gson().toJson(registNewModel, RegistNewModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String loginStr) {
				super.onSuccess(loginStr);
				LoginPacket loginPacket = JSON.parseObject(loginStr, LoginPacket.class);
				// The new packet replaces the application's login packet only when its error code
				// equals the success code as a string; otherwise the old packet stays.
				if (String.valueOf(BaseParser.SUCCESS_CODE).equals(loginPacket.getErrorCode())) {
					HEApplication.getInstance().setLoginPacket(loginPacket);
				}
				added();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				added();
			}
		});
	}

	/**
	 * Shared end of every path after a successful add: toast, result 101, close.
	 */
	private void added() {
		Utils.Toast(this, "提交成功");
		setResult(101);
		finish();
	}
}
