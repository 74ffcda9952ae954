package com.melsanix.main.util;

import android.content.Context;

public class UserCodeUtil {
	
	
	/**
	 * Reads a separate file from Preference. Returns null when no userid is stored.
	 */
	public static String getUserID(Context context) {
		return context.
				getSharedPreferences("com.zytx.homarket.usercode", Context.MODE_PRIVATE).
				getString("userid", null);
	}

}
