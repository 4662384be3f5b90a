/*
 * Common base for the app's screens. It registers each activity with the application on create and
 * removes it on destroy, reports pause and resume to the analytics agent, and keeps a per-activity
 * string cache that onDestroy clears. onCreate also rebuilds the logged-in user from the "config"
 * preferences when the in-memory login state is gone, except on the welcome, login, registration,
 * measurement and member screens. The UI message helpers go through a UiHnadler and create one on
 * demand when none is held.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solmeza.healthe100.measuremet.Measurement2Activity;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.ActivityHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

	/**
	 * Created during field initialization, before onCreate runs, with this activity as its owner.
	 */
	final ActivityHelper mActivityHelper = ActivityHelper
			.createInstance(BaseActivity.this);

	private UiHnadler mUiHnadler;

	private boolean isDestroyUiHandler = true;

	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private HashMap<String, String> caches = new HashMap<String, String>();

	protected String getCacheValue(String key) {

		return caches.get(key);

	}

	/**
	 * Null keys are ignored, but null values are stored, so getCacheValue returns null both for a
	 * missing key and for a stored null.
	 */
	protected void putCache(String key, String value) {
		if (key != null) {
			caches.put(key, value);
		}
	}

	protected void removeCache(String key) {
		if (key != null) {
			caches.remove(key);
		}
	}

	private void clearCache() {
		caches.clear();
	}

	protected void onHandleMessage(Message msg) {
	}

	public boolean isDestroyUiHandler() {
		return isDestroyUiHandler;
	}

	public void setDestroyUiHandler(boolean isDestroyUiHandler) {
		this.isDestroyUiHandler = isDestroyUiHandler;
	}

	/**
	 * Drops the handler reference only when isDestroyUiHandler is true, which is the default.
	 */
	private void onDestroyUiHandler() {
		if (isDestroyUiHandler) {
			if (mUiHnadler != null) {
				mUiHnadler = null;
			}
		}
	}

	/**
	 * 获取UiHandler
	 * 
	 * @return
	 */
	public final UiHnadler getUiHandler() {
		return mUiHnadler;
	}

	/**
	 * 通知UI改变
	 * 
	 * @param msg
	 */
	public final void sendUiMessage(Message msg) {
		// When no handler is held, a new one is made for this call and not stored, so each such
		// call uses a fresh handler.
		UiHnadler h = getUiHandler();
		if (h == null) {
			h = new UiHnadler(BaseActivity.this);
		}
		h.sendMessage(msg);
	}

	/**
	 * 通知UI改变
	 * 
	 * @param what
	 * @param delayMillis
	 */

	public final void sendEmptyMessageDelayed(int what, long delayMillis) {
		UiHnadler h = getUiHandler();
		if (h == null) {
			h = new UiHnadler(BaseActivity.this);
		}
		h.sendEmptyMessageDelayed(what, delayMillis);
	}

	public final void sendUiMessage(int what) {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(BaseActivity.this);
		}
		h.sendEmptyMessage(what);
	}

	/**
	 * 获取Message
	 * 
	 * @param what
	 */
	public final Message obtainMessage(int what) {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(BaseActivity.this);
		}
		return h.obtainMessage(what);
	}

	protected EditText et_choose_range, et_choose_state;

	protected String[] aryRange = { "全部", "近一周", "近一月" };

	protected String[] aryState = { "全部", "异常", "正常" };

	protected int rangePosition;

	protected int statePosition;

	public final Message obtainMessage() {
		UiHnadler h = mUiHnadler;
		if (h == null) {
			h = new UiHnadler(BaseActivity.this);
		}
		return h.obtainMessage();
	}

	@Override
	protected void onDestroy() {
		// The activity is unregistered before super.onDestroy. The cache and handler cleanup after
		// it is wrapped, so a failure there only prints a stack trace.
		HEApplication.getInstance().removeActivity(this);
		super.onDestroy();

		try {
			clearCache();
			onDestroyUiHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HEApplication.getInstance().addActivity(this);

		// restore the logged-in user from preferences when the app state was lost
		// (not while a login has a packet but no member yet, nor before any member was saved)
		if(HEApplication.getInstance().getLoginRegistUserInfo() == null
				&& HEApplication.getInstance().getLoginPacket() == null
				&& getSharedPreferences("config", Context.MODE_PRIVATE).contains("registeruserinfo")){
			// These screens never trigger the restore, even when the stored user info exists.
			if(!(this instanceof WelcomeActivity)
					&& !(this instanceof LoginActivity)
					&& !(this instanceof Measurement2Activity)
					&& !(this instanceof RegisterActivity)
					&& !(this instanceof RegisterActivity2)
					&& !(this instanceof UsersActivity)
					&& !(this instanceof PersonalUserMemberActivity)){
				// Both the login packet and the user info are parsed from JSON strings in the same
				// preferences file. The restored service number is then pushed to HomeActivity so
				// later getServiceNo calls see this user.
				Gson gson = new Gson();
				HEApplication.getInstance().setLoginPacket(gson.fromJson(getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginpacket", ""), LoginPacket.class));
				RegistUserInfo registUserInfo = gson.fromJson(getSharedPreferences("config",Context.MODE_PRIVATE).getString("registeruserinfo", ""),RegistUserInfo.class);
				HEApplication.getInstance().setLoginRegistUserInfo(registUserInfo);
				HomeActivity.setServiceNo(getApplicationContext(), registUserInfo.userServiceNo);
			}
		}
	}

	/**
	 * 设置列表头部的范围与状态控件
	 * 
	 * @param et_choose_range
	 * @param et_choose_state
	 */
	public void setEdit(EditText et_choose_range, EditText et_choose_state) {
		this.et_choose_range = et_choose_range;
		this.et_choose_state = et_choose_state;
	}
}
