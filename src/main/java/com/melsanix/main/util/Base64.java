package com.melsanix.main.util;

/**
 * Base64 for the user portrait, handed on to android.util.Base64. encode gives one line without
 * line breaks; decode returns null for text that is not Base64.
 */
public class Base64 {

	public static byte[] decode(String str) {
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
