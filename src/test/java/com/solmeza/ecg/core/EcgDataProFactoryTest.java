/*
 * Checks that EcgDataProFactory decodes a data header field by field, and that checkAllIsValid
 * rejects a wrong length, sample width or polarity, or a zero gain. b100Header builds a valid
 * header with DataUtil's little-endian writers at ComEcgClass's offsets. Each bad case then
 * changes one field of a fresh copy.
 */
package com.solmeza.ecg.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeza.common.DataUtil;

import org.junit.Test;

public class EcgDataProFactoryTest {

	private static void put(byte[] header, int offset, byte[] value) {
		// Copies value into the header at offset; the caller must keep offset + value.length
		// within the header.
		System.arraycopy(value, 0, header, offset, value.length);
	}

	/** The B100 data header as the recorder sends it: little-endian fields at ComEcgClass's offsets. */
	private static byte[] b100Header() {
		// Every byte not set below stays 0.
		byte[] h = new byte[ComEcgClass.ECG_DATA_PRO_LENGTH];
		// false writes little-endian: 250 is 0x00FA and is stored as 0xFA 0x00, which
		// getSampleRate must read back as 250.
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_SAMPLE_RATE, DataUtil.short2ByteArray((short) 250, false));
		h[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_DATA_BYTES] = 2;
		h[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_LEAD_COUNT] = 1;
		for (int i = 0; i < ComEcgClass.ITEM_LENGTH_ECG_DATA_PRO_LEAD_DICTIONARY; i++) {
			// The first byte of the dictionary field is 0 and every other byte is 19.
			h[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_LEAD_DICTIONARY + i] = (byte) (i == 0 ? 0 : 19);
		}
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_SAVE_DATA_ORDER, new byte[] { 65, 65, 65, 65 });
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_INTERVAL, DataUtil.int2ByteArray(30, false));
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_MAX_VALUE, DataUtil.int2ByteArray(65536, false));
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_REF_VOLTAGE, DataUtil.short2ByteArray((short) 2420, false));
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_HARDWARE_GAIN, DataUtil.short2ByteArray((short) 6, false));
		put(h, ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_SOFTWARE_GAIN, DataUtil.short2ByteArray((short) 1, false));
		h[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_DATA_POLARITY] = ComEcgClass.ECG_DATA_POLARITY_SIGNED;
		h[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_ENDIAN] = ComEcgClass.ECG_DATA_SMALL_ENDIAN;
		return h;
	}

	@Test
	public void headerIsDecodedFieldByField() {
		EcgDataProFactory pro = new EcgDataProFactory(b100Header());
		assertEquals(250, pro.getSampleRate());
		assertEquals(2, pro.getDataBytes());
		assertEquals(1, pro.getLeadsCount());
		// Only the dictionary's length is checked, not its bytes.
		assertEquals(19, pro.getLeadDictionary().length);
		assertArrayEquals(new byte[] { 65, 65, 65, 65 }, pro.getSaveDataOrder());
		assertEquals(30, pro.getInterval());
		assertEquals(65536, pro.getAdcMaxSampleVal());
		assertEquals(2420, pro.getAdcRefVolVal());
		assertEquals(6, pro.getHwGain());
		assertEquals(1, pro.getSwGain());
		assertEquals(ComEcgClass.ECG_DATA_POLARITY_SIGNED, pro.getDataPolarity());
		// The unmodified header must pass, so each failure in the next test comes from its one
		// changed field.
		assertTrue(pro.checkAllIsValid());
	}

	@Test
	public void badHeadersAreNotValid() {
		// One extra byte makes the header invalid even though the first ECG_DATA_PRO_LENGTH bytes
		// are the valid header, so the length must match exactly.
		byte[] longer = new byte[ComEcgClass.ECG_DATA_PRO_LENGTH + 1];
		System.arraycopy(b100Header(), 0, longer, 0, ComEcgClass.ECG_DATA_PRO_LENGTH);
		assertFalse(new EcgDataProFactory(longer).checkAllIsValid());

		// b100Header returns a new array on each call, so each case changes only its own copy.
		byte[] fiveByteSamples = b100Header();
		fiveByteSamples[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_DATA_BYTES] = 5;
		assertFalse(new EcgDataProFactory(fiveByteSamples).checkAllIsValid());

		byte[] unknownPolarity = b100Header();
		unknownPolarity[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_DATA_POLARITY] = 2;
		assertFalse(new EcgDataProFactory(unknownPolarity).checkAllIsValid());

		byte[] noGain = b100Header();
		// The gain was written as 6 little-endian, the bytes 0x06 0x00, so zeroing the byte at the
		// offset makes the gain 0.
		noGain[ComEcgClass.ITEM_OFFSET_ECG_DATA_PRO_HARDWARE_GAIN] = 0;
		assertFalse(new EcgDataProFactory(noGain).checkAllIsValid());
	}
}
