/*
 * Process-wide state holder. onCreate stores the single instance that getInstance returns, opens
 * the preference files and the database, reads the network state and installs a crash handler.
 * Screens register through addActivity and removeActivity; the crash path and
 * getRunningActivityName walk that list. Device code calls notifyEcgState, which fans each state
 * out to the registered EcgObserver screens. The class also keeps the signed-in account, builds
 * message keys from it, and speaks readings as chains of raw sound clips played one after another.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.imp.HEObserver;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.ServiceDoctor;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.PUser;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.FamilyServiceOrgParser;
import com.solmeza.healthe100.parser.HealthQuestionParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zhulin.android.atools.AToolDb;

/**
 * The app: the one instance every part reaches, the signed-in account and member, the network
 * state, and the listeners of the Bluetooth devices' state.
 */
public class HEApplication extends Application implements HEObserver {
	/**
	 * Set in onCreate; getInstance returns null until the application has been created.
	 */
	private static HEApplication instance;
	/** The member's points as the server last gave them. */
	public static int DEFAULTSCORE;
	public static String DEFAULTSCORE2 = "0";
	/** The spoken units, by the sound id a screen hands SoundsPlayService (GlobalConstant.NUM_*). */
	private static final int[] UNIT_SOUNDS = { 0, R.raw.gongdanguchun, R.raw.ganyousanzhi, R.raw.gaomiduzhidanbai,
			R.raw.dimiduzhidanbai };
	private static final int[] DIGIT_SOUNDS = { R.raw.ling, R.raw.yi, R.raw.er, R.raw.san, R.raw.si, R.raw.wu,
			R.raw.liu, R.raw.qi, R.raw.ba, R.raw.jiu };
	/**
	 * The tens and hundreds tables are indexed by the digit itself; slot 0 is unused because a
	 * zero digit adds no word there.
	 */
	private static final int[] TENS_SOUNDS = { 0, R.raw.yishi, R.raw.ershi, R.raw.sanshi, R.raw.sishi,
			R.raw.wushi, R.raw.liushi, R.raw.qishi, R.raw.bashi, R.raw.jiushi };
	private static final int[] HUNDREDS_SOUNDS = { 0, R.raw.yibai, R.raw.erbai };

	/**
	 * Copy-on-write lists: notifyEcgState and reportCrash iterate a snapshot, so adding or
	 * removing entries during a loop does not throw ConcurrentModificationException.
	 */
	private final List<EcgObserver> ecgObservers = new CopyOnWriteArrayList<EcgObserver>();
	private final List<Activity> activities = new CopyOnWriteArrayList<Activity>();
	private LoginPacket loginPacket;
	private RegistUserInfo loginRegistUserInfo;
	private boolean login;
	private PUser puser;
	/** 0: no Wi-Fi, 1: connected through Wi-Fi, 2: uploads set to go through Wi-Fi only. */
	private int mNetWorkStatusWiFi;
	/** 0: no mobile data, 1: connected through mobile data. */
	private int mNetWorkStatusMobile;

	public AToolDb mAToolDb;
	/** Wi-Fi-only upload (SystemSettingActivity.WIFI_NET_STATE), written through mEditor. */
	public SharedPreferences sharedp;
	public Editor mEditor;
	/** The cache size setting (SystemSettingActivity.CACHE_SIZE), written through editor. */
	public SharedPreferences sharedpCache;
	public Editor editor;
	/** New or old interface ("new_old_state"). */
	public SharedPreferences sharedpNewOld;
	public Editor newOldEditor;
	/** The screen a member enters first (HomeActivity.ENTERACTIVITY). */
	public SharedPreferences sharedpEnterActivity;
	public Editor enterEditor;
	/** Whether a member is being added (UsersActivity.AddActivity). */
	public SharedPreferences sharedpAddActivity;
	public Editor enterAddEditor;

	/** Set on sign-out, so that the login screen does not log in again by itself. */
	public boolean isCanel;
	/** Home must rebuild its tiles. */
	public boolean isMeasurement;
	/** The account just registered, handed from RegisterActivity2 to the login screen. */
	public String username;
	public String password;
	public String serviceNo;
	public String userSeq;
	public String ifTranslation;
	public TabHost mTabHost;
	public List<GroupMemberMod> groupMembers;
	public List<ServiceDoctor> bindDoctorList = new ArrayList<ServiceDoctor>();
	public List<FamilyServiceOrgParser.ServiceOrganize> serviceOrgList = new ArrayList<FamilyServiceOrgParser.ServiceOrganize>();
	public List<HealthQuestionParser.ThmQuestionnaire> questionList;
	public static List<String> zoneList = new ArrayList<String>();
	public static List<Map<String, List<ServiceDoctor>>> orgDocList = new ArrayList<Map<String, List<ServiceDoctor>>>();

	public static HEApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before anything else, so code reached from the later steps can already
		// use getInstance.
		instance = this;
		sharedp = getSharedPreferences("wifi_upload", Context.MODE_PRIVATE);
		mEditor = sharedp.edit();
		sharedpCache = getSharedPreferences("cache", Context.MODE_PRIVATE);
		editor = sharedpCache.edit();
		sharedpNewOld = getSharedPreferences("new_old", Context.MODE_PRIVATE);
		newOldEditor = sharedpNewOld.edit();
		sharedpEnterActivity = getSharedPreferences("enter_activity", Context.MODE_PRIVATE);
		enterEditor = sharedpEnterActivity.edit();
		sharedpAddActivity = getSharedPreferences("add_activity", Context.MODE_PRIVATE);
		enterAddEditor = sharedpAddActivity.edit();
		mAToolDb = AToolDb.create(this);
		// Needs sharedp, opened just above, to read the Wi-Fi-only setting.
		UpdateNewWorkStatus();
		// Every thread's uncaught exception goes to reportCrash, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				reportCrash(ex);
			}
		});
	}

	/** Closes the open screens and opens the crash report with the member and the stack trace. */
	void reportCrash(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e("HEApplication", trace.toString());
		RegistUserInfo user = loginRegistUserInfo;
		Intent intent = new Intent(this, ExceptionActivity.class);
		// NEW_TASK is required to start an activity from the application context; CLEAR_TASK drops
		// the screens of the old task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// With nobody signed in, both ids are sent as empty strings.
		intent.putExtra("serviceNo", user == null ? "" : user.getUserServiceNo());
		intent.putExtra("userSeq", user == null ? "" : String.valueOf(user.getUserSeq()));
		intent.putExtra("exception", trace.toString());
		startActivity(intent);
		// After the report screen is started, every tracked screen is finished and the process is
		// then killed.
		for (Activity activity : activities) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The open screens, oldest first. */
	public List<Activity> getActivities() {
		return activities;
	}

	/** The simple class name of the newest open screen, or "" with none open. */
	public String getRunningActivityName() {
		int n = activities.size();
		// Relies on addActivity order: the last screen added counts as the newest.
		return n == 0 ? "" : activities.get(n - 1).getClass().getSimpleName();
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isLogin() {
		return login;
	}

	/** The card number and password of a card login, kept for the login screen. */
	public PUser getPuser() {
		return puser;
	}

	public void setPuser(PUser puser) {
		this.puser = puser;
	}

	/** No phone model is known to lack the ECG measurement. */
	public boolean isHideElecByModel(String model) {
		return false;
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void addEcgObserver(EcgObserver ecgObserver) {
		// Duplicates are skipped, so a screen that registers twice still gets each state once.
		if (!ecgObservers.contains(ecgObserver)) {
			ecgObservers.add(ecgObserver);
		}
	}

	@Override
	public void delEcgObserver(EcgObserver ecgObserver) {
		ecgObservers.remove(ecgObserver);
	}

	/** Hands a device state change to every listener. */
	public void notifyEcgState(int type, String data) {
		// Runs every observer's callback on the caller's thread, in registration order.
		for (EcgObserver observer : ecgObservers) {
			observer.onEcgStateChange(type, data);
		}
	}

	public void UpdateNewWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		boolean online = active != null && active.isConnected();
		boolean wifi = online && active.getType() == ConnectivityManager.TYPE_WIFI;
		// The Wi-Fi-only setting wins and forces 2 whatever the link, e.g. 2 even on mobile data;
		// the mobile flag is still worked out from the link.
		if (sharedp.getBoolean("wifi_upload_state", false)) {
			mNetWorkStatusWiFi = 2;
		} else {
			mNetWorkStatusWiFi = wifi ? 1 : 0;
		}
		// Mobile is 1 for any connected link other than Wi-Fi.
		mNetWorkStatusMobile = online && !wifi ? 1 : 0;
	}

	/** Turns Wi-Fi on or off for the uploads. */
	public void settingWifi(boolean on) {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(on);
	}

	/** Turns mobile data on or off for the uploads. */
	public void settingMobile(boolean on) {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.setDataEnabled(on);
	}

	public int getmNetWorkStatusWiFi() {
		return mNetWorkStatusWiFi;
	}

	public int getmNetWorkStatusMobile() {
		return mNetWorkStatusMobile;
	}

	public LoginPacket getLoginPacket() {
		return loginPacket;
	}

	public void setLoginPacket(LoginPacket loginPacket) {
		this.loginPacket = loginPacket;
	}

	public RegistUserInfo getLoginRegistUserInfo() {
		return loginRegistUserInfo;
	}

	public void setLoginRegistUserInfo(RegistUserInfo loginRegistUserInfo) {
		this.loginRegistUserInfo = loginRegistUserInfo;
	}

	/** The key that the member's messages are kept under: service number, "_0", then the member's sequence. */
	public String getLoginUserInfoPid() {
		RegistUserInfo user = loginRegistUserInfo;
		// Null when nobody is signed in; otherwise, e.g., service number S1 and sequence 3 give
		// S1_03.
		return user == null ? null : getLoginUserInfoPidUserNum() + user.getUserSeq();
	}

	/** The start of every message key of this account: service number and "_0"; a sequence follows. */
	public String getLoginUserInfoPidUserNum() {
		// Dereferences loginRegistUserInfo directly, so callers must use it only after sign-in.
		return loginRegistUserInfo.getUserServiceNo() + "_" + 0;
	}

	/** The member's number as the screens show it: service number and sequence. */
	public String getLoginUserInfoPidUser() {
		// No separator is added: S1 and 3 give S13.
		return loginRegistUserInfo.getUserServiceNo() + loginRegistUserInfo.getUserSeq();
	}

	/**
	 * Speaks a reading: the unit that soundId names, then the value digit by digit in Chinese, e.g.
	 * "125.4" as 一百 二十 五 点 四. Plays on the calling thread, one sound after the other.
	 */
	public void playValueSound(String soundId, String value) {
		// Blocks the caller until every clip has played or timed out.
		for (int sound : valueSounds(soundId, value)) {
			play(sound);
		}
	}

	static List<Integer> valueSounds(String soundId, String value) {
		List<Integer> sounds = new ArrayList<Integer>();
		// A null id or value yields no sounds.
		if (soundId == null || value == null) {
			return sounds;
		}
		// soundId and the whole part must be plain decimal integers, since Integer.parseInt throws
		// otherwise.
		int unit = Integer.parseInt(soundId);
		// Only ids 1 to 4 add a unit: slot 0 of the table is a placeholder, and any other id adds
		// none.
		if (unit > 0 && unit < UNIT_SOUNDS.length) {
			sounds.add(UNIT_SOUNDS[unit]);
		}
		String[] parts = value.trim().split("\\.");
		int whole = Integer.parseInt(parts[0]);
		// Example 105: hundreds 1, tens 0, ones 5 give R.raw.yibai, R.raw.ling, R.raw.wu. The
		// tables cover whole parts up to 299.
		int hundreds = whole / 100, tens = whole / 10 % 10, ones = whole % 10;
		if (hundreds > 0) {
			sounds.add(HUNDREDS_SOUNDS[hundreds]);
		}
		if (tens > 0) {
			sounds.add(TENS_SOUNDS[tens]);
		} else if (hundreds > 0 && ones > 0) {
			// A zero tens digit between hundreds and ones is spoken as R.raw.ling, as in 105; 100
			// gets no filler.
			sounds.add(R.raw.ling);
		}
		// A lone 0 is spoken as R.raw.ling; otherwise a zero ones digit is silent, so 20 gives
		// only R.raw.ershi.
		if (ones > 0 || whole == 0) {
			sounds.add(DIGIT_SOUNDS[ones]);
		}
		// Each fraction digit is spoken on its own after R.raw.dian, so 125.4 ends with
		// R.raw.dian, R.raw.si.
		if (parts.length > 1 && parts[1].length() > 0) {
			sounds.add(R.raw.dian);
			for (char c : parts[1].toCharArray()) {
				sounds.add(DIGIT_SOUNDS[c - '0']);
			}
		}
		return sounds;
	}

	private void play(int sound) {
		MediaPlayer player = MediaPlayer.create(this, sound);
		// A clip that MediaPlayer cannot create is skipped.
		if (player == null) {
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				done.countDown();
			}
		});
		player.start();
		try {
			// Waits for completion, but at most the clip's length plus 500 ms, so a missed
			// completion callback cannot hang the caller.
			done.await(player.getDuration() + 500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; release still runs afterwards.
			Thread.currentThread().interrupt();
		}
		player.release();
	}
}
