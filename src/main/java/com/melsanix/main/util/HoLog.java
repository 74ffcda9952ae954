/*
 * Logging entry points whose bodies are empty, so calls produce no output.
 */
package com.melsanix.main.util;

public class HoLog {
	static String TAG = "HoLog--->";

	public static void i(String tag, String log) {
	}

	public static void d(String tag, String log) {
	}

	public static void e(String tag, String log) {
	}
}
