/*
 * Runs a heart ECG measurement screen. On creation it keeps the screen on, wires the views and two
 * frame animations, registers a receiver for the "fall off" broadcast, and starts a 9000 ms
 * countdown. A tick under 2000 ms starts the measurement. When the progress circle's animation
 * finishes, stop broadcasts "send ecg" and closes. The left action-bar button ends the measurement
 * early by writing 0x11 then 0x00 to the Bluetooth device. Home or Back does the same writes and
 * also opens the fail menu, which is also where a "fall off" broadcast leads. The receiver
 * registered in setupView is unregistered in onDestroy, so setupView must run once per instance.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.view.CircleProgress;
import com.solmeza.healthe100.view.CircleProgress.OnAnimationFinishListener;

public class HeartEcgMeasureActivity extends BaseActivity implements
		OnClickListener {
	
	private ImageView iv_heart, iv_heartbeat;
	private TextView textMeasure;

	private CircleProgress mCircleProgressBar4;

	/**
	 * Taken from the iv_heart background in setupView, so it must be set before startMeasure,
	 * stop, stop2, the fall-off handler or the key handler touch it.
	 */
	private AnimationDrawable heartAnimation;

	private AnimationDrawable heartbeatAnimation;

	/**
	 * Kept in a field so the running countdown can be cancelled, both before a new one replaces it
	 * and when the activity is destroyed.
	 */
	private MyCountTimer myCountTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 防止锁屏
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.root_heart_measure);
		setupRootLayout();

		
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setupView() {
	
		mCircleProgressBar4 = (CircleProgress) findViewById(R.id.roundBar4);
		textMeasure = (TextView) findViewById(R.id.textViewMeasure);
		
		iv_heart    = (ImageView)findViewById(R.id.iv_heart);
		iv_heartbeat = (ImageView)findViewById(R.id.iv_heartbeat);

		// The circle's animation end is what completes a normal measurement: stop then sends the
		// "send ecg" broadcast and closes.
		mCircleProgressBar4
				.setOnAnimationFinishListener(new OnAnimationFinishListener() {
					@Override
					public void finish() {
						stop();
					}
				});
		
		iv_heart.setBackgroundResource(R.anim.heart2);
		heartAnimation = (AnimationDrawable)iv_heart.getBackground();
		
		iv_heartbeat.setBackgroundResource(R.anim.heart);
		heartbeatAnimation = (AnimationDrawable)iv_heartbeat.getBackground();

		// Connectivity changes are delivered too, but onReceive acts only on "fall off". On API 33
		// and later the receiver is registered as not exported, so other apps' broadcasts don't
		// reach it.
		IntentFilter fallFilter = new IntentFilter();
		fallFilter.addAction("fall off");
		fallFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		fallOffReceiver = new BroadcastReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(fallOffReceiver, fallFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(fallOffReceiver, fallFilter);
		}
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		// Counts down 9000 ms, ticking about once per 1000 ms.
		myCountTimer = new MyCountTimer(9000, 1000);
		myCountTimer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(myCountTimer != null){
			myCountTimer.cancel();
		}
		
		// Pairs with the registration in setupView.
		unregisterReceiver(fallOffReceiver);
	}

	// -----------------------------------------------------------------
	// 心电测量
	class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks with 2000 ms or more left change nothing on screen. A tick under 2000 ms, near
			// the end of the 9000 ms run, starts the measurement.
			if (millisUntilFinished < 2000) {
				startMeasure();
			} else {
				int secondsLeft = (int) (millisUntilFinished / 1000);
				String str = String.valueOf(secondsLeft);
			}
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("心电");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	public void startMeasure() {
		
		textMeasure.setText("测量中，请稍等...");
		// A failure inside startCartoom is caught and printed, so the two heart animations still
		// start.
		try {
			mCircleProgressBar4.startCartoom(30);
		} catch (Exception e) {
			e.printStackTrace();
		}
		heartAnimation.start();
		heartbeatAnimation.start();
	}

	public void stop() {
		textMeasure.setText("测量结束");
		mCircleProgressBar4.stopCartoom();
		heartAnimation.stop();
		heartbeatAnimation.stop();
		// Reached only through the circle's animation end, this is the one exit that requests the
		// ECG result instead of sending device writes.
		Intent it = new Intent("send ecg");
		sendBroadcast(it);
		finish();
	}
	/**
	 * 测量中主动结束测量
	 */
	public void stop2() {
		textMeasure.setText("测量结束");
		mCircleProgressBar4.stopCartoom();
		heartAnimation.stop();
		heartbeatAnimation.stop();
		// Sends 0x11 then 0x00 before closing, the same pair the Home/Back path sends.
		HEBluetoothManager.WriteToBluetoothDevice(0x11);
		HEBluetoothManager.WriteToBluetoothDevice(0x00);
		finish();
	}

	// 脱落事件
	private void B100FallOff() {
		// Opens the fail menu with CLEAR_TOP before stopping the animations and closing. No device
		// writes are sent on this path.
		Intent mInt = new Intent();
		mInt.setClass(HeartEcgMeasureActivity.this, HeartEcgFailMenuActivity.class);
		mInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mInt);
		mCircleProgressBar4.stopCartoom();
		heartAnimation.stop();
		heartbeatAnimation.stop();
		finish();
	}

	BroadcastReceiver fallOffReceiver;

	class BroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "fall off" action triggers anything; connectivity broadcasts are ignored.
			if (intent.getAction().equals("fall off")) {
				B100FallOff();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			stop2();
			break;
		}

	}
	

	/***
	 ** 按键事件
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Home and Back share one path: stop the animations, open the fail menu, write 0x11 then
		// 0x00, and finish. The event is still passed to the superclass afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			mCircleProgressBar4.stopCartoom();
			heartAnimation.stop();
			heartbeatAnimation.stop();
			Intent mInt = new Intent();
			mInt.setClass(HeartEcgMeasureActivity.this, HeartEcgFailMenuActivity.class);
			mInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mInt);
			HEBluetoothManager.WriteToBluetoothDevice(0x11);
			HEBluetoothManager.WriteToBluetoothDevice(0x00);
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
