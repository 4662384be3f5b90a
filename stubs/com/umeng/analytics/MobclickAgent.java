// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics 5.x with online parameters), which
// no registry serves in that form. onResume/onPause record nothing. getConfigParams stands in for the
// maker's online parameters, which the app reads as its expiry check ("isPassDute"): it always answers
// "0", for every key, so the check stays in force.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "0";
	}
}
