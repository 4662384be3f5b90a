/*
 * Round-trips 100 bytes spread over the byte range through Base64, checks that the encoded text is
 * one line with no newline, and that decode accepts a trailing newline.
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {

	@Test
	public void encodesOnOneLineAndDecodesBack() {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			// i * 7 - 128 runs from -128 to 565, and the cast wraps it into a byte, so many values
			// are negative.
			data[i] = (byte) (i * 7 - 128);
		}
		String text = Base64.encode(data);
		assertEquals(-1, text.indexOf('\n'));
		assertArrayEquals(data, Base64.decode(text));
		// The padded, newline-ended input still decodes to exactly two bytes.
		assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xff }, Base64.decode("+/8=\n"));
	}
}
