/*
 * Bound to the main Looper whichever thread builds it, so messages are always handled on the UI
 * thread. It holds a strong reference to its activity.
 */
package com.solmeza.healthe100;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main thread that hands each message to its activity's onHandleMessage, so any
 * thread can ask a BaseActivity to change its UI.
 */
public class UiHnadler extends Handler {

	private final BaseActivity mActivity;

	public UiHnadler(BaseActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.onHandleMessage(msg);
	}
}
