/*
 * Covers editing one's own details from the personal centre and stepping through the gene report
 * guide. The home helper logs in through the app's own screens. It registers and binds the member,
 * sets LoginActivity's static flags, then follows each started intent from the launcher to login,
 * the member chooser, the first-open tiles and home. The edit test checks a local refusal, a
 * server refusal that stores nothing, a successful save read back from the server, and the values
 * shown when the screen is opened again.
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.measuremet.Measurement2Activity;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

/** Modifying one's own details from the personal centre; the gene module's "learn to read the report". */
@RunWith(RobolectricTestRunner.class)
public class PersonalModifyGeneReportTest {

	/**
	 * Checking the intent's class first makes a wrong navigation fail here, before the screen is
	 * built.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Registers 张三 under the given phone and ID card number and returns the reply text unchanged.
	 */
	private static String register(String phone, String idCard) throws Exception {
		return StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"张三\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\",\"idCard\":\"" + idCard + "\"}");
	}

	/** Logs in through the app (launcher, login, member chooser, first-open tiles) and opens home. */
	private static HomeActivity home(String phone) throws Exception {
		// The serviceNo from the register reply is bound to a service organisation before the
		// login screens run.
		String serviceNo = JSON.parseObject(register(phone, "")).getString("serviceNo");
		StandIn.call("SERVICEORG_BIND", "{\"serviceNo\":\"" + serviceNo + "\",\"serviceOrgCode\":\"ORG_WEST\"}");
		// These flags are static, so they are set before the launcher is built; otherwise they
		// would keep values set earlier in the same process.
		LoginActivity.isCardLogin = false;
		LoginActivity.isCameraLogin = false;
		LoginActivity.serviceWayflag = "0";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = open(LoginActivity.class, GeneTest.next(welcome));
		type(login, R.id.userID, phone);
		type(login, R.id.userCode, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		UsersActivity users = open(UsersActivity.class, GeneTest.next(login));
		// The chooser's intent to the tiles is kept, so the tiles' result code can be handed back
		// to the chooser, which then starts home.
		Intent toTiles = shadowOf(users).getNextStartedActivity();
		Measurement2Activity tiles = open(Measurement2Activity.class, toTiles);
		tiles.findViewById(R.id.actionbar_right_btn).performClick();
		shadowOf(users).receiveResult(toTiles, shadowOf(tiles).getResultCode(), null);
		HomeActivity home = open(HomeActivity.class, shadowOf(users).getNextStartedActivity());
		// Home's queued intents are cleared, so later checks read only the screens the test's own
		// clicks start.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/**
	 * A fresh login reply's first member shows what the server holds right now.
	 */
	private static RegistUserInfo onServer(String phone) throws Exception {
		return JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class).getRegistUserInfos().get(0);
	}

	@Test
	public void myDetailsAreChangedFromThePersonalCentreAndShownWhenItIsOpenedAgain() throws Exception {
		StandIn.server();
		String phone = "13678000001";
		// Another phone takes this ID card number first, so entering it on the edit screen is
		// refused later.
		register("13678000002", "110101198001011234");
		HomeActivity home = home(phone);
		String history = "{\"userId\":\"" + onServer(phone).getId() + "\"}";
		// A diseaseInfo field is spliced into the {"userId":...} body to store a disease history
		// before the screen opens.
		StandIn.call("USER_ALTER", history.replace("}", ",\"diseaseInfo\":\"ANAMNESIS:GXY\"}"));
		home.findViewById(R.id.gerenzhongxin).performClick();
		X100PersonalInfoActivity centre = open(X100PersonalInfoActivity.class, shadowOf(home).getNextStartedActivity());
		centre.findViewById(R.id.Relativelayout05).performClick();
		final X100PerInfoModifyActivity modify = open(X100PerInfoModifyActivity.class, shadowOf(centre).getNextStartedActivity());

		// a fixed line that is no phone number is refused on the screen
		type(modify, R.id.et_zone_number, "0571");
		// Zone 0571 with the number 123 is refused on the screen, before any request.
		type(modify, R.id.et_phone_number, "123");
		ShadowToast.reset();
		modify.findViewById(R.id.TextView02).performClick();
		assertEquals("无效的固定电话,请重新输入!", ShadowToast.getTextOfLatestToast());
		// an ID card number another member holds is refused by the server
		type(modify, R.id.et_phone_number, "87654321");
		type(modify, R.id.et_idcard, "110101198001011234");
		ShadowToast.reset();
		modify.findViewById(R.id.TextView02).performClick();
		StandIn.waitForToast("该身份证已经绑定，请换其他身份证绑定");
		// The telephone on the server is still empty, so the refused save stored nothing.
		assertEquals("", onServer(phone).getTelephone());

		type(modify, R.id.et_idcard, "");
		type(modify, R.id.EditText01, "汉族");
		type(modify, R.id.EditText02, "杭州市西湖区文三路1号");
		type(modify, R.id.EditText04, "82");
		modify.findViewById(R.id.Button02).performClick(); // 已婚
		ShadowToast.reset();
		modify.findViewById(R.id.TextView02).performClick();
		StandIn.waitForToast("信息修改成功!");
		// the app logs in again with the remembered login and closes the screen
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return modify.isFinishing();
			}
		});
		RegistUserInfo stored = onServer(phone);
		// The zone and number are stored joined by a hyphen, and the reopened screen splits them
		// back into their two fields.
		assertEquals("0571-87654321", stored.getTelephone());
		assertEquals("汉族", stored.getNation());
		assertEquals("杭州市西湖区文三路1号", stored.getAddress());
		assertEquals("82", stored.getWaist());
		// The married button is stored as marriage "1".
		assertEquals("1", stored.getMarriage());
		assertEquals("", stored.getIdCard());
		// the disease history, not opened on this screen, is kept
		assertTrue(StandIn.call("GET_DISEASE_HISTORY", history).contains("\"historyType\":\"ANAMNESIS\""));

		centre.findViewById(R.id.Relativelayout05).performClick();
		X100PerInfoModifyActivity again = open(X100PerInfoModifyActivity.class, shadowOf(centre).getNextStartedActivity());
		assertEquals("0571", shown(again, R.id.et_zone_number));
		assertEquals("87654321", shown(again, R.id.et_phone_number));
		assertEquals("汉族", shown(again, R.id.EditText01));
		assertEquals("杭州市西湖区文三路1号", shown(again, R.id.EditText02));
		assertEquals("82", shown(again, R.id.EditText04));
		assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.Button02)).isChecked());
	}

	@Test
	public void learnToReadTheReportStepsThroughTheReportPages() throws Exception {
		StandIn.logIn("13678000011", "张三");
		GeneActivity gene = Robolectric.buildActivity(GeneActivity.class).setup().get();
		((GridView) gene.findViewById(R.id.gv_gene)).performItemClick(null, 0, 0);
		LearnToSeeReportActivity report = open(LearnToSeeReportActivity.class, shadowOf(gene).getNextStartedActivity());
		assertEquals("第一步：查看报告封面", shown(report, R.id.tv_ltsr));
		// The first step's image is identified through the resource id its background drawable was
		// created from.
		assertEquals(R.drawable.schoolreport_1,
				shadowOf(report.findViewById(R.id.iv_ltsr).getBackground()).getCreatedFromResId());
		// Ten clicks move the label only from the first step to the fifth, so a step's label stays
		// over more than one page.
		for (int step = 1; step < 11; step++) {
			report.findViewById(R.id.bt_ltsr_next).performClick();
		}
		assertEquals("第五步：阅读健康建议", shown(report, R.id.tv_ltsr));
		assertEquals(View.VISIBLE, report.findViewById(R.id.ll_ltsr_next).getVisibility());
		// One more click shows the final image and hides the row with the next button.
		report.findViewById(R.id.bt_ltsr_next).performClick();
		assertEquals(R.drawable.schoolreport, shadowOf(report.findViewById(R.id.iv_ltsr).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, report.findViewById(R.id.ll_ltsr_next).getVisibility());
	}
}
