package com.solmeza.healthe100.utils;

/**
 * Checks on phone numbers.
 */
public class NumberUtil {

	/**
	 * True for a fixed-line number written as area code and number with nothing between them: an
	 * area code of 0 and two or three digits, then a number of 7 or 8 digits that does not start
	 * with 0, for example "01088886666" or "07553456789".
	 */
	public static boolean isFixedPhone(String number) {
		return number.matches("0\\d{2,3}[1-9]\\d{6,7}");
	}
}
