/*
 * Builds an smsto send intent addressed to the first parsed number, with the message text in the
 * sms_body extra, and starts it through launchIntent.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * Opens a new SMS to the first scanned number, with the scanned body.
 */
public final class SMSResultHandler extends ResultHandler {

	public SMSResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		SMSParsedResult sms = (SMSParsedResult) result;
		// Any further numbers in the result are ignored.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ sms.getNumbers()[0]));
		intent.putExtra("sms_body", sms.getBody());
		launchIntent(intent);
	}
}
