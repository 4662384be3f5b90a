/*
 * Base for the app's activities: each subclass is the click listener for its own views, and before
 * any subclass setup runs, the logged-in user is reloaded from the "config" preferences if the
 * application singleton holds none.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

public abstract class X100BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The singleton can be empty, for example after the process restarts, so the stored login
		// packet and user info JSON are parsed back into it.
		if (HEApplication.getInstance().getLoginRegistUserInfo() == null) {
			Gson gson = new Gson();
			HEApplication.getInstance().setLoginPacket(
					gson.fromJson(getSharedPreferences("config", MODE_PRIVATE).getString("loginpacket", ""),
							LoginPacket.class));

			RegistUserInfo user = gson.fromJson(
					getSharedPreferences("config", MODE_PRIVATE).getString("registeruserinfo", ""), RegistUserInfo.class);
			HEApplication.getInstance().setLoginRegistUserInfo(user);
			// setServiceNo runs only when stored user info was found.
			if (user != null) {
				HomeActivity.setServiceNo(getApplicationContext(), user.userServiceNo);
			}
		}
	}
}
