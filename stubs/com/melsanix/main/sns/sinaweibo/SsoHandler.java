package com.melsanix.main.sns.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler. Weibo's sign-in can't be had here, so authorize
 * completes at once with a token made for this device (its ANDROID_ID, the app's package and the
 * app key), valid for EXPIRES_IN seconds.
 */
public class SsoHandler {
	public static final String EXPIRES_IN = "86400";

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		String device = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String token = Integer.toHexString((device + "/" + activity.getPackageName() + "/"
				+ weibo.appKey).hashCode());
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}

	/** Nothing is started for a result, so there is nothing to take back. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
