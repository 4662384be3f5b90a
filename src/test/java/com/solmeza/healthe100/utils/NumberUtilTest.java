/*
 * isFixedPhone accepts a number that starts with a 0 area code followed directly by seven or eight
 * digits. It rejects a number with no area code, a mobile-style number starting with 1, too few
 * digits, and a hyphen.
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilTest {

	@Test
	public void fixedPhoneNeedsAreaCodeAndSevenOrEightDigits() {
		assertTrue(NumberUtil.isFixedPhone("01088886666"));
		assertTrue(NumberUtil.isFixedPhone("07553456789"));
		// Ten digits in all, for example 031 followed by seven digits.
		assertTrue(NumberUtil.isFixedPhone("0311234567"));
		assertFalse(NumberUtil.isFixedPhone("88886666"));
		assertFalse(NumberUtil.isFixedPhone("13800000000"));
		// Nine digits are too few for an area code and seven digits.
		assertFalse(NumberUtil.isFixedPhone("010123456"));
		assertFalse(NumberUtil.isFixedPhone("0755-3456789"));
	}
}
