/*
 * Drives the family and group chat screens end to end against the server reached through StandIn,
 * whose call method sends a named request with a JSON body and returns the reply as text. Two
 * helpers prepare accounts. One logs in a user with a second family member and sets the
 * application's login state. The other registers two users and makes a group, returning their ids.
 * Tests build activities with Robolectric, click their views, wait on background work with
 * StandIn.waitUntil or waitForToast, and check toasts, started intents, result codes and what the
 * server holds. The login packet and the score on HEApplication are shared state the screens read,
 * so tests set them before building an activity.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistNewModel;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.JSONCacheFile;
import com.solmeza.healthe100.view.AnimatedExpandableListView;

import mcloud.PeopleServices;

/**
 * People: sending in a group chat; a group's members removed and added, the group
 * deleted; editing, reminding, a note and points for family members.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCareGroupChatTest {

	/** Logs 张三 in (kept as LoginActivity keeps it) with a second family member 王五. */
	private static LoginPacket logInWithFamily(String phone) throws Exception {
		// The packet from this first login is used only for its serviceNo; the member list is
		// fetched again below, after the family member has been added.
		LoginPacket packet = StandIn.logIn(phone, "张三");
		RegistNewModel login = new RegistNewModel();
		login.setRegistNo(phone);
		login.setPwd("123456");
		JSONCacheFile.writeCacheObject(RuntimeEnvironment.getApplication(), RegistNewModel.class.getSimpleName(), login);
		// The member is added with action 2 before the second USER_LOGIN; run in the other order,
		// the returned packet would list only the first member.
		StandIn.call("USERSIMPLE_SYNC", "{\"serviceNo\":\"" + packet.getServiceNo()
				+ "\",\"userSeq\":0,\"userName\":\"王五\",\"sex\":\"1\",\"birthDate\":\"1990-05-01\",\"action\":\"2\",\"status\":\"1\"}");
		// This second login returns the packet with both members, and that packet becomes the
		// application's current login.
		packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		HEApplication.getInstance().setLoginPacket(packet);
		// the member in use, with the health flags its details form sets
		com.solmeza.healthe100.net.packets.RegistUserInfo me = packet.getRegistUserInfos().get(0);
		// The flags are set on the object held in the packet's list, so the packet and the current
		// member both carry the same values.
		me.haveBloodSugar = "0";
		me.haveBloodPress = "1";
		me.haveHeart = "0";
		me.haveCore = "0";
		HEApplication.getInstance().setLoginRegistUserInfo(me);
		// Any member the server returned without a sex is given "0"; members that have one keep
		// it.
		for (com.solmeza.healthe100.net.packets.RegistUserInfo member : packet.getRegistUserInfos()) {
			if (member.sex == null) {
				member.sex = "0";
			}
		}
		return packet;
	}

	/** 李四 registers on phone + "1", 张三 logs in on phone + "0" and makes 晨练群 with him; returns {张三's id, 李四's id, the group's id}. */
	private static String[] logInWithGroup(String phone) throws Exception {
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "1\",\"password\":\"123456\",\"memberName\":\"李四\","
				+ "\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		// The friend is logged in only to read his member id from the first entry of the reply's
		// member list.
		String friend = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "1\",\"pwd\":\"123456\"}"),
				LoginPacket.class).getRegistUserInfos().get(0).getId();
		// The owner is logged in last, on phone + "0", so his session is the one the screens use.
		String me = StandIn.logIn(phone + "0", "张三").getRegistUserInfos().get(0).getId();
		// The owner creates the group with the friend as its listed member, the id suffixed ":1";
		// the new group's id is read from the reply's groupId field.
		return new String[] { me, friend, JSON.parseObject(StandIn.call("USER_FRIEND_GROUPMANAGER", "{\"userId\":\"" + me
				+ "\",\"title\":\"晨练群\",\"groupMemberId\":\"" + friend + ":1\",\"type\":\"1\"}")).getString("groupId") };
	}

	@Test
	public void aMessageIsSentToTheGroupAndReachesTheOtherMembers() throws Exception {
		String[] ids = logInWithGroup("1366020000");
		String me = ids[0], friend = ids[1], groupId = ids[2];
		// the group row of the hub (HealthContactActivity) opens this chat
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthContactChat2Activity.class);
		intent.putExtra("userId", me);
		intent.putExtra("contactId", groupId);
		intent.putExtra("title", "晨练群");
		intent.putExtra("type", 3);
		intent.putExtra("isGroup", true);
		HealthContactChat2Activity chat = Robolectric.buildActivity(HealthContactChat2Activity.class, intent).setup().get();
		// The header shows a fixed label, not the title extra 晨练群.
		assertEquals("交流群", ((TextView) chat.findViewById(R.id.TextView01)).getText().toString());
		// An empty input is refused before any request, so the toast can be read at once without
		// waiting.
		chat.findViewById(R.id.tv_health_contact_send).performClick();
		assertEquals("聊天内容不能为空", ShadowToast.getTextOfLatestToast());
		final EditText input = (EditText) chat.findViewById(R.id.et_health_contact);
		input.requestFocus();
		// The shadow's current focus is set as well, so the activity's getCurrentFocus returns the
		// input.
		shadowOf(chat).setCurrentFocus(input);
		input.setText("明早六点集合");
		chat.findViewById(R.id.tv_health_contact_send).performClick();
		// The input is cleared once the send completes, and that is the only signal waited on
		// before the server is checked.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return input.getText().length() == 0;
			}
		});
		// kept in the group's history and pushed to 李四 as a group message (type 6, kind 3)
		assertTrue(StandIn.call("USER_FRIEND_CHATHISTORY", "{\"userId\":\"" + friend + "\",\"familyId\":\"\",\"groupId\":\""
				+ groupId + "\",\"sendTime\":\"\"}").contains("%E6%98%8E%E6%97%A9"));
		// The history is read as the friend and searched for a percent-encoded fragment, so the
		// check depends on the server storing chat text encoded. takePushes returns the pushes
		// recorded for the friend, and only the last one is checked, so any earlier push does not
		// change the result.
		java.util.List<String[]> pushes = PeopleServices.takePushes(StandIn.server, friend);
		assertEquals("晨练群", pushes.get(pushes.size() - 1)[0]);
		assertTrue(pushes.get(pushes.size() - 1)[1].startsWith("明早六点集合^6^3^"));
		// one who has left the group can no longer send in it
		StandIn.call("USER_FRIEND_QUIT", "{\"userId\":\"" + me + "\",\"groupId\":\"" + groupId + "\"}");
		// The toast record is cleared after quitting, so the failure toast waited for below can
		// only come from this send.
		ShadowToast.reset();
		input.setText("还在吗");
		// The screen still holds the group id, so the send is attempted and its failure shows as
		// the upload-failure toast.
		chat.findViewById(R.id.tv_health_contact_send).performClick();
		StandIn.waitForToast("上传聊天内容失败，请检查网络设置");
	}

	/** The hub's group row opens the chat with the group's members, and its 群成员 button their list. */
	private static HealthChatMembersActivity groupMembers(int count) throws Exception {
		// The hub loads its contacts in the background; the wait ends once the last row is the
		// group's title, which the test expects to be the final row.
		final HealthContactActivity hub = Robolectric.buildActivity(HealthContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthContactActivity.class)).setup().get();
		final ListView contacts = (ListView) hub.findViewById(R.id.lv_contact_list);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "晨练群".equals(contacts.getItemAtPosition(contacts.getCount() - 1));
			}
		});
		// The click starts the chat screen asynchronously. peekNextStartedActivity looks at the
		// queued intent without taking it, and getNextStartedActivity then takes it to build the
		// chat.
		contacts.performItemClick(null, contacts.getCount() - 1, 0);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(hub).peekNextStartedActivity() != null;
			}
		});
		HealthContactChatActivity chat = Robolectric.buildActivity(HealthContactChatActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		// The title carries the member count. With the owner and one friend it reads 晨练群(2人), and
		// the members list must then show two rows.
		assertEquals("晨练群(" + count + "人)", ((TextView) chat.findViewById(R.id.TextView01)).getText().toString());
		chat.findViewById(R.id.ImageView02).performClick();
		HealthChatMembersActivity members = Robolectric.buildActivity(HealthChatMembersActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals(count, ((ListView) members.findViewById(R.id.ListView01)).getCount());
		return members;
	}

	@Test
	public void theGroupsOwnerRemovesAndAddsMembersAndDeletesTheGroup() throws Exception {
		String[] ids = logInWithGroup("1366020003");
		String me = ids[0], friend = ids[1];
		// The friend asks to be the owner's friend and the owner accepts with type 2. This makes
		// the friend someone the owner can add back to the group later.
		PeopleServices.requestFriend(StandIn.server, friend, me, "");
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + me + "\",\"toId\":\"" + friend + "\",\"type\":\"2\"}");
		// This body is kept for the final request, which checks that the server no longer knows
		// the group.
		final String group = "{\"userId\":\"" + me + "\",\"groupId\":\"" + ids[2] + "\"}";

		// the owner ticks 李四 and removes him
		HealthChatMembersActivity members = groupMembers(2);
		ListView list = (ListView) members.findViewById(R.id.ListView01);
		// bt_del_friend is clicked before bt_delete; with no row ticked, bt_delete only shows a
		// toast and sends nothing.
		members.findViewById(R.id.bt_del_friend).performClick();
		members.findViewById(R.id.bt_delete).performClick();
		assertEquals("请选择要删除的群组成员！", ShadowToast.getTextOfLatestToast());
		// populateItems lays out the rows, so getChildAt returns real row views to click.
		shadowOf(list).populateItems();
		// The friend's row follows the order of HEApplication.groupMembers. It is 0 when the
		// friend is listed first and otherwise 1, as the group has two members.
		int li = HEApplication.getInstance().groupMembers.get(0).getUserId().equals(friend) ? 0 : 1;
		list.performItemClick(list.getChildAt(li), li, 0);
		members.findViewById(R.id.bt_delete).performClick();
		StandIn.waitForToast("删除好友成功");
		// Removal ends with result code 102; adding below ends with 101 and deleting the group
		// with 103.
		assertEquals(102, shadowOf(members).getResultCode());

		// adds his friend 李四 back, the only one not in the group
		members = groupMembers(1);
		// With one member left the count is 1. The chooser's intent is kept so that its result can
		// be handed back to this screen.
		members.findViewById(R.id.bt_add_friend).performClick();
		Intent adding = shadowOf(members).getNextStartedActivity();
		final HealthAddFriendActivity add = Robolectric.buildActivity(HealthAddFriendActivity.class, adding).setup().get();
		// getRealChildView(1, 0) builds the first child of the chooser's second group, and
		// clicking it ticks the friend; TextView10 then confirms the choice.
		AnimatedExpandableListView choices = (AnimatedExpandableListView) add.findViewById(R.id.ListView01);
		((AnimatedExpandableListView.AnimatedExpandableListAdapter) choices.getExpandableListAdapter())
				.getRealChildView(1, 0, true, null, choices).performClick();
		add.findViewById(R.id.TextView10).performClick();
		// The chooser finishes once the add completes. Its result code and intent are then
		// delivered to the members screen with receiveResult, as the framework would do on return.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		shadowOf(members).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(101, shadowOf(members).getResultCode());

		// and deletes the group
		members = groupMembers(2);
		// Deleting asks for confirmation first, and the positive button of the latest AlertDialog
		// confirms it.
		members.findViewById(R.id.actionbar_right_btn).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitForToast("删除交流群成功");
		assertEquals(103, shadowOf(members).getResultCode());
		// The member list request for the deleted group now answers that the group id is not
		// found.
		assertTrue(StandIn.call("USER_FRIEND_GROUPMEMBER_LIST", group).contains("groupId is not found!"));
	}

	@Test
	public void aFamilyMemberIsEditedFromTheSettings() throws Exception {
		logInWithFamily("13660200010");
		// settings -> the first row (个人设置) opens the member in use for editing
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		settings.onItemClick(null, null, 0, 0);
		PersonalUserActivity edit = Robolectric.buildActivity(PersonalUserActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.edtUserName);
		assertEquals("张三", name.getText().toString());
		((EditText) edit.findViewById(R.id.edtYear)).setText("1980-01-01");
		((EditText) edit.findViewById(R.id.edtHeight)).setText("300");
		((EditText) edit.findViewById(R.id.edtWight)).setText("60");
		// A height of 300 is over the 250 cm limit and is refused with a toast.
		edit.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入身高不超过250厘米", ShadowToast.getTextOfLatestToast());
		name.setText("");
		// This click still has a height of 300, yet the completeness message is shown. So the
		// empty-field check runs before the height limit.
		edit.findViewById(R.id.btnCommit).performClick();
		assertEquals("请把信息填写完整", ShadowToast.getTextOfLatestToast());
		name.setText("张三丰");
		((EditText) edit.findViewById(R.id.edtHeight)).setText("172");
		// The toast record is cleared so that waitForToast can only match the success toast from
		// this submit.
		ShadowToast.reset();
		edit.findViewById(R.id.btnCommit).performClick();
		StandIn.waitForToast("提交成功");
		// the server holds the new name and the app's login packet too
		assertEquals("张三丰", HEApplication.getInstance().getLoginPacket().getRegistUserInfos().get(0).userName);
		// The login reply may carry the new name as plain text or percent-encoded, so either form
		// passes.
		assertTrue(StandIn.call("USER_LOGIN", "{\"registNo\":\"13660200010\",\"pwd\":\"123456\"}").contains("张三丰")
				|| StandIn.call("USER_LOGIN", "{\"registNo\":\"13660200010\",\"pwd\":\"123456\"}").contains("%E5%BC%A0%E4%B8%89%E4%B8%B0"));
	}

	@Test
	public void theMemberListRemindsToAddAMember() throws Exception {
		StandIn.logIn("13660200020", "张三");
		UsersMenuActivity members = Robolectric.buildActivity(UsersMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsersMenuActivity.class)).setup().get();
		Intent remind = shadowOf(members).getNextStartedActivity();
		// The member list may start other screens when it is created. The loop takes the queued
		// intents in order and drops each one until it reaches the reminder's intent or runs out.
		while (remind != null && !UserRemindActivity.class.getName().equals(remind.getComponent().getClassName())) {
			remind = shadowOf(members).getNextStartedActivity();
		}
		UserRemindActivity screen = Robolectric.buildActivity(UserRemindActivity.class, remind).setup().get();
		screen.findViewById(R.id.label_add_user).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalUserActivity.class.getName(), add.getComponent().getClassName());
		// The editor is started with the add extra set to true, and the reminder screen finishes
		// itself as it starts the editor.
		assertTrue(add.getBooleanExtra("add", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNoteIsWrittenToAFamilyMember() throws Exception {
		logInWithFamily("13660200030");
		// the member row's "说点什么" (FamilyUserMenuAdapter) opens the note with the member's name
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaySomethingActivity.class);
		intent.putExtra("name", "王五");
		SaySomethingActivity say = Robolectric.buildActivity(SaySomethingActivity.class, intent).setup().get();
		View note = say.findViewById(R.id.allview);
		EditText text = (EditText) say.findViewById(R.id.sayedt);
		// With the input empty, send leaves the note view hidden.
		say.findViewById(R.id.send).performClick();
		assertTrue(note.getVisibility() != View.VISIBLE);
		text.setText("记得按时吃药");
		say.findViewById(R.id.send).performClick();
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals("记得按时吃药", ((TextView) say.findViewById(R.id.content)).getText().toString());
		// A send with text shows the note, copies the text into the content view and empties the
		// input.
		assertEquals("", text.getText().toString());
	}

	@Test
	public void pointsAreSharedWithTheOtherMembersWhileTheyLast() throws Exception {
		logInWithFamily("13660200040");
		// The starting score is a static on HEApplication, so it is set before the screen reads it
		// and stays set for the second screen below.
		HEApplication.DEFAULTSCORE = 100;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreShareActivity.class);
		intent.putExtra("name", "王五");
		ScoreShareActivity share = Robolectric.buildActivity(ScoreShareActivity.class, intent).setup().get();
		ListView list = (ListView) share.findViewById(R.id.user_record_listview);
		// the header and the other member 王五
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is built before ets[0] is read; position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		EditText points = ((com.solmeza.healthe100.adapter.FamilyUserMenuAdapter2) ((android.widget.HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter()).ets[0];
		assertTrue(row != null);
		points.setText("30");
		share.findViewById(R.id.submitShare).performClick();
		// Sharing 30 from 100 leaves 70.
		assertEquals("70", ((TextView) share.findViewById(R.id.scores)).getText().toString());
		points.setText("80");
		share.findViewById(R.id.submitShare).performClick();
		// Asking for 80 when only 70 are left is refused, and the score stays at 70.
		assertEquals("积分不够！", ShadowToast.getTextOfLatestToast());
		assertEquals("70", ((TextView) share.findViewById(R.id.scores)).getText().toString());

		// a family longer than the list: rows not shown yet give nothing, and a row scrolled away
		// keeps its own points
		for (int i = 0; i < 12; i++) {
			// Twelve members are added straight into the login packet, not through the server,
			// which makes the family longer than the list can show at once.
			RegistUserInfo member = new RegistUserInfo();
			member.userName = "成员" + i;
			member.sex = "1";
			member.birthDate = "1990-05-01";
			member.status = "1";
			member.userSeq = 10 + i;
			HEApplication.getInstance().getLoginPacket().getRegistUserInfos().add(member);
		}
		// The rebuilt screen starts from the 70 left by the earlier share.
		share = Robolectric.buildActivity(ScoreShareActivity.class, intent).setup().get();
		list = (ListView) share.findViewById(R.id.user_record_listview);
		// Idling the main looper runs the queued layout work, so the visible rows and their fields
		// exist before ets[0] is set.
		shadowOf(Looper.getMainLooper()).idle();
		((com.solmeza.healthe100.adapter.FamilyUserMenuAdapter2) ((android.widget.HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter()).ets[0].setText("30");
		share.findViewById(R.id.submitShare).performClick();
		// 70 - 30 = 40. Only the first row holds points, and the rows not yet shown add nothing.
		assertEquals("40", ((TextView) share.findViewById(R.id.scores)).getText().toString());
		// The list is scrolled by half its height at a time, idling after each step, until the
		// last row is visible.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		share.findViewById(R.id.submitShare).performClick();
		// Submitting again takes another 30 (40 - 30 = 10). The first row, now scrolled away,
		// still gives its 30, and the rows newly shown give nothing.
		assertEquals("10", ((TextView) share.findViewById(R.id.scores)).getText().toString());
	}

	@Test
	public void theNoteAndPointsScreensOpenForAMemberRegisteredThroughTheApp() throws Exception {
		// registered with the fields RegisterActivity sends: none of the health flags
		StandIn.logIn("13660200050", "张三");
		// The member is registered without health flags, and each screen must still open and show
		// the "no" choice for an unset flag.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaySomethingActivity.class);
		intent.putExtra("name", "张三");
		SaySomethingActivity say = Robolectric.buildActivity(SaySomethingActivity.class, intent).setup().get();
		assertTrue(((RadioButton) say.findViewById(R.id.radio_blood_sugar_no)).isChecked());
		intent = new Intent(RuntimeEnvironment.getApplication(), ScoreShareActivity.class);
		intent.putExtra("name", "张三");
		ScoreShareActivity share = Robolectric.buildActivity(ScoreShareActivity.class, intent).setup().get();
		assertTrue(((RadioButton) share.findViewById(R.id.radio_haveCore_no)).isChecked());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		settings.onItemClick(null, null, 0, 0);
		PersonalUserActivity edit = Robolectric.buildActivity(PersonalUserActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertTrue(((RadioButton) edit.findViewById(R.id.radio_blood_pressure_no)).isChecked());
	}
}
