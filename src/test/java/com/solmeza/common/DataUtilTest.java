/*
 * Checks that DataUtil reads bytes as unsigned values with the first byte as the most significant.
 * It also checks that shorts and ints are written most significant byte first when the flag is
 * true and least significant first when it is false.
 */
package com.solmeza.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataUtilTest {

	@Test
	public void bytesAreReadUnsignedAndBigEndian() {
		assertEquals(255, DataUtil.getU8Value((byte) -1));
		// 0x01 followed by 0x02 gives 0x0102 = 258, and two 0xFF bytes give 65535, not -1.
		assertEquals(258, DataUtil.getU16Value((byte) 0x01, (byte) 0x02));
		assertEquals(65535, DataUtil.getU16Value((byte) 0xFF, (byte) 0xFF));
		// The bytes 0, 0x01, 0, 0xFF give 0x0100FF, since each byte sits eight bits above the one
		// after it.
		assertEquals(0x0100FF, DataUtil.getU32Value((byte) 0, (byte) 0x01, (byte) 0, (byte) 0xFF));
		assertEquals(0x80000000, DataUtil.getU32Value((byte) 0x80, (byte) 0, (byte) 0, (byte) 0));
	}

	@Test
	public void numbersAreWrittenInTheChosenByteOrder() {
		assertArrayEquals(new byte[] { 0x01, 0x02 }, DataUtil.short2ByteArray((short) 0x0102, true));
		assertArrayEquals(new byte[] { 0x02, 0x01 }, DataUtil.short2ByteArray((short) 0x0102, false));
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03, 0x04 }, DataUtil.int2ByteArray(0x01020304, true));
		assertArrayEquals(new byte[] { 0x04, 0x03, 0x02, 0x01 }, DataUtil.int2ByteArray(0x01020304, false));
	}
}
