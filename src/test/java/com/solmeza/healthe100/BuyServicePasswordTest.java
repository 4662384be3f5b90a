/*
 * Covers two flows. In the first, a consultation refused for lack of a package leads to the buy
 * screen; payment stays incomplete there until the test adds a package on the server and calls
 * `paid()`. In the second, the password change screen is reached from the settings: its length and
 * match checks answer at once, while the old-password check answers asynchronously. The final
 * logins confirm which password the server now accepts. `waitForText` polls a view's text because
 * the screens fill it in the background.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;

import mcloud.DoctorServices;

/** Buying a service package (always unpaid here) and the password change from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BuyServicePasswordTest {

	/**
	 * Passes on a substring, so surrounding text in the view does not matter.
	 */
	private static void waitForText(final TextView view, final String text) throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().contains(text);
			}
		});
	}

	@Test
	public void aPurchaseStaysUnpaidUntilThePackageIsAdded() throws Exception {
		LoginPacket p = StandIn.logIn("13800000611", "赵六");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OnlineConsultationCreateActivity.class);
		OnlineConsultationCreateActivity create = Robolectric.buildActivity(OnlineConsultationCreateActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.et_online_consultation_create)).setText("头晕");
		create.findViewById(R.id.bt_online_consultation_create).performClick();
		// The refusal also starts the buy screen, whose intent is read next.
		StandIn.waitForToast("已达到咨询的最大次数，请联系客服");
		Intent buy = shadowOf(create).getNextStartedActivity();
		BuyServiceActivity screen = Robolectric.buildActivity(BuyServiceActivity.class, buy).setup().get();
		TextView mine = (TextView) screen.findViewById(R.id.tv_buyservice_mine);
		waitForText(mine, "您还没有服务套餐");
		// Buying right away leaves the purchase unpaid; the state label and the toast both say so.
		screen.findViewById(R.id.bt_buyservice).performClick();
		assertEquals("支付未完成", ((TextView) screen.findViewById(R.id.tv_buyservice_state)).getText().toString());
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		// Adds a package of 5 online consultations for this member directly on the server.
		DoctorServices.addProduct(StandIn.server(), p.getServiceNo(), p.getRegistUserInfos().get(0).getUserSeq(), "ONLINE_SERVICE", "在线咨询", 5);
		screen.paid();
		// After `paid()` the screen reloads the member's packages and shows 5 of 5 remaining.
		waitForText(mine, "在线咨询：剩余5/5次");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void thePasswordIsChangedFromTheSettings() throws Exception {
		LoginPacket p = StandIn.logIn("13800000612", "钱七");
		// the login remembered the password
		HomeActivity.setLoginPwd(org.robolectric.RuntimeEnvironment.getApplication(), "123456");
		// Settings is built with no intent.
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_update_pwd).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		final UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_old_pwd)).setText("654321");
		((EditText) screen.findViewById(R.id.et_new_pwd)).setText("abc");
		// The too-short new password is refused locally before the wrong old password ever reaches
		// the server.
		screen.findViewById(R.id.bt_update_pwd).performClick();
		assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_new_pwd)).setText("abcdef");
		((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("abcdeg");
		screen.findViewById(R.id.bt_update_pwd).performClick();
		// The mismatch is likewise refused locally, with no wait.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("abcdef");
		screen.findViewById(R.id.bt_update_pwd).performClick();
		// A wrong old password is only refused after the server answers, hence the wait.
		StandIn.waitForToast("原密码错误");
		((EditText) screen.findViewById(R.id.et_old_pwd)).setText("123456");
		screen.findViewById(R.id.bt_update_pwd).performClick();
		// On success the screen finishes itself; that is the signal waited for.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The stored password is updated to the new one.
		assertEquals("abcdef", HomeActivity.getLoginPwd(screen));
		// Logging in with the new password returns the member's `serviceNo`, and the old one is
		// now rejected.
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"13800000612\",\"pwd\":\"abcdef\"}").contains(p.getServiceNo()));
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"13800000612\",\"pwd\":\"123456\"}").contains("pwd is error"));
	}
}
