/*
 * The listener is registered before update starts the check. The login screen opens only from its
 * callback, so the welcome layout stays up until the update agent answers. finish then removes the
 * launcher from the back stack.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;

import com.branemex.health.e100.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * The launcher: shows the welcome screen while it asks whether a newer version exists, then opens
 * the login screen, telling it in "hasUpdate" whether one does (it then does not log in by itself).
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_welcome);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Every status reaches this branch; any status other than 0 still opens login,
				// only with hasUpdate false.
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				intent.putExtra("hasUpdate", updateStatus == 0);// 0: a newer version exists
				startActivity(intent);
				finish();
			}
		});
		UmengUpdateAgent.update(this);
	}
}
