/*
 * Drives the health-interaction hub, group creation and the message lists against the server, with
 * 张三 logged in and 李四 registered as the other party. logInWithFriendPhone gives each test two
 * fresh phone numbers. Server calls then set up the friendship, groups and messages, and
 * deliverPushes hands queued pushes to the app and runs the main looper so their handlers finish.
 * rows flattens a list into its item strings for whole-list assertions, and row finds an item by
 * prefix for clicking. Several screens load over the network, so the tests wait for rows or
 * started screens before reading them.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;

import mcloud.PeopleServices;

/** People: the health-interaction hub and the messages grouped by type. */
@RunWith(RobolectricTestRunner.class)
public class HealthHubMessagesTest {
	/**
	 * Shared by all tests in the class, so each call gets numbers not used earlier in the run.
	 */
	private static int phones;

	/** Logs in 张三 after registering 李四 on another phone; returns {my id, 李四's id}. */
	private static String[] logInWithFriendPhone() throws Exception {
		// Steps by two: with phones at 2, 李四 gets 13660000003 and 张三 13660000002, and the next
		// call uses 5 and 4.
		phones += 2;
		String friendPhone = String.valueOf(13660000001L + phones);
		StandIn.server();
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + friendPhone
				+ "\",\"password\":\"123456\",\"memberName\":\"李四\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		// 李四 is logged in only to learn his id; 张三 logs in last, so the app's session is his.
		String friend = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + friendPhone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class).getRegistUserInfos().get(0).getId();
		LoginPacket packet = StandIn.logIn(String.valueOf(13660000000L + phones), "张三");
		return new String[] { packet.getRegistUserInfos().get(0).getId(), friend };
	}

	/**
	 * Delivers each push queued for userId with its two parts, then idles the main looper so the
	 * work the pushes posted has run before the caller asserts.
	 */
	static void deliverPushes(String userId) {
		for (String[] push : PeopleServices.takePushes(StandIn.server, userId)) {
			JPushInterface.deliver(RuntimeEnvironment.getApplication(), push[0], push[1]);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Joins each adapter item's string with a trailing bar; an empty list gives an empty string.
	 */
	static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			text.append(adapter.getItem(i)).append('|');
		}
		return text.toString();
	}

	/**
	 * Returns the first row that starts with prefix; a missing row fails with the list's contents.
	 */
	static int row(ListView list, String prefix) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).startsWith(prefix)) {
				return i;
			}
		}
		throw new AssertionError(prefix + " not in " + rows(list));
	}

	@Test
	public void theHubListsContactsAndGroupsWithUnreadCountsAndOpensTheChat() throws Exception {
		String[] ids = logInWithFriendPhone();
		final String me = ids[0];
		String friend = ids[1];
		// 李四 asks 张三 to be friends and 张三 answers, so 李四 is listed under 我的好友.
		PeopleServices.requestFriend(StandIn.server, friend, me, "");
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + me + "\",\"toId\":\"" + friend + "\",\"type\":\"2\"}");
		// Creates the group 晨练群 with 李四 as a member.
		StandIn.call("USER_FRIEND_GROUPMANAGER", "{\"userId\":\"" + me + "\",\"title\":\"晨练群\",\"groupMemberId\":\"" + friend
				+ ":1\",\"type\":\"1\"}");
		// Drops the pushes raised so far, so only the two messages below are delivered.
		PeopleServices.takePushes(StandIn.server, me);
		// 李四 writes twice while home is open and the hub closed: each kept once as unread for its row
		StandIn.home();
		StandIn.call("USER_FRIEND_SEND", "{\"sendId\":\"" + friend + "\",\"receiveId\":\"" + me + "\",\"context\":\"你好\"}");
		StandIn.call("USER_FRIEND_SEND", "{\"sendId\":\"" + friend + "\",\"receiveId\":\"" + me + "\",\"context\":\"在吗\"}");
		deliverPushes(me);
		// a measurement screen's 切换 opens it too (here the oxygen screen's)
		X100BloodOxygenActivity oxygen = Robolectric.buildActivity(X100BloodOxygenActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), X100BloodOxygenActivity.class)).setup().get();
		// The oxygen screen's switch button starts the hub by class.
		oxygen.findViewById(R.id.switchuser).performClick();
		assertEquals(HealthContactActivity.class.getName(), shadowOf(oxygen).getNextStartedActivity().getComponent().getClassName());
		// the home tile 健康互动
		HealthContactActivity hub = Robolectric.buildActivity(HealthContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthContactActivity.class)).setup().get();
		final ListView list = (ListView) hub.findViewById(R.id.lv_contact_list);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).contains("晨练群");
			}
		});
		// Headings and rows appear in display order; 李四's row carries his two unread messages.
		assertEquals("家庭成员|我的好友|李四 (2)|我的医生|交流群|晨练群|", rows(list));
		// The row position comes from the prefix, so the count in the label does not matter.
		list.performItemClick(null, row(list, "李四"), 0);
		Intent chat = shadowOf(hub).getNextStartedActivity();
		assertEquals(HealthContactChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("contactId"));
		// A contact chat opens with type 1 and the contact's id.
		assertEquals(1, chat.getIntExtra("type", 0));
		list.performItemClick(null, row(list, "晨练群"), 0);
		final HealthContactActivity opening = hub;
		// Opening a group is asynchronous, unlike opening a contact, so the start is awaited.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(opening).peekNextStartedActivity() != null;
			}
		});
		Intent group = shadowOf(hub).getNextStartedActivity();
		assertEquals(HealthContactChatActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getBooleanExtra("isGroup", false));
		// The group intent carries its member count.
		assertEquals(2, group.getIntExtra("groupCount", 0));
		// a heading opens nothing; "创建" opens the group creation with the loaded contacts
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		hub.findViewById(R.id.actionbar_right_btn).performClick();
		assertEquals(HealthCreGroupActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The hub's load filled the shared friend list that group creation reads.
		assertEquals("李四", com.solmeza.healthe100.utils.GlobalConstant.friendList.get(0).getRealName());
		// the server refuses a member it does not know: the hub says so and keeps what it holds
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), 9);
		// Clears earlier toasts so the wait below sees only the failure's.
		ShadowToast.reset();
		final HealthContactActivity again = Robolectric.buildActivity(HealthContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthContactActivity.class)).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("联系人加载失败", ShadowToast.getTextOfLatestToast());
		// The new hub still lists the group after the failed load.
		assertTrue(rows((ListView) again.findViewById(R.id.lv_contact_list)).contains("晨练群"));
	}

	@Test
	public void aGroupIsCreatedFromTheHub() throws Exception {
		String[] ids = logInWithFriendPhone();
		PeopleServices.requestFriend(StandIn.server, ids[1], ids[0], "");
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + ids[0] + "\",\"toId\":\"" + ids[1] + "\",\"type\":\"2\"}");
		// The controller is kept so the hub can be paused and resumed later.
		org.robolectric.android.controller.ActivityController<HealthContactActivity> controller = Robolectric.buildActivity(
				HealthContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), HealthContactActivity.class)).setup();
		HealthContactActivity hub = controller.get();
		final ListView list = (ListView) hub.findViewById(R.id.lv_contact_list);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).contains("李四");
			}
		});
		hub.findViewById(R.id.actionbar_right_btn).performClick();
		final HealthCreGroupActivity create = Robolectric.buildActivity(HealthCreGroupActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		// Creating a group with no member ticked is refused at once.
		create.findViewById(R.id.TextView10).performClick();
		assertEquals("请先选择群组成员", ShadowToast.getTextOfLatestToast());
		// tick 李四 under 我的好友 and name the group
		com.solmeza.healthe100.view.AnimatedExpandableListView members = (com.solmeza.healthe100.view.AnimatedExpandableListView) create
				.findViewById(R.id.ListView01);
		((com.solmeza.healthe100.view.AnimatedExpandableListView.AnimatedExpandableListAdapter) members.getExpandableListAdapter())
				.getRealChildView(1, 0, true, null, members).performClick();
		((android.widget.EditText) create.findViewById(R.id.et_group_name)).setText("散步群");
		// With 李四 ticked as child 0 of group 1 and a name set, creation goes to the server, and
		// the screen finishes when it is done.
		create.findViewById(R.id.TextView10).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return create.isFinishing();
			}
		});
		assertEquals("群组创建成功", ShadowToast.getTextOfLatestToast());
		// back on the hub the new group is listed
		controller.pause().resume();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).contains("散步群");
			}
		});
	}

	@Test
	public void messagesAreGroupedByTypeAndOpenTheirList() throws Exception {
		String[] ids = logInWithFriendPhone();
		StandIn.home();
		PeopleServices.requestFriend(StandIn.server, ids[1], ids[0], "我是李四");
		// Delivers the friend request push, which the classify screen counts.
		deliverPushes(ids[0]);
		// the home menu's 消息
		MessageListClassifyActivity classify = Robolectric.buildActivity(MessageListClassifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageListClassifyActivity.class)).setup().get();
		ListView list = (ListView) classify.findViewById(R.id.list_msg);
		// One type, the friend request, shown with its count and unread number.
		assertEquals("好友申请 (1) 未读1|", rows(list));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(classify).getNextStartedActivity();
		// The clicked type reaches the list screen as classify 8.
		assertEquals(8, intent.getIntExtra("classify", 0));
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
		ListView messageList = (ListView) messages.findViewById(R.id.list_msg);
		assertEquals(1, messageList.getAdapter().getCount());
		// a long press saves it
		messageList.getOnItemLongClickListener().onItemLongClick(messageList, null, 0, 0);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_message_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The saved-messages button opens the collection, which now holds the saved message.
		classify.findViewById(R.id.bt_show_message_collection).performClick();
		Intent saved = shadowOf(classify).getNextStartedActivity();
		assertEquals(MessageCollectionListActivity.class.getName(), saved.getComponent().getClassName());
		MessageCollectionListActivity collection = Robolectric.buildActivity(MessageCollectionListActivity.class, saved).setup().get();
		assertEquals(1, ((ListView) collection.findViewById(R.id.list_msg_collection)).getAdapter().getCount());
		// the settings' 消息 row opens the list with no type chosen: the untyped messages, none here
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		// Settings row 1 starts the message list without a classify extra.
		settings.onItemClick(null, null, 1, 1);
		MessageListActivity untyped = Robolectric.buildActivity(MessageListActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// Only untyped messages are listed; the friend request has a type, so there are none.
		assertEquals(0, ((ListView) untyped.findViewById(R.id.list_msg)).getAdapter().getCount());
	}
}
