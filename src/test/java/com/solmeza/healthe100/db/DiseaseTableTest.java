/*
 * Checks DiseaseTable's duplicate rule within one key. A second record at the same time under the
 * same key is not stored; the same time under a different key is stored. Each test ends by
 * resetting the database.
 */
package com.solmeza.healthe100.db;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solmeza.healthe100.data.Disease;

@RunWith(RobolectricTestRunner.class)
public class DiseaseTableTest {

	@After
	public void tearDown() throws Exception {
		DbTestSupport.reset();
	}

	private static Disease disease(String time, int type) {
		Disease disease = new Disease();
		disease.setTime(time);
		disease.setType(type);
		return disease;
	}

	@Test
	public void aSecondRecordAtTheSameTimeIsNotStored() {
		DiseaseTable table = DiseaseTable.getInstance();
		table.writeDisease(disease("2015-01-01 10:00:00", 1), "A1_05");
		// The second record has a different type but the same time and key. The check on type 1
		// below shows that the first record is kept, not replaced.
		table.writeDisease(disease("2015-01-01 10:00:00", 2), "A1_05");
		table.writeDisease(disease("2015-01-01 10:00:00", 3), "B2_01");

		List<Disease> rows = table.readDiseaseList("A1_05");
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getType());
		assertEquals(1, table.readDiseaseList("B2_01").size());
	}
}
