/*
 * Keeps the login packets of members registered through StandIn, and makes one of them current by
 * writing it into HEApplication and into the service number and user seq that HomeActivity stores,
 * which is the state the screens read. serviceNo mirrors the current member for tests that build
 * their own server calls. idle and findText help tests wait on screens and search them.
 */
package com.solmeza.healthe100;

import static org.robolectric.Shadows.shadowOf;


import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmeza.healthe100.net.packets.LoginPacket;


/** Test help of the medication, diet, red-bag and points tests: a member logged in as the login does. */
public final class JlMember {
	/**
	 * Set by use; tests read it when building server requests.
	 */
	public static String serviceNo;
	private static int phones;
	/**
	 * Packets keyed by member id, so use can switch back to a member registered earlier in the
	 * same JVM.
	 */
	private static final java.util.Map<String, LoginPacket> packets = new java.util.HashMap<String, LoginPacket>();

	/** Registers a new account with this member name and logs it in as LoginActivity does; returns the member's id. */
	public static String logIn(String name) throws Exception {
		// Example: with a nanoTime remainder of 2345678 and phones at 0, this gives 1370 +
		// 12345678 + 0, which is 13 characters and is then cut to 13701234567.
		String phone = "1370" + (System.nanoTime() % 10000000L + 10000000L) + (phones++ % 10);
		phone = phone.substring(0, 11);
		LoginPacket packet = StandIn.logIn(phone, name);
		packets.put(packet.getRegistUserInfos().get(0).getId(), packet);
		return use(packet.getRegistUserInfos().get(0).getId());
	}

	/** Makes the member with this id the one logged in. */
	public static String use(String id) {
		LoginPacket packet = packets.get(id);
		serviceNo = packet.getServiceNo();
		HEApplication.getInstance().setLogin(Boolean.TRUE);
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		HomeActivity.setServiceNo(HEApplication.getInstance(), serviceNo);
		// Seq 1 matches the userSeq the tests send together with JlMember.serviceNo.
		HomeActivity.setUserSeq(HEApplication.getInstance(), 1);
		return packet.getRegistUserInfos().get(0).getId();
	}

	/** Runs the main looper for a while, as the app's requests come back. */
	public static void idle() throws Exception {
		// Loops for 1.5 seconds, idling the main looper every 20 ms, so replies that arrive from
		// other threads in that time get run.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The first view in this tree showing this text. */
	public static View findText(View view, String text) {
		// Searches depth-first: a view that matches is returned before its children are searched,
		// children are taken in index order, and null means no match.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
