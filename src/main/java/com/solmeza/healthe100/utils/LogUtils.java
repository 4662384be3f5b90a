package com.solmeza.healthe100.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class LogUtils {
	private static final String TAG = "HealthE100";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
