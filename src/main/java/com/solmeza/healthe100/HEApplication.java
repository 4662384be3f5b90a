package com.solmeza.healthe100;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.imp.HEObserver;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app: the one instance every part reaches, the signed-in account and member, the network
 * state, and the listeners of the Bluetooth devices' state.
 */
public class HEApplication extends Application implements HEObserver {
	private static HEApplication instance;

	private final List<EcgObserver> ecgObservers = new CopyOnWriteArrayList<EcgObserver>();
	private LoginPacket loginPacket;
	private RegistUserInfo loginRegistUserInfo;
	/** 0: no Wi-Fi, 1: Wi-Fi present but not connected, 2: connected through Wi-Fi. */
	private int mNetWorkStatusWiFi;
	/** 0: no mobile data, 1: connected through mobile data. */
	private int mNetWorkStatusMobile;

	public static HEApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UpdateNewWorkStatus();
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void addEcgObserver(EcgObserver ecgObserver) {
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
		for (EcgObserver observer : ecgObservers) {
			observer.onEcgStateChange(type, data);
		}
	}

	public void UpdateNewWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		boolean online = active != null && active.isConnected();
		boolean wifi = online && active.getType() == ConnectivityManager.TYPE_WIFI;
		mNetWorkStatusWiFi = wifi ? 2 : 0;
		mNetWorkStatusMobile = online && !wifi ? 1 : 0;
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
		return user == null ? null : user.getUserServiceNo() + "_" + 0 + user.getUserSeq();
	}
}
