/*
 * Plays up to four value sounds in sequence on a background thread each time the service is
 * started. Each sound comes from a sound id and value extra pair, numbered 0 to 3, in the start
 * intent, and each pair goes to HEApplication.playValueSound. Only one playback thread runs at a
 * time: a start that arrives while the last thread is still alive is only logged, and its intent
 * is dropped. Binding is not supported.
 */
package com.solmeza.healthe100.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solmeza.healthe100.HEApplication;

public class SoundsPlayService extends Service {
	private static final String TAG = "SoundsPlayService";

	/**
	 * Most recent playback thread; the next start checks it to decide whether a new thread may
	 * begin.
	 */
	private Thread lastThread;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "ServiceonCreate");
	}
	
	public int onStartCommand(final Intent intent, int flags, int startId) {

		if (lastThread != null && lastThread.isAlive()) {
			Log.e(TAG, "终止播放...");
		} else {
			// The lock covers creating and starting the thread; the isAlive check above runs
			// outside it.
			synchronized (SoundsPlayService.this) {
				lastThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// A null intent, which the system can deliver when it restarts the
						// service, ends the thread without playing anything.
						if (intent == null) {
							return;
						}
						String addSoundId0 = intent.getStringExtra("addSoundId0");
						String soundValue0 = intent.getStringExtra("soundValue0");
						Log.e(TAG, "addSoundId0:" + addSoundId0);
						Log.e(TAG, "soundValue0:" + soundValue0);

						// Pairs are played one after another in the order 0, 1, 2, 3 on this
						// thread; a missing extra is passed on as null.
						HEApplication.getInstance().playValueSound(
								addSoundId0, soundValue0);
						
						String addSoundId1 = intent.getStringExtra("addSoundId1");
						String soundValue1 = intent.getStringExtra("soundValue1");
						Log.e(TAG, "addSoundId1:" + addSoundId1);
						Log.e(TAG, "soundValue1:" + soundValue1);
						
						HEApplication.getInstance().playValueSound(
								addSoundId1, soundValue1);
						
						String addSoundId2 = intent.getStringExtra("addSoundId2");
						String soundValue2 = intent.getStringExtra("soundValue2");
						Log.e(TAG, "addSoundId2:" + addSoundId2);
						Log.e(TAG, "soundValue2:" + soundValue2);
						
						HEApplication.getInstance().playValueSound( 
								addSoundId2, soundValue2);
						
						
						String addSoundId3 = intent.getStringExtra("addSoundId3");
						String soundValue3 = intent.getStringExtra("soundValue3");
						Log.e(TAG, "addSoundId3:" + addSoundId3);
						Log.e(TAG, "soundValue3:" + soundValue3);
						
						HEApplication.getInstance().playValueSound(
								addSoundId3, soundValue3);

					}
				});
				lastThread.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "ServiconDestroy");
	}

}
