/*
 * Runs the account screens in Robolectric against the StandIn server and holds the helpers that
 * AccountHomeMoreJobsTest imports. Accounts and cards are made by direct StandIn calls, and then
 * the app is driven by typing into fields and clicking. Each step's next screen is read from the
 * intents the activity started. Activity results are passed on by hand with receiveResult, and the
 * login screen's delayed steps run by moving the main looper half a second ahead.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.branemex.health.e100.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmeza.healthe100.camera.CameraActivity;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.measuremet.Measurement2Activity;

/** The account: logging in, registering, completing a card and binding cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static int next = 100;

	private String phone;

	@Before
	public void startTheServer() throws Exception {
		StandIn.server();
		phone = "1380000" + (1000 + next++);
		LoginActivity.isCardLogin = false;
		LoginActivity.isCameraLogin = false;
		LoginActivity.serviceWayflag = "0";
	}

	/** Registers phone with the password 123456 and returns the reply (serviceNo, userId). */
	static JsonObject register(String phone) throws Exception {
		// This goes straight to the server, not through the app, and sends no ID number.
		return reply(StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\","
				+ "\"memberName\":\"张三\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}"));
	}

	static JsonObject reply(String body) {
		// The body must hold a JSON object; an array or a bare value would fail getAsJsonObject.
		return JsonParser.parseString(body).getAsJsonObject();
	}

	static String newCard() throws Exception {
		// nanoTime % 10^12 has at most 12 digits, so the card has at most 16 characters, and a
		// shorter one is padded with zeros at the end: 56789 gives 123456789 and then
		// 1234567890000000.
		String card = "1234" + System.nanoTime() % 1000000000000L;
		while (card.length() < 16) {
			card = card + "0";
		}
		// The card goes into the server's stock with card password 888888 but is bound to no
		// account.
		StandIn.server().addCard(card, "888888");
		return card;
	}

	static LoginActivity openLogin() throws Exception {
		// The welcome screen starts the login screen by itself; the test waits for that intent and
		// builds the login screen from it.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return Robolectric.buildActivity(LoginActivity.class, nextStarted(welcome)).setup().get();
	}

	/** Waits for the screen activity starts next and returns its intent. */
	static Intent nextStarted(final Activity activity) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place while the test waits; get then takes it, so each
				// call consumes one started screen.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks login and waits for the screen started once the server has replied.
	 */
	static Intent logIn(LoginActivity login, String name, String pwd) throws Exception {
		type(login, R.id.userID, name);
		type(login, R.id.userCode, pwd);
		login.findViewById(R.id.btnLogin).performClick();
		return nextStarted(login);
	}

	/** The login screen goes on half a second after a result (its handler's delay). */
	static void afterHalfASecond() {
		// idleFor moves the main looper's clock 500 ms ahead and runs the messages due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static SharedPreferences config() {
		// This preference file holds the remembered card, password and login flags that the tests
		// write and read.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	static void assertScreen(Class<?> screen, Intent intent) {
		// Only the class names are compared; extras and flags are ignored.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void autoLoginTakesTheRememberedAccountFromTheLauncherToTheMemberChooser() throws Exception {
		register(phone);
		// commit writes at once, so the settings are in place before the welcome screen is built.
		config().edit().putBoolean("isRemember", true).putBoolean("isAutoLogin", true)
				.putString("card", phone).putString("pwd", "123456").commit();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(welcome)).setup().get();
		// No org is bound for this account, so the login goes on to BindServiceOrgActivity instead
		// of UsersActivity.
		assertScreen(BindServiceOrgActivity.class, nextStarted(login));
		assertEquals(phone, HomeActivity.getLoginName(login));
	}

	@Test
	public void aBoundServiceCardLogsInWithTheAccountPasswordAndRemembersIt() throws Exception {
		String serviceNo = register(phone).get("serviceNo").getAsString();
		String card = newCard();
		// The card is bound with serviceWay "0" and its card password, but the login below still
		// uses the account password 123456.
		StandIn.call("MEMBER_CARD", "{\"serviceNo\":\"" + serviceNo + "\",\"cardNo\":\"" + card
				+ "\",\"cardPwd\":\"888888\",\"serviceWay\":\"0\"}");
		StandIn.call("SERVICEORG_BIND", "{\"serviceNo\":\"" + serviceNo + "\",\"serviceOrgCode\":\"ORG_EAST\"}");
		LoginActivity login = openLogin();
		// Ticks the remember box, so the card then appears in config and in the local login table.
		login.findViewById(R.id.cb_pw).performClick();
		assertScreen(UsersActivity.class, logIn(login, card, "123456"));
		assertEquals(card, HEApplication.getInstance().getLoginPacket().getCardNo());
		assertEquals(card, config().getString("card", ""));
		assertTrue(LocalUserLoginInfoTable.getInstance().search(card));
	}

	@Test
	public void aCardNotInStockOrWithAWrongPasswordIsRefused() throws Exception {
		String card = newCard();
		LoginActivity login = openLogin();
		type(login, R.id.userID, card);
		// The card is in stock but bound to no account, and 000000 is not its password.
		type(login, R.id.userCode, "000000");
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast("密码错误");
		// Only the card changes here; 000000 stays in the password field.
		type(login, R.id.userID, "9999000011112222");
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitForToast("卡号不存在");
	}

	@Test
	public void aScannedBoundCardLogsInWithoutPassword() throws Exception {
		String serviceNo = register(phone).get("serviceNo").getAsString();
		String card = newCard();
		// serviceWay "1" comes with no card password, and the scanned login below sends no
		// password either.
		StandIn.call("MEMBER_CARD", "{\"serviceNo\":\"" + serviceNo + "\",\"cardNo\":\"" + card + "\",\"serviceWay\":\"1\"}");
		StandIn.call("SERVICEORG_BIND", "{\"serviceNo\":\"" + serviceNo + "\",\"serviceOrgCode\":\"ORG_EAST\"}");
		LoginActivity login = openLogin();
		login.findViewById(R.id.btnCaptureLog).performClick();
		Intent camera = shadowOf(login).getNextStartedActivity();
		assertScreen(CameraActivity.class, camera);
		// The camera's result is fed back by hand, with the card number in the "data" extra.
		shadowOf(login).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", card));
		afterHalfASecond();
		assertScreen(UsersActivity.class, nextStarted(login));
		assertEquals(serviceNo, HomeActivity.getServiceNo(login));
	}

	@Test
	public void registeringGoesThroughBothFormsAndTheHistoryPagesBackToALoggedInLogin() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.registered).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(register, R.id.edtPhone, phone);
		type(register, R.id.edtPwd, "654321");
		type(register, R.id.edtConfirmPwd, "654321");
		type(register, R.id.edtUsername, "李四");
		type(register, R.id.edtBirthday, "1975-05-05");
		type(register, R.id.edtHeight, "170");
		type(register, R.id.edtWeight, "65");
		register.findViewById(R.id.tvNext).performClick();
		Intent toRegister2 = nextStarted(register);
		RegisterActivity2 register2 = Robolectric.buildActivity(RegisterActivity2.class, toRegister2).setup().get();

		// Opens the history page and backs out of it, and its result goes back to the second form
		// before the ID number is typed.
		register2.findViewById(R.id.Relativelayout11).performClick();
		Intent toHistory = shadowOf(register2).getNextStartedActivity();
		X100PerInfoHisActivity history = Robolectric.buildActivity(X100PerInfoHisActivity.class, toHistory).setup().get();
		history.onBackPressed();
		shadowOf(register2).receiveResult(toHistory, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());

		type(register2, R.id.et_idCard, "110101197505050011");
		register2.findViewById(R.id.tv_register).performClick();
		StandIn.waitForToast("注册成功");
		// The results are chained by hand: the second form ends with 100, the first form turns
		// that into 135, and the login screen answers 135 by logging in after its delay.
		assertEquals(100, shadowOf(register2).getResultCode());
		shadowOf(register).receiveResult(toRegister2, 100, null);
		assertEquals(135, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(toRegister, 135, null);
		afterHalfASecond();
		assertScreen(BindServiceOrgActivity.class, nextStarted(login));
		// The member name and the ID number come from the two forms.
		assertEquals("李四", HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(0).getUserName());
		assertEquals("110101197505050011", HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(0).getIdCard());
	}

	@Test
	public void aRegisteredPhoneOrAnEmptyFieldStopsTheFirstForm() throws Exception {
		register(phone);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With every field empty, the phone is the first thing checked.
		register.findViewById(R.id.tvNext).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtPhone, phone);
		type(register, R.id.edtPwd, "654321");
		type(register, R.id.edtConfirmPwd, "654321");
		type(register, R.id.edtUsername, "李四");
		type(register, R.id.edtBirthday, "1975-05-05");
		// 300 is outside 50 to 250, so the height check stops the form before the server is asked.
		type(register, R.id.edtHeight, "300");
		type(register, R.id.edtWeight, "65");
		register.findViewById(R.id.tvNext).performClick();
		assertEquals("输入的身高范围必须在50到250之间", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtHeight, "170");
		register.findViewById(R.id.tvNext).performClick();
		// Only once every field is valid does the form ask the server, which refuses the
		// registered phone.
		StandIn.waitForToast("该手机号已经注册过，请使用其他手机号");
	}

	@Test
	public void theOneStepRegistrationRefusesAPhoneThatIsNotAMobileNumber() throws Exception {
		// nothing in the app starts RegisterUserActivity: the screen is built as it stands
		RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		// Seven digits do not match a mobile number, so the screen refuses the number before
		// anything reaches the server.
		type(register, R.id.edtUsersNumber_register, "1391000");
		type(register, R.id.edtUsersPwd_register, "123456");
		register.findViewById(R.id.btn_register_send).performClick();
		assertEquals("手机号码格式不正确!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtUsersNumber_register, phone);
		register.findViewById(R.id.btn_register_send).performClick();
		assertScreen(BindCardNoActivity.class, nextStarted(register));
		// The short number was never registered: the server still does not find it.
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"1391000\",\"pwd\":\"123456\"}").contains("registNo is not found!"));
	}
}
