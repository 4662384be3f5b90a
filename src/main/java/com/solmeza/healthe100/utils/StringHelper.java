package com.solmeza.healthe100.utils;

/**
 * Small string helpers used across the app.
 */
public class StringHelper {

	/** True when the string holds at least one character that is not white space. */
	public static boolean isText(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** The whole number the string holds, or 0 when it holds none. */
	public static int string2Int(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number the string holds, or 0 when it holds none. */
	public static float string2Float(String str) {
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Bytes as hex digits with no separator, e.g. "0aff". */
	public static String bytesToHexString(Object bytes) {
		return hex((byte[]) bytes, "");
	}

	/** Bytes as upper-case hex pairs separated by spaces, e.g. "0A FF". */
	public static String bytesToHexDisplayString(Object bytes) {
		return hex((byte[]) bytes, " ").toUpperCase();
	}

	private static String hex(byte[] bytes, String separator) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
