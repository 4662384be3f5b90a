/*
 * Checks that ORCheckout computes an XOR check code and that ReceiveBuffer joins received chunks
 * in order.
 */
package com.solmeza.bluetooh.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BluetoothFrameTest {

	@Test
	public void checkCodeIsXorOfAllBytesBeforeIt() {
		byte[] frame = { (byte) 0xAA, 0x01, 0x02, 0x30, 0x00 };
		// The check byte is the XOR of the four bytes before it; GetORResult over the whole frame
		// must reproduce it, so the last byte is left out of the XOR.
		frame[4] = (byte) (0xAA ^ 0x01 ^ 0x02 ^ 0x30);
		assertEquals(frame[4], ORCheckout.GetORResult(frame));
		frame[2] = 0x03;
		// Changing 0x02 to 0x03 flips one bit, so the XOR must change.
		assertTrue(frame[4] != ORCheckout.GetORResult(frame));
	}

	@Test
	public void limitedCheckCoversOnlyTheFirstBytes() {
		byte[] data = { 0x11, 0x22, 0x44, (byte) 0x80 };
		// The limit counts bytes: 2 gives 0x11 ^ 0x22 = 0x33, and a limit of 10, past the end,
		// covers all four bytes.
		assertEquals((byte) (0x11 ^ 0x22), ORCheckout.GetORResult(data, 2));
		assertEquals((byte) (0x11 ^ 0x22 ^ 0x44 ^ 0x80), ORCheckout.GetORResult(data, 10));
	}

	@Test
	public void receiveBufferJoinsChunksInOrder() {
		ReceiveBuffer buffer = new ReceiveBuffer();
		// The second argument is how many bytes of the chunk to keep, so 2 of {1,2,3} keeps 1 and
		// 2 and 0 adds nothing; Num is the total of 4, and buffer holds exactly those bytes.
		buffer.AddToHistory(new byte[] { 1, 2, 3 }, 2);
		buffer.AddToHistory(new byte[] { 4, 5 }, 2);
		buffer.AddToHistory(new byte[] { 6 }, 0);
		assertEquals(4, buffer.Num);
		assertArrayEquals(new byte[] { 1, 2, 4, 5 }, buffer.buffer);
	}
}
