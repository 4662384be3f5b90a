/*
 * Checks how ChartDataParser reads a reply with an errorCode and a dataPoints array into
 * CharDataLST entries. Every point is built from one JSON template. Each entry's time and date
 * fields come from its measurementTime, and entries sort newest first through their own ordering.
 * A reply whose errorCode is not "1" yields no entries, even when it carries points.
 */
package com.solmeza.healthe100.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartDataParserTest {

	/**
	 * Lets the JSON here be written with single quotes by swapping every one for a double quote,
	 * so no value built this way can hold a literal apostrophe.
	 */
	private static String j(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * The spo2 value also serves as the id, so two points with the same reading share an id.
	 * diagnosis is percent-encoded with '+' for a space, and reviewResult is an encoded empty JSON
	 * array.
	 */
	private static String point(String time, String spo2) {
		return "{'dataKV':{'id':'d" + spo2 + "','measurementTime':'" + time + "','spo2':'" + spo2
				+ "','pr':'70','diagnosis':'%E6%AD%A3%E5%B8%B8+ok','propose':'','reviewResult':'%5B%5D'}}";
	}

	@Test
	public void pointsTakeTheirTimeFromMeasurementTime() {
		ChartDataParser parser = new ChartDataParser();
		// The second point has an empty measurementTime and is dropped, which is why only one
		// entry is expected.
		List<ChartDataParser.CharDataLST> list = parser.parser(j("{'errorCode':'1','dataPoints':["
				+ point("2015-01-02+10:00:00", "97") + "," + point("", "90") + "]}"));
		assertEquals(1, list.size());
		ChartDataParser.CharDataLST p = list.get(0);
		// The '+' in the sent time comes back as a space, so the parser URL-decodes
		// measurementTime before storing it.
		assertEquals("2015-01-02 10:00:00", p.dataKV.measurementTime);
		assertEquals(DateTimeFormatter.formatDateHasHour("2015-01-02 10:00:00"), p.time);
		// The deprecated Date(int, int, int) constructor takes years since 1900 and a zero-based
		// month, so 115, 0, 2 is 2 January 2015; p.year, p.month and p.day must use the same bases
		// for the two Dates to match.
		assertEquals(new Date(115, 0, 2), new Date(p.year, p.month, p.day));
		assertEquals("97", p.dataKV.spo2);
		assertEquals("正常 ok", p.dataKV.diagnosis);
		assertEquals("[]", p.dataKV.reviewString);
	}

	@Test
	public void pointsSortNewestFirst() {
		List<ChartDataParser.CharDataLST> list = new ChartDataParser().parser(j("{'errorCode':'1','dataPoints':["
				+ point("2015-01-01 08:00:00", "95") + "," + point("2015-03-01 08:00:00", "96") + "]}"));
		// After sorting, the March point comes before the January one.
		Collections.sort(list);
		assertEquals("96", list.get(0).dataKV.spo2);
	}

	@Test
	public void failedReplyGivesEmptyList() {
		ChartDataParser parser = new ChartDataParser();
		// errorCode '0' gives an empty list although dataPoints holds a valid point.
		List<ChartDataParser.CharDataLST> list = parser.parser(j("{'errorCode':'0','errorMsg':'x','dataPoints':["
				+ point("2015-01-01 08:00:00", "95") + "]}"));
		assertTrue(list.isEmpty());
	}
}
