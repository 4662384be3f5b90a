/*
 * Shows another member's profile and offers one action on it. onCreate reads userId and
 * privacyType from the intent and labels the action button by privacyType. It then posts a
 * USER_FRIEND_INFO request; the answer fills the name line and the sex, age and phone line, and is
 * kept in personInfoMod. A tap on the action button opens HealthContactChatActivity with the
 * logged-in user and this person, or, for privacyType "4", posts USER_FRIEND_CHOOSE and reports
 * the answer in a toast. personInfoMod stays null until the profile request succeeds, so a chat
 * opened before then has an empty title.
 */
package com.solmeza.healthe100;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.mod.BindDoctorSearchMod;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.PersonInfoParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.Utils;

/**
 * Another person's 个人中心 (family member, friend or stranger). Callers pass "userId", "userType",
 * "privacyType" ("1" family, "2" friend, "4" stranger), "user", "flag", "remoteFlag", "serviceNo" and "uesrSeq".
 * Shows the person's name, sex, age and phone (USER_FRIEND_INFO by userId); a stranger can be asked
 * to be a friend (USER_FRIEND_CHOOSE type "1"), family and friends open the chat (说点什么).
 */
public class X100OtherPersInfoActivity extends X100BaseActivity {
	/**
	 * Id of the person shown: the userId of the profile request, the contactId of the chat and the
	 * toId of the friend request.
	 */
	private String userId;
	/**
	 * "4" selects the friend-request behaviour of the action button; any other value, null
	 * included, selects the chat.
	 */
	private String privacyType;
	/**
	 * Set only when USER_FRIEND_INFO answers with the success status; read for the chat title.
	 */
	private PersonInfoMod personInfoMod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_otherper_info2);
		((TextView) findViewById(R.id.actionbar_compat_text)).setText("个人中心");
		findViewById(R.id.actionbar_left_btn).setOnClickListener(this);
		userId = getIntent().getStringExtra("userId");
		privacyType = getIntent().getStringExtra("privacyType");
		TextView action = (TextView) findViewById(R.id.bt_other_action);
		// The label here and the branch in onClick test privacyType the same way, so the button
		// always does what its text says.
		action.setText("4".equals(privacyType) ? "加为好友" : "说点什么");
		action.setOnClickListener(this);
		BindDoctorSearchMod search = new BindDoctorSearchMod();
		search.setUserId(userId);
		// The request carries the app's own GlobalConstant.USER_TYPE, not the userType extra of
		// the intent.
		search.setUserType(GlobalConstant.USER_TYPE);
		BaseParam param = new BaseParam();
		param.putService("USER_FRIEND_INFO");
		param.putInfo(new Gson().toJson(search, BindDoctorSearchMod.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				PersonInfoParser parser = new PersonInfoParser() {
				};
				PersonInfoMod mod = (PersonInfoMod) parser.parser(response);
				// status is read after parser() has run on the response; any status but
				// SUCCESS_CODE leaves the texts and personInfoMod as they were.
				if (parser.status != BaseParser.SUCCESS_CODE) {
					Utils.Toast(getApplicationContext(), "当前没有相关数据...");
					return;
				}
				// A sex equal to GlobalConstant.BEAUTY shows 女 and any other value 男, so a
				// 30-year-old woman's line reads 女, then 30岁, then the phone.
				personInfoMod = mod;
				((TextView) findViewById(R.id.tv_other_name)).setText(mod.getRealName());
				((TextView) findViewById(R.id.tv_other_info)).setText((GlobalConstant.BEAUTY.equals(mod.getSex()) ? "女" : "男") + "  "
						+ mod.getYear() + "岁  " + mod.getPhone());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left_btn) {
			finish();
		} else if (v.getId() == R.id.bt_other_action) {
			// Id of the logged-in user, used as the chat's userId and as the sender of the friend
			// request.
			String me = HEApplication.getInstance().getLoginRegistUserInfo().getId();
			if (!"4".equals(privacyType)) {
				Intent intent = new Intent(this, HealthContactChatActivity.class);
				intent.putExtra("userId", me);
				intent.putExtra("contactId", userId);
				intent.putExtra("title", personInfoMod == null ? "" : personInfoMod.getRealName());
				intent.putExtra("type", 1);
				intent.putExtra("isGroup", false);
				startActivity(intent);
				return;
			}
			// Friend request body: from this user to the shown person, with type "1".
			JSONObject info = new JSONObject();
			try {
				info.put("userId", me);
				info.put("toId", userId);
				info.put("type", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseParam param = new BaseParam();
			param.putService("USER_FRIEND_CHOOSE");
			param.putInfo(info.toString());
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					BaseParser parser = new BaseParser() {
					};
					parser.parser(response);
					if (parser.status == BaseParser.SUCCESS_CODE) {
						Utils.Toast(getApplicationContext(), "好友申请已发送");
					} else if (parser.error != null && parser.error.endsWith("toId Is Friend!")) {
						Utils.Toast(getApplicationContext(), "已经是好友了");
					} else {
						Utils.Toast(getApplicationContext(), "好友申请发送失败");
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Utils.Toast(getApplicationContext(), "请求服务器失败");
				}
			});
		}
	}
}
