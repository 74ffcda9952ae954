/*
 * Hands the scanned tel URI to the dialer through launchIntent; ACTION_DIAL only fills in the
 * number, so the user still presses call.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * Puts the scanned number into the dialer.
 */
public final class TelResultHandler extends ResultHandler {

	public TelResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		String telURI = ((TelParsedResult) result).getTelURI();
		launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(telURI)));
	}
}
