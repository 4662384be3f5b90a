/*
 * Exercises MessageTable against a database that DbTestSupport.reset() wipes after each test, so
 * every test sees only the rows it saved itself. Messages come from one helper and are saved under
 * a pid string. The tests then check unread counts and lists, marking messages as read by type and
 * chat type, and update, delete and clear by message id or pid. In these tests, state 2 behaves as
 * unread and state 1 as read.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	/**
	 * The subject is "s" plus the id, so a row read back can be tied to the message that made it,
	 * as the heart row is tied to "s1".
	 */
	private static HMessage message(String id, int type, int state, String chatType) {
		HMessage msg = new HMessage();
		msg.setId(id);
		msg.setSubject("s" + id);
		msg.setType(type);
		msg.setState((byte) state);
		msg.setChatType(chatType);
		return msg;
	}

	@Test
	public void unreadCountFollowsStateAndMarkingAsRead() {
		MessageTable table = MessageTable.getInstance();
		table.save(message("1", 3, 2, null), "A1_05");
		table.save(message("2", 3, 2, null), "A1_05");
		table.save(message("3", 4, 2, null), "A1_05");
		table.save(message("4", 3, 1, null), "A1_05");
		table.save(message("5", 3, 2, null), "B2_01");
		// Only rows of pid A1_05 in state 2 count, whatever their type: ids 1, 2 and 3 make 3. Id
		// 4 is in state 1 and id 5 belongs to another pid. The count comes back as a String.
		assertEquals("3", table.queryMessageAsNoReadCount("A1_05"));

		// The first argument acts as a message type here: rows 1 and 2 of type 3 turn read, and
		// the type-4 row 3 is left, giving 1. Read as message id "3", the count would have been 2.
		// The B2_01 row is untouched.
		table.upadteState("3", "A1_05");
		assertEquals("1", table.queryMessageAsNoReadCount("A1_05"));
		assertEquals("1", table.queryMessageAsNoReadCount("B2_01"));
	}

	@Test
	public void unreadListKeepsOnlyTypeAndChatTypeAsked() {
		MessageTable table = MessageTable.getInstance();
		table.save(message("1", 5, 2, "heart"), "A1_05");
		table.save(message("2", 5, 2, "lung"), "A1_05");
		table.save(message("3", 5, 1, "heart"), "A1_05");
		table.save(message("4", 6, 2, "heart"), "A1_05");

		// The plain list keeps every type-5 row in any state (ids 1, 2, 3). The ReadNo list keeps
		// only state 2 (ids 1 and 2), and with chat type "heart" only id 1.
		assertEquals(3, table.readHMessageMessageList("A1_05", 5).size());
		assertEquals(2, table.readHMessageMessageReadNoList("A1_05", 5).size());
		List<HMessage> heart = table.readHMessageMessageReadNoList("A1_05", 5, "heart");
		assertEquals(1, heart.size());
		assertEquals("s1", heart.get(0).getSubject());
		assertEquals(2, heart.get(0).getState());

		// Marks type-5 "heart" rows read, so only the "lung" row stays unread.
		table.upadteState("5", "A1_05", "heart");
		assertEquals(1, table.readHMessageMessageReadNoList("A1_05", 5).size());
	}

	@Test
	public void updateDeleteAndClearGoByMessageIdAndPid() {
		MessageTable table = MessageTable.getInstance();
		table.save(message("1", 3, 2, null), "A1_05");
		table.save(message("2", 3, 2, null), "B2_01");
		assertTrue(table.isExists("1"));

		HMessage read = message("1", 3, 1, null);
		read.setBody("body");
		// Writes state and body from the given message onto the stored row with the same id.
		// get(0) is that row because it is the only one under A1_05.
		table.upadteState(read, "A1_05");
		HMessage stored = table.readHMessageList("A1_05").get(0);
		assertEquals(1, stored.getState());
		assertEquals("body", stored.getBody());

		// Delete goes by message id and returns the number of rows removed.
		assertEquals(1, table.delete(read));
		assertFalse(table.isExists("1"));
		table.save(message("3", 3, 2, null), "A1_05");
		// clear removes only this pid's rows, so hasData stays true while B2_01's message 2
		// remains.
		table.clear("A1_05");
		assertTrue(table.readHMessageList("A1_05").isEmpty());
		assertTrue(table.hasData());
	}
}
