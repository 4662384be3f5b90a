// Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update SDK), which no registry serves. There is
// no update server: update() answers, on the main thread, status 1 ("no update") to the listener set
// at that time. The answer is posted because the app sets its listener right after update().
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static volatile boolean updateOnlyWifi = true;
	private static volatile UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	/**
	 * Never read: update() answers on any network; Umeng's agent, when set, checks only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null) {
					l.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
