/*
 * Static helpers convert between raw bytes and numbers or text. The multi-byte readers pass each
 * byte through getU8Value first, so a negative byte adds its unsigned value instead of
 * sign-extending. The writers split a number into bytes in the order the caller chooses.
 */
package com.solmeza.common;

/**
 * 数据处理通用类
 * 
 */
public class DataUtil {
	public static final short getU8Value(char srcValue) {
		short value;
		if (srcValue >= 0) {
			value = (short) srcValue;
		} else {
			value = (short) (srcValue + 256);
		}
		return value;
	}

	/**
	 * Maps a signed byte to its unsigned value: -1 becomes 255 and -128 becomes 128, while 0..127
	 * pass through unchanged.
	 */
	public static final short getU8Value(byte srcValue) {
		short value;
		if (srcValue >= 0) {
			value = (short) srcValue;
		} else {
			value = (short) (srcValue + 256);
		}
		return value;
	}

	public static final int getU16Value(char hByteValue, char lByteValue) {
		int value = getU8Value(hByteValue) * 256;
		value += getU8Value(lByteValue);
		return value;
	}

	/**
	 * Reads the high byte first: (0x12, 0x34) gives 18*256 + 52 = 4660, and (0xFF, 0xFF) gives
	 * 65535.
	 */
	public static final int getU16Value(byte hByteValue, byte lByteValue) {
		int value = getU8Value(hByteValue) * 256;
		value += getU8Value(lByteValue);
		return value;
	}

	public static final int getU32Value(char hhByteValue, char hlByteValue,
			char lhByteValue, char llByteValue) {
		int value = (getU8Value(hhByteValue) << 24);
		value += (getU8Value(hlByteValue) << 16);
		value += (getU8Value(lhByteValue) << 8);
		value += (getU8Value(llByteValue) << 0);
		return value;
	}

	/**
	 * A top byte of 0x80 or more sets bit 31, so the result is negative; for example 0xFF,0,0,0
	 * gives -16777216.
	 */
	public static final int getU32Value(byte hhByteValue, byte hlByteValue,
			byte lhByteValue, byte llByteValue) {
		int value = (getU8Value(hhByteValue) << 24);
		value += (getU8Value(hlByteValue) << 16);
		value += (getU8Value(lhByteValue) << 8);
		value += (getU8Value(llByteValue) << 0);
		return value;
	}

	/**
	 * Each cast keeps only the low eight bits of a char; null or empty input returns null.
	 */
	public static final byte[] str2ByteArrary(String str) {
		byte[] data = null;
		if (str != null && "" != str && str.length() != 0) {
			data = new byte[str.length()];
			char[] chData = str.toCharArray();
			for (int i = 0; i < str.length(); i++) {
				data[i] = (byte) chData[i];
			}
			return data;
		}
		return data;
	}

	/**
	 * A negative byte becomes a char in 0xFF80..0xFFFF, and str2ByteArrary recovers its low byte,
	 * so the two methods round-trip.
	 */
	public static final String byteArrary2Str(byte[] data) {
		String str = null;
		if (data != null) {
			StringBuffer sb = new StringBuffer();
			char[] cData = new char[data.length];
			for (int i = 0; i < cData.length; i++) {
				sb.append((char) data[i]);
			}
			str = sb.toString();
			return str;
		}
		return str;
	}

	/**
	 * True writes the high byte first, so 0x1234 gives {0x12, 0x34}, and false gives {0x34, 0x12}.
	 */
	public static final byte[] short2ByteArray(short value, boolean bigEndia) {
		int index = 0;
		byte[] data = new byte[2];
		if (bigEndia) {
			data[index++] = (byte) ((value >> 8) & 0xFF);
			data[index++] = (byte) ((value >> 0) & 0xFF);
		} else {
			data[index++] = (byte) ((value >> 0) & 0xFF);
			data[index++] = (byte) ((value >> 8) & 0xFF);
		}
		return data;
	}

	public static final byte[] int2ByteArray(int value, boolean bigEndia) {
		int index = 0;
		byte[] data = new byte[4];
		if (bigEndia) {
			data[index++] = (byte) ((value >> 24) & 0xFF);
			data[index++] = (byte) ((value >> 16) & 0xFF);
			data[index++] = (byte) ((value >> 8) & 0xFF);
			data[index++] = (byte) ((value >> 0) & 0xFF);
		} else {
			data[index++] = (byte) ((value >> 0) & 0xFF);
			data[index++] = (byte) ((value >> 8) & 0xFF);
			data[index++] = (byte) ((value >> 16) & 0xFF);
			data[index++] = (byte) ((value >> 24) & 0xFF);
		}
		return data;
	}
}
