package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.net.packets.LoginPacket;

import mcloud.PeopleServices;

/** People: a one-to-one chat's history, a push on the hint screen, a message's detail. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryMessagesTest {
	/**
	 * Static, so it persists across the tests in this class, and is raised by 3 per `logIn` so
	 * every test uses fresh phones. For example, the first call uses numbers ending 03, 04 and 05,
	 * and the second uses 06, 07 and 08.
	 */
	private static int phones;

	/**
	 * Logs in only to read the new member's id; the app's login state is left untouched.
	 */
	private static String register(String phone, String name) throws Exception {
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"" + name
				+ "\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		return JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class).getRegistUserInfos().get(0).getId();
	}

	/** Logs in 张三 after registering 李四 and 王五 on other phones; returns {my id, 李四's id, 王五's id}. */
	private static String[] logIn() throws Exception {
		phones += 3;
		StandIn.server();
		String friend = register(String.valueOf(13677000001L + phones), "李四");
		String other = register(String.valueOf(13677000002L + phones), "王五");
		String me = StandIn.logIn(String.valueOf(13677000000L + phones), "张三").getRegistUserInfos().get(0).getId();
		return new String[] { me, friend, other };
	}

	/**
	 * Both types are "1" for a one-to-one message; the raw response is returned.
	 */
	private static String send(String from, String to, String text) throws Exception {
		return StandIn.call("USER_FRIEND_SEND", "{\"sendId\":\"" + from + "\",\"sendType\":\"1\",\"receiveType\":\"1\",\"receiveId\":\""
				+ to + "\",\"context\":\"" + text + "\"}");
	}

	/** The chat rows as shown: "name:text" each, mine on the user side, the other's on the far side. */
	private static String chatRows(ListView list) {
		// A row counts as mine when its user side is visible; the name and text are then read from
		// that side, otherwise from the far side.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean mine = row.findViewById(R.id.rl_user).getVisibility() == View.VISIBLE;
			text.append(((TextView) row.findViewById(mine ? R.id.tv_user_name : R.id.tv_doctor_name)).getText()).append(':')
					.append(((TextView) row.findViewById(mine ? R.id.tv_user_content : R.id.tv_doctor_content)).getText())
					.append('|');
		}
		return text.toString();
	}

	@Test
	public void aOneToOneChatOpensItsHistory() throws Exception {
		String[] ids = logIn();
		String me = ids[0];
		String friend = ids[1];
		PeopleServices.requestFriend(StandIn.server, friend, me, "");
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + me + "\",\"toId\":\"" + friend + "\",\"type\":\"2\"}");
		send(friend, me, "你好");
		send(me, friend, "今天血压正常");
		// another conversation of mine stays out of this history
		send(ids[2], me, "王五来信");
		// Takes the pushes queued for me on the server before the hub opens.
		PeopleServices.takePushes(StandIn.server, me);
		// the hub's friend row opens the one-to-one chat
		HealthContactActivity hub = Robolectric.buildActivity(HealthContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HealthContactActivity.class)).setup().get();
		final ListView contacts = (ListView) hub.findViewById(R.id.lv_contact_list);
		// Contacts load in the background, so polling waits for 李四's row.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HealthHubMessagesTest.rows(contacts).contains("李四");
			}
		});
		// Clicks the position `row` finds for 李四.
		contacts.performItemClick(null, HealthHubMessagesTest.row(contacts, "李四"), 0);
		HealthContactChatActivity chat = Robolectric.buildActivity(HealthContactChatActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		assertEquals("说点什么", ((TextView) chat.findViewById(R.id.TextView01)).getText().toString());
		// a one-to-one chat hides its top-right button (only groups show it); its click still
		// leads to the history, the only way the app builds that screen's intent
		View more = chat.findViewById(R.id.ImageView02);
		assertEquals(View.GONE, more.getVisibility());
		more.performClick();
		// The click's intent names the record screen, carries 李四's id, and marks the chat as not a
		// group.
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(HealthContactChatRecordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(friend, intent.getStringExtra("contactId"));
		assertFalse(intent.getBooleanExtra("isGroup", true));
		HealthContactChatRecordActivity record = Robolectric.buildActivity(HealthContactChatRecordActivity.class, intent).setup()
				.get();
		final ListView history = (ListView) record.findViewById(R.id.lv_health_contact);
		// Polls until the record screen has loaded at least one message.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return history.getAdapter().getCount() > 0;
			}
		});
		assertEquals("聊天记录", ((TextView) record.findViewById(R.id.actionbar_compat_text)).getText().toString());
		// Messages appear in the order they were sent, and 王五's message to me is absent.
		assertEquals("李四:你好|张三:今天血压正常|", chatRows(history));
	}

	@Test
	public void acceptingOneOfTwoRequestsMarksTheTappedOne() throws Exception {
		String[] ids = logIn();
		String me = ids[0];
		StandIn.home();
		// Both other members send me a request, so the list holds two.
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + ids[1] + "\",\"toId\":\"" + me + "\",\"type\":\"1\"}");
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + ids[2] + "\",\"toId\":\"" + me + "\",\"type\":\"1\"}");
		HealthHubMessagesTest.deliverPushes(me);
		// Built with no intent; the list is read from stored requests.
		FriendRequestListActivity requests = Robolectric.buildActivity(FriendRequestListActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.listViewfriend);
		assertEquals(2, list.getAdapter().getCount());
		// The tapped row's name is read rather than assumed, so the check does not depend on row
		// order.
		View second = list.getAdapter().getView(1, null, list);
		String tapped = ((TextView) second.findViewById(R.id.tv_user_name)).getText().toString();
		second.findViewById(R.id.buttonIs).performClick();
		StandIn.waitForToast("同意添加好友!");
		// the stored requests shown again: only the tapped one is accepted
		list = (ListView) Robolectric.buildActivity(FriendRequestListActivity.class).setup().get().findViewById(R.id.listViewfriend);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean isTapped = tapped.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
			assertEquals(isTapped ? "已同意" : "同意", ((TextView) row.findViewById(R.id.buttonIs)).getText().toString());
		}
	}

	@Test
	public void aPushedFriendRequestShowsTheHintAndAChatMessageOpensItsDetail() throws Exception {
		String[] ids = logIn();
		String me = ids[0];
		String friend = ids[1];
		StandIn.home();
		// 李四 asks to be my friend from his phone: the server pushes it (type 8) and the hint pops up
		StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + friend + "\",\"toId\":\"" + me + "\",\"type\":\"1\"}");
		HealthHubMessagesTest.deliverPushes(me);
		// The hint is started from the application context, so the application's shadow holds its
		// intent.
		Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageHintActivity.class.getName(), pushed.getComponent().getClassName());
		MessageHintActivity hint = Robolectric.buildActivity(MessageHintActivity.class, pushed).setup().get();
		assertEquals("李四", ((TextView) hint.findViewById(R.id.tv_msg)).getText().toString());
		// 李四 writes to me: a chat push (type 6) is kept but raises no hint
		send(friend, me, "晚上一起散步");
		HealthHubMessagesTest.deliverPushes(me);
		// No new activity was started for the chat push.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// 查看 opens the messages grouped by type
		hint.findViewById(R.id.btn_look).performClick();
		// 查看 closes the hint as it opens the classified list.
		assertTrue(hint.isFinishing());
		Intent look = shadowOf(hint).getNextStartedActivity();
		MessageListClassifyActivity classify = Robolectric.buildActivity(MessageListClassifyActivity.class, look).setup().get();
		ListView types = (ListView) classify.findViewById(R.id.list_msg);
		// The request type shows one unread; the chat type shows a count with no unread mark.
		assertEquals("好友申请 (1) 未读1|说点什么 (1)|", HealthHubMessagesTest.rows(types));
		// the request's row opens the friend requests
		types.performItemClick(null, HealthHubMessagesTest.row(types, "好友申请"), 0);
		MessageListActivity requests = Robolectric.buildActivity(MessageListActivity.class,
				shadowOf(classify).getNextStartedActivity()).setup().get();
		ListView requestList = (ListView) requests.findViewById(R.id.list_msg);
		// Clicking the first request row leads on to the friend request list.
		requestList.performItemClick(null, 0, 0);
		assertEquals(FriendRequestListActivity.class.getName(),
				shadowOf(requests).getNextStartedActivity().getComponent().getClassName());
		// the chat message's row opens its detail
		types.performItemClick(null, HealthHubMessagesTest.row(types, "说点什么"), 0);
		Intent chats = shadowOf(classify).getNextStartedActivity();
		// The chat type is passed as classify 6, matching the chat push type.
		assertEquals(6, chats.getIntExtra("classify", 0));
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, chats).setup().get();
		ListView messageList = (ListView) messages.findViewById(R.id.list_msg);
		assertEquals(1, messageList.getAdapter().getCount());
		messageList.performItemClick(null, 0, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		// The detail shows the sender's name as subject and the message as body.
		assertEquals("李四", ((TextView) detail.findViewById(R.id.msg_subject)).getText().toString());
		assertEquals("晚上一起散步", ((TextView) detail.findViewById(R.id.msg_body)).getText().toString());
	}
}
