/*
 * Checks that KeyValueTable.save appends a row every time, even for identical values. query
 * returns all the rows, and clear leaves the table empty.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	@Test
	public void everySaveAppendsARowUntilCleared() {
		KeyValueTable table = KeyValueTable.getInstance();
		assertFalse(table.hasData());
		table.save("13800000000", "hello", "2015-01-01 10:00:00");
		table.save("13800000000", "hello", "2015-01-01 10:00:00");

		// The cursor has to be moved to its first row before getString, and it is closed before
		// clear runs.
		Cursor cursor = table.query();
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("hello", cursor.getString(cursor.getColumnIndex(KeyValueTable.Fields.BODY)));
		cursor.close();

		table.clear();
		assertFalse(table.hasData());
	}
}
