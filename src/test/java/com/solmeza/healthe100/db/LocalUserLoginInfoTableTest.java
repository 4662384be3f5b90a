/*
 * Checks LocalUserLoginInfoTable: save stores an arg value, upadte changes it for one service
 * number only, and delete matches the row id. Each test ends by resetting the database.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalUserLoginInfoTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	private static LocalUserLoginInfo login(String name, String serviceNo) {
		LocalUserLoginInfo info = new LocalUserLoginInfo();
		info.setLocalUserName(name);
		info.setLocalUserPassword("secret");
		info.setLocalServiceNo(serviceNo);
		return info;
	}

	@Test
	public void argIsSavedAndUpdatedByServiceNumber() {
		LocalUserLoginInfoTable table = LocalUserLoginInfoTable.getInstance();
		// save's second argument is stored as the row's localArg.
		table.save(login("zhang", "A1"), "0");
		table.save(login("li", "B2"), "0");
		assertTrue(table.search("zhang"));
		assertTrue(table.user("zhang"));
		assertTrue(table.searchServiceNo("B2"));

		// Only the A1 row's arg changes to "1". B2 keeps "0", and the saved password is left as it
		// was.
		table.upadte(login("zhang", "A1"), "1");
		assertEquals("1", table.readLocalUserInfo("zhang").get(0).getLocalArg());
		assertEquals("0", table.readLocalUserInfoServiceNo("B2").get(0).getLocalArg());
		assertEquals("secret", table.readLocalUserInfo("zhang").get(0).getLocalUserPassword());
	}

	@Test
	public void deleteGoesByRowId() {
		LocalUserLoginInfoTable table = LocalUserLoginInfoTable.getInstance();
		table.save(login("zhang", "A1"), "0");
		LocalUserLoginInfo stored = table.readLocalUserInfo("zhang").get(0);
		// The database is reset after every test, so the only saved row here gets id "1". A delete
		// with id "2" matches nothing and returns 0.
		stored.setId("2");
		assertEquals(0, table.delete(stored));

		stored.setId("1");
		assertEquals(1, table.delete(stored));
		assertFalse(table.hasData());
	}
}
