package com.melsanix.main.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as 32 lowercase hex characters, the form the server expects for passwords. The image
 * cache also uses it to name its files.
 */
public class MD5Util {

	public static String CreateMD5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new RuntimeException(e);
		}
	}
}
