package com.melsanix.main.sns.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Sina Weibo SDK's AccessTokenKeeper: keeps the token and its expiry in the app's
 * private preferences file "sinaweibo".
 */
public class AccessTokenKeeper {

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences("sinaweibo",
				Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.expiresTime);
		editor.commit();
	}
}
