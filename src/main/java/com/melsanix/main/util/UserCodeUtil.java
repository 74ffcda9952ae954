package com.melsanix.main.util;

import android.content.Context;

public class UserCodeUtil {
	
	
	/**
	 * Reads a separate file from Preference. Mode 0 is MODE_PRIVATE. Returns null when no userid
	 * is stored.
	 */
	public static String getUserID(Context context) {
		return context.
				getSharedPreferences("com.zytx.homarket.usercode", 0).
				getString("userid", null);
	}

}
