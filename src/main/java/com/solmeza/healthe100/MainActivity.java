/*
 * Hosts the main screen: it takes the registered user from the launching intent and stores that
 * user's sequence number in the "userInfo" preferences. It then checks a remote config flag that
 * can block use, and lets other code push feature fragments into the container view. Static
 * getters and setters share that one preferences file for the service number, user name and user
 * sequence, and any Context can call them. Each fragment push goes onto the back stack, and the
 * back key only offers to quit once that stack is empty. Analytics sessions are reported in
 * onResume and onPause.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.fragment.FmBloodOxygenFragment;
import com.solmeza.healthe100.fragment.FmBloodPressFragment;
import com.solmeza.healthe100.fragment.FmBloodSugarFragment;
import com.solmeza.healthe100.fragment.FmCharDataFragment;
import com.solmeza.healthe100.fragment.FmMainFragment;
import com.solmeza.healthe100.fragment.FmReportFragment;
import com.solmeza.healthe100.fragment.FmSettingFragment;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.umeng.analytics.MobclickAgent;

import net.zhulin.android.atools.AToolBitmap;

public class MainActivity extends FragmentActivity {
	private final String TAG = "MAINACTIVITY";
	/**
	 * Reassigned from the passed Context on every static call, so it carries nothing from one call
	 * to the next.
	 */
	private static SharedPreferences sharedPreferences;

	private FragmentManager fragmentManager;

	/**
	 * Set from the "data" extra in onCreate; the launching intent must carry it, because its
	 * userSeq is read right away.
	 */
	public RegistUserInfo userInfo;
	public AToolBitmap mAToolBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		userInfo = (RegistUserInfo) getIntent().getSerializableExtra("data");
		// Storing userSeq here lets other code read it through getUserSeq without holding a
		// reference to this activity.
		setUserSeq(getApplicationContext(), userInfo.userSeq);
		fragmentManager = getSupportFragmentManager();
		fragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						fragmentManager.getBackStackEntryCount();
					}
				});
		mAToolBitmap = AToolBitmap.create(this);
		verifyUser();
		process();
	}

	public static void setServiceNo(Context context, String serviceNo) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// commit() writes the change to storage synchronously before returning, so a get call made
		// right afterwards sees the new value.
		sharedPreferences.edit().putString("serviceNo", serviceNo)
				.commit();
	}

	public static String getServiceNo(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Returns an empty string when no service number has been stored yet.
		return sharedPreferences.getString("serviceNo", "");
	}

	public static void setUserSeq(Context context, int userSeq) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("userSeq", userSeq).commit();
	}

	public static void setUserName(Context context, String username) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("username", username)
				.commit();
	}

	public static String getUserName(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("username", "");
	}

	public static int getUserSeq(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Returns 0 when setUserSeq has never stored a value.
		return sharedPreferences.getInt("userSeq", 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back asks to quit only at the root screen, with no pushed fragments; in every other case
		// the key goes to the default handling.
		if (fragmentManager.getBackStackEntryCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("您确定要退出程序吗?");
			// Confirm is placed in the negative button slot and cancel in the neutral slot; only
			// the confirm path calls finish().
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();

				}
			});
			builder.setNeutralButton("取消", null);
			builder.show();
			// Returning true consumes the key, so the default back handling does not also close
			// the activity.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void process() {

	}

	public void addFragmentOfLoginToMain() {
		FmMainFragment fmMainFragment = new FmMainFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		// Unlike the other pushes, this one replaces whatever is in the container instead of
		// stacking on top of it; it still goes onto the back stack, so Back restores the previous
		// content.
		fragmentTransaction.replace(R.id.container, fmMainFragment).commit();
	}

	public void addFragmentOfSetting() {
		FmSettingFragment fmSettingFragment = new FmSettingFragment();
		// The settings fragment receives the full user record taken from the intent in onCreate.
		fmSettingFragment.setUserName(userInfo);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		// add stacks the new fragment over the current one and leaves the old one attached
		// underneath; every push uses the same TAG name for its back stack entry.
		fragmentTransaction.add(R.id.container, fmSettingFragment).commit();
	}

	public void addFragmentOfBlooder() {
		FmBloodSugarFragment fmBloodgerFragment = new FmBloodSugarFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(R.id.container, fmBloodgerFragment).commit();
	}

	public void addFragmentOfBlooderOxygen() {
		FmBloodOxygenFragment fmBloodgerFragment = new FmBloodOxygenFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(R.id.container, fmBloodgerFragment).commit();
	}

	public void addFragmentOfBloodPress() {
		FmBloodPressFragment fmBloodPressFragment = new FmBloodPressFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(R.id.container, fmBloodPressFragment).commit();

	}

	public void addFragmentOfElectrocardiogram() {

	}

	public void addFragmentOfFreedBack() {
		FmReportFragment mFmFreedBackFragment = new FmReportFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(R.id.container, mFmFreedBackFragment).commit();

	}

	public void addFragmentOfHistory() {
		FmCharDataFragment mFmHistoryFragment = new FmCharDataFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(R.id.container, mFmHistoryFragment).commit();
	}

	/* 读取在线参数，若为"0"则弹出警告并关闭界面 */
	private void verifyUser() {
		// Both values come from the analytics library's online parameters; only the exact string
		// "0" for isPassDute blocks the user.
		String isOn = MobclickAgent.getConfigParams(this, "isPassDute");
		String message = MobclickAgent.getConfigParams(this, "message");
		if (isOn.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so the button is the only way out and it closes the
			// activity; the cancel listener also closes it if the dialog is cancelled in code.
			builder.setCancelable(false);
			builder.setTitle("警告");
			builder.setMessage(message);
			builder.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
			builder.show();
		}
	}

	public void exitApp() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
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

}
