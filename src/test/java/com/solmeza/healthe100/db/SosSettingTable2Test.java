/*
 * Checks SosSettingTable2 on a database reset after each test. Emergency numbers are saved under a
 * service number, and update and delete match a row by its sosDifference value alone.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SosSettingTable2Test {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	/**
	 * Every number shares user seq 1 and the same phone number, so only service number, name and
	 * difference tell rows apart.
	 */
	private static SosSettingNumber number(String serviceNo, String name, String difference) {
		SosSettingNumber msg = new SosSettingNumber();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(1);
		msg.setSosName(name);
		msg.setSosNumber("120");
		msg.setSosDifference(difference);
		return msg;
	}

	@Test
	public void updateAndDeleteGoByDifferenceAndKeepTheServiceNumber() {
		SosSettingTable2 table = SosSettingTable2.getInstance();
		table.save(number("A1", "mother", "1"));
		table.save(number("A1", "father", "2"));

		// Matched by difference "1", mother's row is renamed but keeps service number A1. The B2
		// passed in is not written, so B2 reads empty and A1 still has two rows, the changed one
		// first.
		table.updateState(number("B2", "sister", "1"));
		List<SosSettingNumber> rows = table.readSosSettingNum("A1");
		assertEquals(2, rows.size());
		assertEquals("sister", rows.get(0).getSosName());
		assertTrue(table.readSosSettingNum("B2").isEmpty());

		// Only the difference is needed: null service number and name still remove father's row,
		// leaving one.
		assertEquals(1, table.delete(number(null, null, "2")));
		assertEquals(1, table.readSosSettingNum("A1").size());
	}
}
