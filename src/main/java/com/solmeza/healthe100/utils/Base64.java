package com.solmeza.healthe100.utils;

/**
 * Base64 in the standard alphabet, as the server takes ECG samples and pictures: encoding gives
 * one line with no breaks, decoding ignores line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException when the text is not Base64. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
