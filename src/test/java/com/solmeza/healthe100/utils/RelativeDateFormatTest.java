/*
 * RelativeDateFormat.format describes a past time in the largest whole unit, working from ago,
 * which subtracts an offset from the current time. A time 5 s in the future still reads "1秒前".
 * 30.5 s reads "30秒前", so parts of a unit are dropped. Just over one day reads "昨天", 65 days "2月前"
 * and 400 days "1年前".
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class RelativeDateFormatTest {
	private static final long MINUTE = 60000L;
	private static final long DAY = 24 * 60 * MINUTE;

	private static String ago(long millis) {
		return RelativeDateFormat.format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void tellsHowLongAgoInTheLargestWholeUnit() {
		assertEquals("1秒前", ago(-5000));
		assertEquals("30秒前", ago(30500));
		assertEquals("5分钟前", ago(5 * MINUTE + 1000));
		assertEquals("3小时前", ago(3 * 60 * MINUTE + 1000));
		assertEquals("昨天", ago(DAY + MINUTE));
		assertEquals("2天前", ago(2 * DAY + MINUTE));
		assertEquals("2月前", ago(65 * DAY));
		assertEquals("1年前", ago(400 * DAY));
	}
}
