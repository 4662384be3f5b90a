/*
 * Shared test helpers around the MCloudServer the app talks to. server() keeps one server per
 * Robolectric application: when a new test begins, it lets the previous server's late replies
 * drain, stops it and resets the database helper, so every test starts with an empty server and
 * its own database. call and logIn speak the server's form-encoded service API directly.
 * waitUntil, waitForToast and quiet drive the main looper while requests come back, and pipe and
 * unlinkBluetooth serve the Bluetooth tests.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.db.DataBaseManager;
import com.solmeza.healthe100.net.packets.LoginPacket;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.branemex.health.e100.R;

import mcloud.MCloudServer;

/** Test helper: the stand-in server the app talks to, and waiting for the app's requests. */
public final class StandIn {
	/**
	 * Also read directly by quiet; it is null until server() has run, so quiet must follow a call
	 * to server() or logIn.
	 */
	public static MCloudServer server;
	/**
	 * The application the current server was started for; a different one means a new test has
	 * begun.
	 */
	private static Application serverOf;

	/** The stand-in server of this test: each test (each new application) starts with an empty one. */
	public static MCloudServer server() throws Exception {
		// Robolectric gives each test a new application, so the first call in a test replaces the
		// server and later calls reuse it.
		if (serverOf != RuntimeEnvironment.getApplication()) {
			if (server != null) {
				// Settling runs before stop, so the old server can still answer requests already
				// in flight.
				settle(server);
				server.stop();
			}
			// Reset before the new server starts, so nothing from the earlier test's database is
			// seen.
			resetDatabase();
			server = MCloudServer.start();
			serverOf = RuntimeEnvironment.getApplication();
		}
		return server;
	}

	/**
	 * Lets the requests an earlier test's screens left going come back before this test starts, and
	 * runs their replies, which reach only those abandoned screens: the toasts, dialog and screens
	 * they show are dropped, so that this test sees only its own.
	 */
	private static void settle(MCloudServer old) throws Exception {
		// Waits at most five seconds, polling every 20 ms, for the old server to be quiet for 200
		// ms; if it never is, it goes on anyway.
		long end = System.currentTimeMillis() + 5000;
		while (!old.isQuiet(200) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Up to ten attempts: a RuntimeException from a late reply stops idle partway, so idle is
		// called again to run what is left.
		for (int i = 0; i < 10; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				break;
			} catch (RuntimeException replyToAnAbandonedScreen) {
				// an earlier test's screen is gone: what its late reply does to it does not matter here
			}
		}
		// Resetting after the idle drops the toasts, dialogs and started screens those replies
		// produced.
		ShadowToast.reset();
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Drops the app's shared database helper, so that this test's application opens its own database. */
	public static void resetDatabase() throws Exception {
		// The static field is reached by reflection; the open helper is closed before its
		// reference is dropped.
		Field field = DataBaseManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		DataBaseManager manager = (DataBaseManager) field.get(null);
		if (manager != null) {
			manager.close();
		}
		field.set(null, null);
	}

	/** The comments a list's row shows, each as "name:comment", joined by " | ". */
	public static String comments(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row; every child of the comment
		// layout must be a TextView, or the cast fails.
		ViewGroup shown = (ViewGroup) list.getAdapter().getView(position, null, list).findViewById(R.id.comment_listitem_layout);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < shown.getChildCount(); i++) {
			all.append(i > 0 ? " | " : "").append(((TextView) shown.getChildAt(i)).getText());
		}
		return all.toString();
	}

	/** Runs the main looper until the condition holds, while the app's requests come back. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 30-second wall-clock limit; each round runs what is queued on the main looper, checks,
		// then sleeps 20 ms so that server and pipe threads can deliver.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// An exception thrown by the condition ends the wait at once and propagates to the
			// test.
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Runs the main looper until the latest toast says text. */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts, so a matching toast replaced by another before a
				// check is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Sends a service request to the stand-in server as the app would, and returns the reply. */
	public static String call(String service, String info) throws Exception {
		// setDoOutput makes this a POST whose form body carries the service name and the info
		// JSON, URL-encoded as UTF-8.
		HttpURLConnection conn = (HttpURLConnection) new URL(server().url() + "/api/mCloud?").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("service=" + service + "&info=" + URLEncoder.encode(info, "UTF-8")).getBytes("UTF-8"));
		out.close();
		// getInputStream throws an IOException when the server answers with an error status, so a
		// failed call ends the test.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	/** Registers a member on the stand-in server and logs it in as LoginActivity does. */
	public static LoginPacket logIn(String phone, String name) throws Exception {
		// Makes sure this test's server is running before the requests.
		server();
		// The register reply is not checked, so an already registered phone goes straight on to
		// the login.
		call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"" + name
				+ "\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		// The first registered user in the login reply becomes the logged-in one; a reply without
		// users fails at get(0).
		LoginPacket packet = JSON.parseObject(call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		HEApplication.getInstance().setLogin(Boolean.TRUE);
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		// The service number and user sequence are also stored through HomeActivity's setters.
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), packet.getServiceNo());
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), packet.getRegistUserInfos().get(0).getUserSeq());
		return packet;
	}

	/**
	 * Opens home for the member logged in, as the login does: it registers the push receiver, so that
	 * pushes delivered from then on are handled, and takes the pushes that were not delivered.
	 */
	public static HomeActivity home() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// quiet lets the requests home sends at start come back and their replies run.
		quiet();
		return home;
	}

	/** Runs the main looper until the server has answered the requests the screens sent, and their replies have run. */
	public static void quiet() throws Exception {
		final long from = System.currentTimeMillis();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// At least 500 ms must have passed since the start, so requests the screens have
				// not yet sent are not missed, and server.isQuiet(200) must hold.
				return System.currentTimeMillis() - from > 500 && server.isQuiet(200);
			}
		});
	}

	/** Drops the Bluetooth link a test made: HEBluetoothManager is static and outlives the test's application. */
	public static void unlinkBluetooth() {
		// The link is closed before its fields are cleared, so the close still finds it.
		HEBluetoothManager.Close_Bluetooth_Server();
		HEBluetoothManager.socket = null;
		HEBluetoothManager.out = null;
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.setCommunicateObject(null);
		HEBluetoothManager.Empty_Buffer();
	}

	/** Copies what one side writes to the other on a thread of its own, as the air between the phone and a meter does. */
	public static void pipe(InputStream from, OutputStream to) {
		pipe(from, to, null);
	}

	/** As pipe(from, to), adding up the bytes copied in count. */
	public static void pipe(final InputStream from, final OutputStream to, final AtomicInteger count) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Each chunk is flushed at once so the reader sees bytes as they arrive; the loop
				// ends when read returns -1, and an IOException ends the thread quietly.
				byte[] buffer = new byte[1024];
				try {
					for (int n; (n = from.read(buffer)) > 0;) {
						to.write(buffer, 0, n);
						to.flush();
						if (count != null) {
							count.addAndGet(n);
						}
					}
				} catch (IOException linkGone) {
					// the test is over
				}
			}
		};
		// A daemon, so a pipe still blocked on read does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
	}
}
