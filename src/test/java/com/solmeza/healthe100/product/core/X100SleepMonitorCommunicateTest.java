/*
 * Builds stored-data frames for X100SleepMonitorCommunicate and checks the broadcast it records
 * through RecordingContext. A valid night gives one broadcast with slash-separated SpO2 and pulse
 * series, both times, the duration in seconds, the count of valid bytes and a time label. Pairs
 * with a reading out of range are left out of both series. Fewer than 240 valid bytes send only a
 * "tooless" broadcast. A real-time type, or an end time not after the start time, sends nothing.
 */
package com.solmeza.healthe100.product.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class X100SleepMonitorCommunicateTest {

	/**
	 * A stored-data reply as the sleep monitor sends it: head, version, to host, type 2, two-byte
	 * length, interval, start and end time (year in two bytes), then oxygen/pulse pairs and stop.
	 */
	private static byte[] frame(int[] start, int[] end, int[][] pairs) {
		// The data length counts the interval byte, two seven-byte times and two bytes per pair: 1
		// + 14 + 2 * 120 = 255 for 120 pairs. The buffer adds six header bytes and the stop byte,
		// so it is 6 + 255 + 1 = 262 bytes long.
		int dataLength = 15 + pairs.length * 2;
		byte[] b = new byte[6 + dataLength + 1];
		int i = 0;
		b[i++] = (byte) 0xAA;
		b[i++] = 1;
		b[i++] = 1;
		b[i++] = 2;
		// The length is big-endian over two bytes, so 255 is written as 0x00, 0xFF.
		b[i++] = (byte) (dataLength >> 8);
		b[i++] = (byte) dataLength;
		b[i++] = 1;
		for (int[] time : new int[][] { start, end }) {
			// The year is big-endian over two bytes. Month, day, hour, minute and second follow as
			// one byte each.
			b[i++] = (byte) (time[0] >> 8);
			b[i++] = (byte) time[0];
			for (int k = 1; k < 6; k++) {
				b[i++] = (byte) time[k];
			}
		}
		for (int[] pair : pairs) {
			b[i++] = (byte) pair[0];
			b[i++] = (byte) pair[1];
		}
		b[i] = (byte) 0xFF;
		return b;
	}

	private static int[][] pairs(int count, int spo2, int pulse) {
		int[][] pairs = new int[count][];
		for (int i = 0; i < count; i++) {
			pairs[i] = new int[] { spo2, pulse };
		}
		return pairs;
	}

	/**
	 * From 22:00:00 on 1 March to 06:05:00 on 2 March is 8 h 5 min, which is 29100 s, the
	 * sleepDuraTime checked below.
	 */
	private static final int[] START = { 2016, 3, 1, 22, 0, 0 };
	private static final int[] END = { 2016, 3, 2, 6, 5, 0 };

	private static RecordingContext feed(byte[] buffer) {
		RecordingContext context = new RecordingContext();
		new X100SleepMonitorCommunicate().paraseX100Receiver(context, buffer);
		return context;
	}

	@Test
	public void storedNightIsBroadcastAsSeriesWithTimes() {
		RecordingContext context = feed(frame(START, END, pairs(120, 96, 70)));
		assertEquals(1, context.sent.size());
		Intent intent = context.sent.get(0);
		assertEquals("egret.sleep.monitor.receive", intent.getAction());
		// 120 pairs give 120 "/"-joined values in each series. sleepValiedNum counts bytes, two
		// per pair, so it is 240.
		assertEquals(120, intent.getStringExtra("sleepBloodOxygen").split("/").length);
		assertTrue(intent.getStringExtra("sleepBloodOxygen").startsWith("96/96/"));
		assertTrue(intent.getStringExtra("sleepPlusData").startsWith("70/70/"));
		assertEquals("2016-03-01 22:00:00", intent.getStringExtra("sleepStartTime"));
		assertEquals("2016-03-02 06:05:00", intent.getStringExtra("sleepEndTime"));
		assertEquals("29100", intent.getStringExtra("sleepDuraTime"));
		assertEquals("240", intent.getStringExtra("sleepValiedNum"));
		// The label "6/5" matches the hour and minute of END.
		assertEquals("6/5", intent.getStringExtra("sleepTimeLabel"));
	}

	@Test
	public void outOfRangePairsAreLeftOutOfBothSeries() {
		// 122 pairs with three altered. Pair 3 has SpO2 101 and pair 7 has pulse 0, and both are
		// dropped from both series, leaving 120. Pair 9 at 85/55 is kept.
		int[][] pairs = pairs(122, 96, 70);
		pairs[3] = new int[] { 101, 70 };
		pairs[7] = new int[] { 96, 0 };
		pairs[9] = new int[] { 85, 55 };
		Intent intent = feed(frame(START, END, pairs)).sent.get(0);
		assertEquals(120, intent.getStringExtra("sleepBloodOxygen").split("/").length);
		assertTrue(intent.getStringExtra("sleepBloodOxygen").contains("/85/"));
		assertEquals(120, intent.getStringExtra("sleepPlusData").split("/").length);
		assertEquals("240", intent.getStringExtra("sleepValiedNum"));
	}

	@Test
	public void fewerThan240ValidBytesOnlyReportsTooLess() {
		// 119 pairs are 238 valid bytes, two short of 240.
		RecordingContext context = feed(frame(START, END, pairs(119, 96, 70)));
		assertEquals(1, context.sent.size());
		assertEquals("egret.sleep.monitor.receive.tooless", context.sent.get(0).getAction());
	}

	@Test
	public void realTimeTypeOrEndNotAfterStartSendsNothing() {
		byte[] realTime = frame(START, END, pairs(120, 96, 70));
		// Byte 3 is the type, and 1 marks a real-time frame instead of stored data.
		realTime[3] = 1;
		assertTrue(feed(realTime).sent.isEmpty());
		// An end time equal to the start, or before it, gives no broadcast at all.
		assertTrue(feed(frame(START, START, pairs(120, 96, 70))).sent.isEmpty());
		assertTrue(feed(frame(END, START, pairs(120, 96, 70))).sent.isEmpty());
	}
}
