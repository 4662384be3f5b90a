/*
 * Robolectric tests that drive the login, registration, home and SOS screens against the server
 * that StandIn.server() sets up, using AccountJobsTest's helpers to type, log in and follow
 * started activities. Setup resets LoginActivity's static login-mode flags and takes a fresh phone
 * number from a static counter, so accounts registered by different tests don't collide in one
 * run. toHomeIntent walks a logged-in user through UsersActivity and the tile screen and returns
 * the intent that starts HomeActivity, and later tests build home from it. Direct StandIn and
 * service calls prepare server state that the screens then read.
 */
package com.solmeza.healthe100;

import static com.solmeza.healthe100.AccountJobsTest.assertScreen;
import static com.solmeza.healthe100.AccountJobsTest.logIn;
import static com.solmeza.healthe100.AccountJobsTest.nextStarted;
import static com.solmeza.healthe100.AccountJobsTest.openLogin;
import static com.solmeza.healthe100.AccountJobsTest.register;
import static com.solmeza.healthe100.AccountJobsTest.reply;
import static com.solmeza.healthe100.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.measuremet.Measurement2Activity;

import mcloud.MoneyServices;
import mcloud.PeopleServices;

/** Logging in by ID number and offline, one-key registration, exit, the points and message badge, and the SOS call. */
@RunWith(RobolectricTestRunner.class)
public class AccountHomeMoreJobsTest {
	/**
	 * Shared by all tests in the run and bumped on each setup. For example, the first setup gives
	 * phone 13700001100 and the next 13700001101.
	 */
	private static int next = 100;

	private String phone;
	private String serviceNo;

	@Before
	public void registerAnAccount() throws Exception {
		StandIn.server();
		phone = "1370000" + (1000 + next++);
		// These flags are static, so each test resets them rather than inherit a mode from an
		// earlier test.
		LoginActivity.isCardLogin = false;
		LoginActivity.isCameraLogin = false;
		LoginActivity.serviceWayflag = "0";
	}

	private void registerWithOrg(String idCard) throws Exception {
		// Registers straight on the server and keeps the returned serviceNo, then binds the
		// account to an org. The idCard is passed as given, and phone-based callers pass an empty
		// one.
		serviceNo = reply(StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\","
				+ "\"memberName\":\"张三\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\",\"idCard\":\"" + idCard + "\"}"))
				.get("serviceNo").getAsString();
		StandIn.call("SERVICEORG_BIND", "{\"serviceNo\":\"" + serviceNo + "\",\"serviceOrgCode\":\"ORG_WEST\"}");
	}

	/** Logs in through the app, takes the member and the offered tiles; returns home's intent. */
	private Intent toHomeIntent() throws Exception {
		registerWithOrg("");
		// Login's started intent goes straight into UsersActivity, whose next start is the tile
		// screen.
		UsersActivity users = Robolectric.buildActivity(UsersActivity.class, logIn(openLogin(), phone, "123456"))
				.setup().get();
		Intent toTiles = shadowOf(users).getNextStartedActivity();
		Measurement2Activity tiles = Robolectric.buildActivity(Measurement2Activity.class, toTiles).setup().get();
		tiles.findViewById(R.id.actionbar_right_btn).performClick();
		// The tile screen's result is handed back to UsersActivity by hand through its shadow;
		// UsersActivity then starts home.
		shadowOf(users).receiveResult(toTiles, shadowOf(tiles).getResultCode(), null);
		Intent toHome = shadowOf(users).getNextStartedActivity();
		assertScreen(HomeActivity.class, toHome);
		return toHome;
	}

	private HomeActivity toHome() throws Exception {
		return Robolectric.buildActivity(HomeActivity.class, toHomeIntent()).setup().get();
	}

	@Test
	public void oneKeyRegistrationOpensAnAccountAndAsksForItsCard() throws Exception {
		RegisterUserActivity one = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		one.findViewById(R.id.btn_register_send).performClick();
		// An empty phone field is refused with a toast before anything is sent.
		assertEquals("\u7535\u8bdd\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a!", ShadowToast.getTextOfLatestToast());
		type(one, R.id.edtUsersNumber_register, phone);
		type(one, R.id.edtUsersPwd_register, "123456");
		one.findViewById(R.id.btn_register_send).performClick();
		// Success opens the card binding screen and stores the login name, plus a serviceNo that
		// the server's own login reply contains.
		assertScreen(BindCardNoActivity.class, nextStarted(one));
		assertEquals(phone, HomeActivity.getLoginName(one));
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}")
				.contains(HomeActivity.getServiceNo(one)));

		RegisterUserActivity again = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		type(again, R.id.edtUsersNumber_register, phone);
		type(again, R.id.edtUsersPwd_register, "123456");
		// Registering the same phone again must end in the toast that comes back with the server's
		// reply, so the test waits for it.
		again.findViewById(R.id.btn_register_send).performClick();
		StandIn.waitForToast("\u8be5\u5361\u53f7\u5df2\u6ce8\u518c\u8fc7\uff01");
	}

	@Test
	public void anIdNumberLogsInAndAnUnknownOneIsRefused() throws Exception {
		// Uses the counter's current value without bumping it, so the ID number also differs
		// between tests.
		String idCard = "1101011980010" + (10000 + next);
		registerWithOrg(idCard);
		LoginActivity login = openLogin();
		assertScreen(UsersActivity.class, logIn(login, idCard, "123456"));
		assertEquals(serviceNo, HomeActivity.getServiceNo(login));
		// A well-formed ID number that was never registered gets the toast from the server's
		// reply.
		type(login, R.id.userID, "110101190001010000");
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast("身份证不存在，请注册！");
	}

	@Test
	public void offlineTheLastLoginOnThisPhoneLogsInAgain() throws Exception {
		registerWithOrg("");
		LoginActivity login = openLogin();
		assertScreen(UsersActivity.class, logIn(login, phone, "123456"));
		// Two logins leave the same account stored twice on the phone, and the offline path below
		// must still start only one screen.
		assertScreen(UsersActivity.class, logIn(login, phone, "123456"));
		// Dropping the cached login packet and the active network forces the offline path, which
		// checks the input against what the earlier logins stored locally.
		HEApplication.getInstance().setLoginPacket(null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		// A wrong password offline starts nothing, even after the looper idles.
		type(login, R.id.userCode, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.userCode, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		Intent users = shadowOf(login).getNextStartedActivity();
		assertScreen(UsersActivity.class, users);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, users.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertNull(shadowOf(login).getNextStartedActivity()); // once, though the phone logged in twice before
		// The offline login rebuilds the packet with the serviceNo and member name from the
		// earlier online login.
		assertEquals(serviceNo, HEApplication.getInstance().getLoginPacket().getServiceNo());
		assertEquals("张三", HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(0).getUserName());

		type(login, R.id.userID, "13600000000");
		login.findViewById(R.id.btnLogin).performClick();
		// A number that never logged in on this phone gets the no-local-data toast.
		assertEquals("本地没有该卡号信息，请联网登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsThePointsAndTheBadgeOfAFriendRequestNotYetDelivered() throws Exception {
		// The 136 prefix keeps the friend's phone apart from the 137 number that setup picked.
		String friendPhone = "1360000" + (1000 + next);
		register(friendPhone);
		String friendId = reply(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + friendPhone + "\",\"pwd\":\"123456\"}"))
				.getAsJsonArray("registUserInfos").get(0).getAsJsonObject().get("id").getAsString();
		Intent toHome = toHomeIntent();
		String me = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		// Points and the friend request are created on the server after login but before home is
		// built, so home must fetch them; waitUntil polls until the badge reads 1 and the score
		// reads 10.
		MoneyServices.earn(StandIn.server, me, "1");
		PeopleServices.requestFriend(StandIn.server, friendId, me, "我是李四");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(((TextView) home.findViewById(R.id.message_num)).getText().toString())
						&& "10".equals(HEApplication.DEFAULTSCORE2);
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_num_bg).getVisibility());
		home.findViewById(R.id.actionbar_right_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The same count shows in the action menu's own badge.
		assertEquals("1", ((TextView) menu.getContentView().findViewById(R.id.message_num_menudo)).getText().toString());
	}

	@Test
	public void sosCallsTheFirstStoredNumberAndOpensTheListWhileNoneIsSet() throws Exception {
		HomeActivity home = toHome();
		// Clears earlier starts so that the next started activity comes from the SOS press.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.jinjihujiao).performClick();
		Intent toList = shadowOf(home).getNextStartedActivity();
		assertScreen(SosSettingActivity2.class, toList);
		SosSettingActivity2 sos = Robolectric.buildActivity(SosSettingActivity2.class, toList).setup().get();
		// With no number stored, a second press opens the list again.
		home.findViewById(R.id.jinjihujiao).performClick();
		assertScreen(SosSettingActivity2.class, shadowOf(home).getNextStartedActivity());

		ListView list = (ListView) sos.findViewById(R.id.other_drag_list);
		View first = list.getAdapter().getView(0, null, list);
		// Edits the first entry through its dialog; OK saves the number and note, after which SOS
		// calls instead of opening the list.
		first.findViewById(R.id.drag_list_item_layout_click).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) edit.findViewById(R.id.sos_setting_callnumber)).setText("13912345678");
		((TextView) edit.findViewById(R.id.sos_setting_bak)).setText("妈妈");
		edit.findViewById(R.id.dialog_sos_ok_Button).performClick();

		home.findViewById(R.id.jinjihujiao).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());
		// one call only: the next number is dialled when this call ends
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void exitAsksFirstThenStopsThePushAndEndsTheApp() throws Exception {
		HomeActivity home = toHome();
		home.findViewById(R.id.actionbar_right_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menuhomeexit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(ask).getTitle().toString());
		// Cancelling leaves home running; idling the looper lets the dialog's handler run before
		// the check.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		home.findViewById(R.id.actionbar_right_btn).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menuhomeexit).performClick();
		// Confirming finishes home, stops the push service and kills the process, all checked
		// after the looper idles.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(JPushInterface.isPushStopped(home));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
