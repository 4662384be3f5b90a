package com.solmeza.healthe100.utils;

import java.util.Date;

/**
 * Tells how long ago a time was, in words: "N秒前" under a minute, "N分钟前" under an hour,
 * "N小时前" under a day, "昨天" under two days, "N天前" under 30 days, "N月前" under a year and
 * "N年前" after that. A time in the future counts as "1秒前".
 */
public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 365 * ONE_DAY;

	public static String format(Date date) {
		long delta = System.currentTimeMillis() - date.getTime();
		if (delta < ONE_MINUTE) {
			return Math.max(1, delta / 1000) + "秒前";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		if (delta < ONE_MONTH) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < ONE_YEAR) {
			return delta / ONE_MONTH + "月前";
		}
		return delta / ONE_YEAR + "年前";
	}
}
