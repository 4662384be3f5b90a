/*
 * Exercises LocalBloodOxygenReadTable. Rows are read and searched by service number, and updated
 * and deleted by id. Each test ends by resetting the database.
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

/** The Local*Read and Local*ReadHelp tables share one layout; the blood oxygen one stands for all. */
@RunWith(RobolectricTestRunner.class)
public class LocalReadTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	/**
	 * Every row gets userSeq 5 and type "spo2". Only id, service number and arg0 differ from one
	 * row to another.
	 */
	private static LocalBloodOxygenRead read(String id, String serviceNo, String arg0) {
		LocalBloodOxygenRead msg = new LocalBloodOxygenRead();
		msg.setId(id);
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(5);
		msg.setType("spo2");
		msg.setArg0(arg0);
		return msg;
	}

	@Test
	public void readsOnlyTheRowsOfOneServiceNumber() {
		LocalBloodOxygenReadTable table = LocalBloodOxygenReadTable.getInstance();
		table.save(read("1", "A1", "low"));
		table.save(read("2", "B2", "high"));

		List<LocalBloodOxygenRead> rows = table.readLocalBloodOxygenRead("A1");
		assertEquals(1, rows.size());
		assertEquals("low", rows.get(0).getArg0());
		assertEquals(5, rows.get(0).getUserSeq());
		// search and user answer whether any row has the given service number. For C3, which no
		// row has, search is false.
		assertTrue(table.search("B2"));
		assertFalse(table.search("C3"));
		assertTrue(table.user("A1"));
	}

	@Test
	public void updateAndDeleteMatchTheRowId() {
		LocalBloodOxygenReadTable table = LocalBloodOxygenReadTable.getInstance();
		table.save(read("1", "A1", "low"));
		table.save(read("2", "A1", "high"));

		// Only the row with id "1" changes. The rows come back in the order they were saved, which
		// the get(0) and get(1) checks rely on.
		table.updateState(read("1", "A1", "normal"));
		assertEquals("normal", table.readLocalBloodOxygenRead("A1").get(0).getArg0());
		assertEquals("high", table.readLocalBloodOxygenRead("A1").get(1).getArg0());

		// delete returns the number of rows removed. The null arg0 makes no difference, because
		// only the id is matched.
		assertEquals(1, table.delete(read("2", "A1", null)));
		assertEquals(1, table.readLocalBloodOxygenRead("A1").size());
		table.clear();
		assertFalse(table.hasData());
	}
}
