/*
 * Saves two food records and one sport record for one day in WidgetsTable, checks the heat summed
 * per date and type, then empties the table and checks nothing is found by type or by the last
 * save argument.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WidgetsTable has no clear() of its own; it inherits the one that empties any table. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	@Test
	public void heatIsSummedPerRecordTimeAndTypeUntilCleared() {
		WidgetsTable table = WidgetsTable.getInstance();
		table.save("rice", "2015-01-01", "1", "120", "food", "0", "d1");
		table.save("egg", "2015-01-01", "1", "30", "food", "0", "d2");
		table.save("run", "2015-01-01", "1", "200", "sport", "0", "d3");
		// 120 + 30 = 150; the sport row's 200 is left out because its type differs.
		assertEquals(150, table.getTotalHeatByDate("2015-01-01", "food"));

		table.clear();
		assertFalse(table.hasData("food"));
		// isExist looks a record up by the last argument given to save, here the rice row's "d1".
		assertFalse(table.isExist("d1"));
	}
}
