/*
 * Feeds raw oximeter frames to X100BloodOxygenCommunicate and checks what it broadcasts, through
 * RecordingContext. A well-formed nine-byte real-time frame gives one broadcast carrying the SpO2
 * and pulse as int extras. A frame that is short or has the wrong head, version or direction gives
 * nothing. So does an SpO2 reading above 100.
 */
package com.solmeza.healthe100.product.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class X100BloodOxygenCommunicateTest {

	/** A real-time reply as the oximeter sends it: head, version, to host, action, length, SpO2, pulse, stop. */
	private static byte[] frame(int spo2, int pulse) {
		// The length bytes 0, 2 announce the two data bytes, SpO2 then pulse, which are followed
		// by the 0xFF stop byte.
		return new byte[] { (byte) 0xAA, 1, 1, 1, 0, 2, (byte) spo2, (byte) pulse, (byte) 0xFF };
	}

	private static RecordingContext feed(byte[] buffer) {
		RecordingContext context = new RecordingContext();
		// The parse method is called directly with the whole buffer, and one new context is used
		// per call.
		new X100BloodOxygenCommunicate().paraseX100Receiver(context, buffer);
		return context;
	}

	@Test
	public void realTimeFrameIsBroadcastAsOxygenAndPulse() {
		RecordingContext context = feed(frame(98, 72));
		assertEquals(1, context.sent.size());
		Intent intent = context.sent.get(0);
		assertEquals("egret.current.blood.oxygen.receive", intent.getAction());
		assertEquals(98, intent.getIntExtra("bloodOxygen", -1));
		assertEquals(72, intent.getIntExtra("plusData", -1));
	}

	@Test
	public void shortOrForeignFramesAreDropped() {
		byte[] shortFrame = new byte[8];
		// Copying eight bytes keeps the data but loses the stop byte.
		System.arraycopy(frame(98, 72), 0, shortFrame, 0, 8);
		byte[] badHead = frame(98, 72);
		badHead[0] = (byte) 0xAB;
		byte[] badVersion = frame(98, 72);
		badVersion[1] = 2;
		byte[] toSlave = frame(98, 72);
		// Byte 2 set to 0 marks a frame going to the device rather than to the host.
		toSlave[2] = 0;
		for (byte[] buffer : new byte[][] { shortFrame, badHead, badVersion, toSlave }) {
			assertTrue(feed(buffer).sent.isEmpty());
		}
	}

	@Test
	public void readingsOutsideTheAcceptedRangesAreDropped() {
		// SpO2 89 is still sent and 101 is not. Pulse values of 59 and 101 are both sent, so these
		// cases show no pulse bound.
		assertEquals(1, feed(frame(89, 72)).sent.size());
		assertTrue(feed(frame(101, 72)).sent.isEmpty());
		assertEquals(1, feed(frame(95, 59)).sent.size());
		assertEquals(1, feed(frame(95, 101)).sent.size());
		assertEquals(1, feed(frame(90, 60)).sent.size());
	}
}
