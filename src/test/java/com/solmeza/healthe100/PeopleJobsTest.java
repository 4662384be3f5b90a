/*
 * Exercises the social screens: the personal centre, friend search, friend requests and one-to-one
 * chat. Before each test, logIn registers two fresh members and then logs in as the first with the
 * same USER_LOGIN call the app uses, storing the packet, first user, service number and user
 * sequence in HEApplication and HomeActivity. Tests then build screens with Robolectric, wait on
 * asynchronous replies with StandIn.waitUntil or waitForToast, and check server state through
 * PeopleServices and direct StandIn.call requests. The chat test advances the main looper by hand
 * because its screen refreshes on a timer.
 */
package com.solmeza.healthe100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.mod.PersonInfoMod;
import com.solmeza.healthe100.net.packets.LoginPacket;

import mcloud.PeopleServices;

/** People: the personal centre, finding and adding friends, chat, pushes. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
	/**
	 * Advanced by 2 before each test so that every test registers two phone numbers that earlier
	 * tests in the same run have not used: the test's own number is the base plus phones, and the
	 * friend's is one more.
	 */
	private static int phones;
	/**
	 * Server id of the logged-in member; friend holds the second member's id.
	 */
	private String me;
	private String myPhone;
	private String friend;
	private String friendPhone;

	/** Registers a member on the stand-in server and returns its id. */
	private static String register(String phone, String name) throws Exception {
		// The registration response is not read; a login follows only to fetch the new member's id
		// from its first registered user.
		StandIn.call("USER_REGISTER", "{\"phoneNo\":\"" + phone + "\",\"password\":\"123456\",\"memberName\":\"" + name
				+ "\",\"birthDate\":\"1980-01-01\",\"sex\":\"0\"}");
		return JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + phone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class).getRegistUserInfos().get(0).getId();
	}

	@Before
	public void logIn() throws Exception {
		StandIn.server();
		phones += 2;
		myPhone = String.valueOf(13700000000L + phones);
		friendPhone = String.valueOf(13700000001L + phones);
		me = register(myPhone, "张三");
		friend = register(friendPhone, "李四");
		// logged in as the app's login does
		LoginPacket packet = JSON.parseObject(StandIn.call("USER_LOGIN", "{\"registNo\":\"" + myPhone + "\",\"pwd\":\"123456\"}"),
				LoginPacket.class);
		// The same packet, first user, service number and user sequence are stored where the app's
		// own login stores them, so screens built afterwards see this member as logged in.
		HEApplication.getInstance().setLoginPacket(packet);
		HEApplication.getInstance().setLoginRegistUserInfo(packet.getRegistUserInfos().get(0));
		HomeActivity.setServiceNo(RuntimeEnvironment.getApplication(), packet.getServiceNo());
		HomeActivity.setUserSeq(RuntimeEnvironment.getApplication(), packet.getRegistUserInfos().get(0).getUserSeq());
	}

	/** The personal centre once USER_FRIEND_INFO has answered, and what it loaded. */
	private PersonInfoMod personalCentre() throws Exception {
		final X100PersonalInfoActivity centre = Robolectric.buildActivity(X100PersonalInfoActivity.class).setup().get();
		// personInfoMod is private, so it is read by reflection; polling ends once it holds a
		// non-empty app-user list, and the field is read again for the return value.
		final java.lang.reflect.Field field = X100PersonalInfoActivity.class.getDeclaredField("personInfoMod");
		field.setAccessible(true);
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				PersonInfoMod loaded = (PersonInfoMod) field.get(centre);
				return loaded != null && loaded.getAppUser() != null && !loaded.getAppUser().isEmpty();
			}
		});
		return (PersonInfoMod) field.get(centre);
	}

	@Test
	public void findAFriendByPhoneFromThePersonalCentre() throws Exception {
		PersonInfoMod mine = personalCentre();
		assertEquals("张三", mine.getAppUser().get(0).getUserName());
		// A newly registered member starts with no friends.
		assertEquals(0, mine.getUseFriend().size());
		// the friends row's "+" opens the search with the loaded centre
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), X100AddFriendActivity.class);
		intent.putExtra("currentUser", mine);
		final X100AddFriendActivity search = Robolectric.buildActivity(X100AddFriendActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.EditText01)).setText(friendPhone);
		search.findViewById(R.id.Button01).performClick();
		// Relativelayout05 becomes visible once a member is found for the number.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return search.findViewById(R.id.Relativelayout05).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("李四", ((TextView) search.findViewById(R.id.TextView06)).getText().toString());
		// an unknown phone finds no one
		((EditText) search.findViewById(R.id.EditText01)).setText("13999999999");
		search.findViewById(R.id.Button01).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// For an unknown number TextView07 is shown instead, and the result row is left
				// invisible rather than gone.
				return search.findViewById(R.id.TextView07).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, search.findViewById(R.id.Relativelayout05).getVisibility());
	}

	@Test
	public void aFriendRequestFromAProfileIsCountedOnceOnHomeAndAccepted() throws Exception {
		// 李四, on his phone, asks from 张三's centre (a stranger's) without a note
		StandIn.logIn(friendPhone, "李四");
		Intent profile = new Intent(RuntimeEnvironment.getApplication(), X100OtherPersInfoActivity.class);
		profile.putExtra("userId", me);
		// privacyType 4 is the value the search result passes when it opens a stranger's centre,
		// as QrScanFriendTest checks.
		profile.putExtra("privacyType", "4");
		X100OtherPersInfoActivity centre = Robolectric.buildActivity(X100OtherPersInfoActivity.class, profile).setup().get();
		centre.findViewById(R.id.bt_other_action).performClick();
		StandIn.waitForToast("好友申请已发送");
		// 张三 logs in: home takes the request that was not pushed to him, once
		StandIn.logIn(myPhone, "张三");
		StandIn.home();
		// pid is read after switching back to the first member, because the friend requests are
		// stored locally under it.
		final String pid = HEApplication.getInstance().getLoginUserInfoPid();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MessageTable.getInstance().readHMessageFriendList(pid).isEmpty();
			}
		});
		MessageListClassifyActivity types = Robolectric.buildActivity(MessageListClassifyActivity.class).setup().get();
		// The message-types list must show a single friend-request row with one request, one
		// unread, so the request was stored only once.
		assertEquals("好友申请 (1) 未读1|", HealthHubMessagesTest.rows((ListView) types.findViewById(R.id.list_msg)));
		List<HMessage> requests = MessageTable.getInstance().readHMessageFriendList(pid);
		assertEquals("李四", requests.get(0).getBody());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendRequestActivity.class);
		// The chosen request is handed to the answer screen as fastjson text under the HMessage
		// extra.
		intent.putExtra("HMessage", JSON.toJSONString(requests.get(0)));
		FriendRequestActivity answer = Robolectric.buildActivity(FriendRequestActivity.class, intent).setup().get();
		assertEquals("李四", ((TextView) answer.findViewById(R.id.friend_name)).getText().toString());
		// Reset so that the wait below ends only on a toast raised by the accept click.
		ShadowToast.reset();
		answer.findViewById(R.id.friend_ok_Button).performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("同意添加好友!", ShadowToast.getTextOfLatestToast());
		// Accepting records the friendship on the server in both directions.
		assertTrue(PeopleServices.friendsOf(StandIn.server, me).contains(friend));
		assertTrue(PeopleServices.friendsOf(StandIn.server, friend).contains(me));
		// A newly built personal centre then lists the friend.
		assertEquals("李四", personalCentre().getUseFriend().get(0).getRealName());
		// answering it once more is refused by the server
		assertTrue(StandIn.call("USER_FRIEND_CHOOSE", "{\"userId\":\"" + me + "\",\"toId\":\"" + friend + "\",\"type\":\"2\"}")
				.contains("request is not found!"));
	}

	@Test
	public void chatOneToOneSendsAndShowsTheConversation() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthContactChatActivity.class);
		intent.putExtra("userId", me);
		intent.putExtra("contactId", friend);
		// type 1 with isGroup false opens a one-to-one chat with the contact.
		intent.putExtra("type", 1);
		intent.putExtra("isGroup", false);
		final HealthContactChatActivity chat = Robolectric.buildActivity(HealthContactChatActivity.class, intent).setup().get();
		assertEquals("说点什么", ((TextView) chat.findViewById(R.id.TextView01)).getText().toString());
		chat.findViewById(R.id.tv_health_contact_send).performClick();
		// An empty message is refused on the screen before any request.
		assertEquals("聊天内容不能为空", ShadowToast.getTextOfLatestToast());
		final EditText input = (EditText) chat.findViewById(R.id.et_health_contact);
		// the user taps the field (Robolectric keeps the activity's focused view itself)
		input.requestFocus();
		shadowOf(chat).setCurrentFocus(input);
		input.setText("今天血压正常");
		chat.findViewById(R.id.tv_health_contact_send).performClick();
		// The cleared input field is the test's sign that the message was sent.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return input.getText().length() == 0;
			}
		});
		// the friend answers from the other phone; the open chat polls and shows both
		StandIn.call("USER_FRIEND_SEND", "{\"sendId\":\"" + friend + "\",\"sendType\":\"1\",\"receiveType\":\"1\",\"receiveId\":\""
				+ me + "\",\"context\":\"好的\"}");
		final ListView list = (ListView) chat.findViewById(R.id.lv_health_contact);
		// Each check advances the main looper by one 2-second period so the screen's timed refresh
		// can run; two rows mean the sent message and the friend's reply.
		StandIn.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the screen asks again every 2 s
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		// the friend's message is also pushed to me (type 6): stored for the chat screen
		assertEquals(1, PeopleServices.takePushes(StandIn.server, me).size());
	}
}
