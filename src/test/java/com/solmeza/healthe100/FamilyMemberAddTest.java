/*
 * Robolectric tests for managing family members against the server reached through StandIn. They
 * cover deleting a member from the member list, and adding one in two steps: a form that checks
 * name, birth date, height, weight and phone, then a details screen that saves the member. Members
 * are also added straight on the server with USERSIMPLE_SYNC, for setup and to fill the account up
 * to its limit. The login credentials are cached the way LoginActivity caches them. After each
 * change the app's login packet is checked, as well as the screen.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.JSONCacheFile;

/** People: adding a family member, phone check then details. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberAddTest {

	/**
	 * Fills all five fields of the first step and presses next, so every check sees a complete
	 * form except the one being tested.
	 */
	private static void type(PersonalUserMemberActivity form, String name, String birth, String height, String weight, String phone) {
		((EditText) form.findViewById(R.id.edtUserNameMember)).setText(name);
		((EditText) form.findViewById(R.id.edtYearMember)).setText(birth);
		((EditText) form.findViewById(R.id.edtHeightMember)).setText(height);
		((EditText) form.findViewById(R.id.edtWightMember)).setText(weight);
		((EditText) form.findViewById(R.id.edtPhoneMember)).setText(phone);
		form.findViewById(R.id.nextMember).performClick();
	}

	/**
	 * Waits for any toast at all. Callers reset ShadowToast first when an older toast could
	 * satisfy it.
	 */
	private static void waitForToast() throws Exception {
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Logs in with the login kept as LoginActivity keeps it. */
	private static LoginPacket logIn(String phone) throws Exception {
		LoginPacket packet = StandIn.logIn(phone, "张三");
		RegistNewModel login = new RegistNewModel();
		login.setRegistNo(phone);
		login.setPwd("123456");
		// Keyed by the class's simple name, so a lookup by RegistNewModel finds this phone and
		// password.
		JSONCacheFile.writeCacheObject(RuntimeEnvironment.getApplication(), RegistNewModel.class.getSimpleName(), login);
		return packet;
	}

	@Test
	public void aFamilyMemberIsDeletedFromTheMemberList() throws Exception {
		LoginPacket packet = logIn("13660100010");
		// Adds 王五 on the server. The login below refreshes the app's packet so the list shows two
		// members.
		StandIn.call("USERSIMPLE_SYNC", "{\"serviceNo\":\"" + packet.getServiceNo()
				+ "\",\"userSeq\":0,\"userName\":\"王五\",\"action\":\"2\",\"status\":\"1\"}");
		HEApplication.getInstance().setLoginPacket(com.alibaba.fastjson.JSON.parseObject(
				StandIn.call("USER_LOGIN", "{\"registNo\":\"13660100010\",\"pwd\":\"123456\"}"), LoginPacket.class));
		// settings -> 家庭成员
		final UsersMenuActivity members = Robolectric.buildActivity(UsersMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsersMenuActivity.class)).setup().get();
		final ListView list = (ListView) members.findViewById(R.id.listView1);
		// Two rows: 张三, who is in use, and 王五.
		assertEquals(2, list.getAdapter().getCount());
		// 添加成员 opens the first step of adding one
		members.findViewById(R.id.actionbar_right_btn).performClick();
		Intent add = shadowOf(members).getNextStartedActivity();
		// The member list may start other activities too, so the loop skips intents until it finds
		// PersonalUserMemberActivity.
		while (add != null && !PersonalUserMemberActivity.class.getName().equals(add.getComponent().getClassName())) {
			add = shadowOf(members).getNextStartedActivity();
		}
		assertTrue(add.getBooleanExtra("add", false));
		// the member in use cannot be deleted
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("不允许删除正在使用的家庭成员", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitForToast("删除成功");
		// A deleted member may stay in the packet with a status other than "1", so only active
		// members are counted: one remains.
		assertEquals(1, HEApplication.getInstance().getLoginPacket().getRegistUserInfos().size() - inactive());
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Counts the members in the app's login packet whose status is not "1".
	 */
	private static int inactive() {
		int n = 0;
		for (RegistUserInfo member : HEApplication.getInstance().getLoginPacket().getRegistUserInfos()) {
			if (!"1".equals(member.status)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aFamilyMemberIsAddedWithItsDetailsUntilTheLimit() throws Exception {
		LoginPacket packet = logIn("13660100000");
		final PersonalUserMemberActivity form = Robolectric.buildActivity(PersonalUserMemberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalUserMemberActivity.class)).setup().get();
		// Pressing next on an empty form is refused before any range check.
		form.findViewById(R.id.nextMember).performClick();
		assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
		// A height of "." and a height of 300 both get the 30–250 cm message.
		type(form, "王五", "1990-05-01", ".", "60", "13660100009");
		assertEquals("请输入身高30~250厘米", ShadowToast.getTextOfLatestToast());
		type(form, "王五", "1990-05-01", "300", "60", "13660100009");
		assertEquals("请输入身高30~250厘米", ShadowToast.getTextOfLatestToast());
		// A height of 170 passes, and the next screen starts only after asynchronous work, hence
		// the wait.
		type(form, "王五", "1990-05-01", "170", "60", "13660100009");
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(form).peekNextStartedActivity() != null;
			}
		});
		Intent details = shadowOf(form).getNextStartedActivity();
		assertEquals(PersonalUserAddInfoActivity.class.getName(), details.getComponent().getClassName());
		final PersonalUserAddInfoActivity add = Robolectric.buildActivity(PersonalUserAddInfoActivity.class, details).setup().get();
		// Choosing female is expected to save sex as "1", and the pressure box saves
		// haveBloodPress as "1".
		add.findViewById(R.id.rb_member_female).performClick();
		add.findViewById(R.id.cb_member_press).performClick();
		add.findViewById(R.id.bt_member_save).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Result code 101 reports that the member was saved.
		assertEquals(101, shadowOf(add).getResultCode());
		// the new member is on the server and in the login packet the app holds
		assertEquals(2, HEApplication.getInstance().getLoginPacket().getRegistUserInfos().size());
		RegistUserInfo member = HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(1);
		assertEquals("王五", member.userName);
		assertEquals("1", member.sex);
		assertEquals("1", member.haveBloodPress);
		assertEquals("13660100009", member.mobiePhone);
		// the account is full (6 members): the server refuses the next one
		for (int i = 0; i < 4; i++) {
			StandIn.call("USERSIMPLE_SYNC", "{\"serviceNo\":\"" + packet.getServiceNo() + "\",\"userSeq\":0,\"userName\":\"成员" + i
					+ "\",\"action\":\"2\",\"status\":\"1\"}");
		}
		// The same details intent is reused, so this save repeats the earlier member's details
		// into a full account.
		PersonalUserAddInfoActivity full = Robolectric.buildActivity(PersonalUserAddInfoActivity.class, details).setup().get();
		ShadowToast.reset();
		full.findViewById(R.id.bt_member_save).performClick();
		waitForToast();
		assertEquals("不能再添加家庭成员了", ShadowToast.getTextOfLatestToast());
		// Result code 102 reports the refusal to the caller.
		assertEquals(102, shadowOf(full).getResultCode());
	}
}
