package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.branemex.health.e100.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity login;

	@Before
	public void openTheLoginScreen() throws Exception {
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"13800000001\",\"password\":\"123456\",\"memberName\":\"张三\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		// The login screen is reached the way the app reaches it, through the welcome screen's own
		// start intent.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
	}

	private Intent logIn(String phone, String pwd) throws Exception {
		// Clearing the toast first means the wait below ends on this attempt's outcome, not on an
		// earlier toast.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.userID)).setText(phone);
		((EditText) login.findViewById(R.id.userCode)).setText(pwd);
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either outcome ends the wait: success starts a screen, and refusal shows a
				// toast.
				return shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
			}
		});
		// Returns null when only a toast appeared, which the refusal test relies on.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void aPhoneAndPasswordLogInAndAskForTheServiceOrganisation() throws Exception {
		Intent next = logIn("13800000001", "123456");
		assertEquals(BindServiceOrgActivity.class.getName(), next.getComponent().getClassName());
		// The login packet kept by the application holds the registered member's name.
		assertEquals("张三", HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(0).getUserName());
	}

	@Test
	public void aWrongPasswordOrAnUnknownPhoneIsRefused() throws Exception {
		assertNull(logIn("13800000001", "654321"));
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		assertNull(logIn("13900000009", "123456"));
		assertEquals("手机号不存在，请注册！", ShadowToast.getTextOfLatestToast());
		// This click with the previous fields still filled is not checked. The phone is then
		// cleared, so the next click fails on the missing user information.
		login.findViewById(R.id.btnLogin).performClick();
		((EditText) login.findViewById(R.id.userID)).setText("");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户信息！", ShadowToast.getTextOfLatestToast());
	}
}
