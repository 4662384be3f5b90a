/*
 * Drives the login, tile-picking and home screens under Robolectric against StandIn's server, with
 * a fresh phone account for each test. Robolectric runs no activity stack, so toHome chains the
 * screens by hand: each activity is built from the intent the previous one started, and results
 * are handed back with receiveResult. Before each test, registerAnAccount starts the server,
 * registers the account and resets LoginActivity's static login fields. Tests then judge each step
 * by the next started intent, by toasts, or by the server's reply to a direct StandIn.call
 * request.
 */
package com.solmeza.healthe100;

import static com.solmeza.healthe100.AccountJobsTest.assertScreen;
import static com.solmeza.healthe100.AccountJobsTest.config;
import static com.solmeza.healthe100.AccountJobsTest.logIn;
import static com.solmeza.healthe100.AccountJobsTest.newCard;
import static com.solmeza.healthe100.AccountJobsTest.nextStarted;
import static com.solmeza.healthe100.AccountJobsTest.openLogin;
import static com.solmeza.healthe100.AccountJobsTest.register;
import static com.solmeza.healthe100.AccountJobsTest.reply;
import static com.solmeza.healthe100.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.measuremet.Measurement2Activity;

/** Completing a card, binding, the member, the home tiles and the home screen; the heart-rate report from its tile. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Static, so it is shared by every test in the JVM and each test gets its own phone suffix. It
	 * starts at 100 so that 1000 + next always has four digits.
	 */
	private static int next = 100;

	/**
	 * Set for each test by registerAnAccount. serviceNo is the account's key in every direct
	 * server call below.
	 */
	private String phone;
	private String serviceNo;

	@Before
	public void registerAnAccount() throws Exception {
		// The server has to be up before register sends the registration to it.
		StandIn.server();
		// With next at 100 this gives 13900001100, and next is then bumped for the following test.
		phone = "1390000" + (1000 + next++);
		serviceNo = register(phone).get("serviceNo").getAsString();
		// These three fields are static and outlive a test. Resetting them keeps a value left by
		// an earlier test from changing how this login runs.
		LoginActivity.isCardLogin = false;
		LoginActivity.isCameraLogin = false;
		LoginActivity.serviceWayflag = "0";
	}

	private void bindOrg() throws Exception {
		// Binds the account on the server directly, so the login in toHome leads to UsersActivity.
		// theLoginAsksForAServiceOrganisationAndBindsThePickedOne skips this call in order to
		// reach the organisation picker instead.
		StandIn.call("SERVICEORG_BIND", "{\"serviceNo\":\"" + serviceNo + "\",\"serviceOrgCode\":\"ORG_WEST\"}");
	}

	/** Logs in through the app and picks the tiles on the first open, clicking picked as well; returns home's intent. */
	private Intent toHome(int... picked) throws Exception {
		bindOrg();
		// logIn returns the intent LoginActivity started. Because bindOrg ran first, that intent
		// opens UsersActivity.
		Intent toUsers = logIn(openLogin(), phone, "123456");
		UsersActivity users = Robolectric.buildActivity(UsersActivity.class, toUsers).setup().get();
		// On its first open for this member, UsersActivity starts the tile screen during setup.
		Intent toTiles = shadowOf(users).getNextStartedActivity();
		assertScreen(Measurement2Activity.class, toTiles);
		Measurement2Activity tiles = Robolectric.buildActivity(Measurement2Activity.class, toTiles).setup().get();
		// Each id in picked is clicked once. With no ids the screen's default choice stands, which
		// theFirstLoginOfAMemberChoosesTheHomeTilesAndHomeShowsTheMember reads back from config.
		for (int tile : picked) {
			tiles.findViewById(tile).performClick();
		}
		// The action bar's right button confirms the choice and sets the result code read on the
		// next line.
		tiles.findViewById(R.id.actionbar_right_btn).performClick();
		// The tile screen's result is returned to UsersActivity by hand. UsersActivity then starts
		// home, and that intent is what toHome returns.
		shadowOf(users).receiveResult(toTiles, shadowOf(tiles).getResultCode(), null);
		return shadowOf(users).getNextStartedActivity();
	}

	@Test
	public void anUnregisteredCardIsCompletedWithAPhoneAndPasswordAndLogsIn() throws Exception {
		String card = newCard();
		LoginActivity login = openLogin();
		HomeActivity.setLoginName(login, card);
		HomeActivity.setLoginPwd(login, "888888");
		// The card number and password are set on the login screen, and the completed account
		// carries them, as the getCardNo check at the end shows.
		ImprovePersionalInfo improve = Robolectric.buildActivity(ImprovePersionalInfo.class,
				new Intent(login, ImprovePersionalInfo.class)).setup().get();
		// Saving with no phone number is refused at once, so the latest toast can be read without
		// waiting.
		improve.findViewById(R.id.btn_improveinfo_save).performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		type(improve, R.id.edtUsersNumber_improveinfo, phone);
		type(improve, R.id.edtUsersPwd_improveinfo, "111111");
		type(improve, R.id.edtUsersPwd_improveinfo_again, "111111");
		improve.findViewById(R.id.btn_improveinfo_save).performClick();
		// The account's own phone is already registered, so the server refuses it. The reply comes
		// back asynchronously, hence waitForToast.
		StandIn.waitForToast("该手机号已被绑定！");
		// Only the phone is changed; the passwords typed earlier stay. Because next grows once per
		// test, the number differs between tests.
		type(improve, R.id.edtUsersNumber_improveinfo, "13700000" + (100 + next));
		improve.findViewById(R.id.btn_improveinfo_save).performClick();
		assertScreen(UsersActivity.class, nextStarted(improve));
		assertEquals(card, HEApplication.getInstance().getLoginPacket().getCardNo());
	}

	@Test
	public void theLoginAsksForAServiceOrganisationAndBindsThePickedOne() throws Exception {
		Intent toBind = logIn(openLogin(), phone, "123456");
		final BindServiceOrgActivity bind = Robolectric.buildActivity(BindServiceOrgActivity.class, toBind).setup().get();
		// The spinner fills from a server reply. Two entries mean the list has arrived, and
		// selecting index 1 gives the ORG_WEST binding that the last check expects.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.widget.Spinner) bind.findViewById(R.id.bind_spinner)).getCount() == 2;
			}
		});
		android.widget.Spinner spinner = (android.widget.Spinner) bind.findViewById(R.id.bind_spinner);
		spinner.setSelection(1);
		// Runs pending main-looper work so the selection has taken effect before the bind button
		// reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		bind.findViewById(R.id.btn_bind).performClick();
		assertScreen(UsersActivity.class, nextStarted(bind));
		assertTrue(StandIn.call("GET_BINDED_SERVICEORG", "{\"serviceNo\":\"" + serviceNo + "\"}").contains("ORG_WEST"));
	}

	@Test
	public void settingsBindAServiceCardAndAnIdNumber() throws Exception {
		Intent toHome = toHome();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		// Settings is built with home as its context rather than opened by a click. Each of its
		// rows starts a screen, picked up with getNextStartedActivity.
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
				new Intent(home, SystemSettingActivity.class)).setup().get();
		settings.findViewById(R.id.ll_bind_servicecard).performClick();
		BindCardNoActivity bindCard = Robolectric.buildActivity(BindCardNoActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		String card = newCard();
		type(bindCard, R.id.edtUsersNumber_bindcard, card);
		type(bindCard, R.id.edtUsersPwd_bindcard, "888888");
		bindCard.findViewById(R.id.btn_bindcard_send).performClick();
		StandIn.waitForToast("绑定服务卡成功");
		// Logging in with the card number and the account's password returns this account's
		// serviceNo, which shows the card now points at it.
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + card + "\",\"pwd\":\"123456\"}").contains(serviceNo));
		// Sending the same card a second time is refused by the server.
		bindCard.findViewById(R.id.btn_bindcard_send).performClick();
		StandIn.waitForToast("该卡已绑定，请使用别的卡");

		settings.findViewById(R.id.ll_bind_idcard).performClick();
		BindIdCardNoActivity bindId = Robolectric.buildActivity(BindIdCardNoActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The id number ends in 1000 + next so it differs between tests. The same expression is
		// compared with the logged-in user info below.
		type(bindId, R.id.edtUsersNumber_bindcard, "11010119800101" + (1000 + next));
		bindId.findViewById(R.id.btn_bindcard_send).performClick();
		StandIn.waitForToast("绑定身份证号成功");
		assertEquals("11010119800101" + (1000 + next), HEApplication.getInstance().getLoginRegistUserInfo().getIdCard());
	}

	@Test
	public void theFirstLoginOfAMemberChoosesTheHomeTilesAndHomeShowsTheMember() throws Exception {
		Intent toHome = toHome();
		assertScreen(HomeActivity.class, toHome);
		// The tile choice is saved under a key built from serviceNo; with no clicks in toHome, the
		// value stored is the default list.
		assertEquals("1,2,3,4,6,7,8,9,10,11,12,13,14,15,16,17",
				config().getString(serviceNo + "_1_measurement", ""));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		assertEquals("张三", HEApplication.getInstance().getLoginRegistUserInfo().getUserName());
		// Passes if either of the two tile views is present.
		assertTrue(home.findViewById(R.id.xindian) != null || home.findViewById(R.id.xueya) != null);
	}

	@Test
	public void theHeartRateTilePickedOnTheTilesScreenOpensTheReportOfTheRecordings() throws Exception {
		// The heart-rate tile is picked on the tile screen so that home shows it and its click can
		// be tested.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome(R.id.iv_xinlvfenxi)).setup().get();
		// The recording is sent for the user seq that home has stored, with the current time as
		// its measurement time.
		StandIn.call("SEND_ECG_DATA", "{\"serviceNo\":\"" + serviceNo + "\",\"userSeq\":" + HomeActivity.getUserSeq(home)
				+ ",\"measurementTime\":\"" + System.currentTimeMillis() + "\",\"heartRate\":\"76\",\"heartData\":\"AAEC\"}");
		// Clears the intents home started during setup, so the next one read comes from the tile
		// click.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.iv_xinlvfenxi).performClick();
		Intent toReport = shadowOf(home).getNextStartedActivity();
		assertScreen(DisplayPointReportActivity.class, toReport);
		final TextView rates = (TextView) Robolectric.buildActivity(DisplayPointReportActivity.class, toReport).setup().get()
				.findViewById(R.id.tv_displaypoint_heartrate);
		// The report loads its recordings asynchronously, so its text is polled until the rate of
		// 76 sent above appears.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rates.getText().toString().contains("心率 76 次/分");
			}
		});
	}

	@Test
	public void theHotlineIsCalledAndTheSosOpensItsListWhenEmpty() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome()).setup().get();
		// Drops intents from setup so the next one read comes from the hotline click.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.kehufuwu).performClick();
		Intent call = nextStarted(home);
		// The hotline tile starts a direct call intent to the number checked on the next line.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		home.findViewById(R.id.jinjihujiao).performClick();
		// The account is new and has no SOS contacts, so the SOS tile opens the contact list.
		assertScreen(SosSettingActivity2.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void signingOutFromTheMenuReturnsToTheLogin() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome()).setup().get();
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.actionbar_right_btn).performClick();
		// The menu is a PopupWindow, so it is found through the application's shadow rather than
		// among home's views.
		android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menuhomecancel).performClick();
		assertScreen(LoginActivity.class, shadowOf(home).getNextStartedActivity());
		// Signing out sets isCanel and clears the stored login packet.
		assertTrue(HEApplication.getInstance().isCanel);
		assertEquals(null, HEApplication.getInstance().getLoginPacket());
	}
}
