/*
 * Builds a mailto send intent from a scanned e-mail and starts it through launchIntent; the
 * recipients go in extras, not in the URI.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Opens a new e-mail to the scanned addresses, with the scanned subject and body.
 */
public final class EmailAddressResultHandler extends ResultHandler {

	public EmailAddressResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		EmailAddressParsedResult email = (EmailAddressParsedResult) result;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC take String arrays, so the To, CC and BCC lists pass
		// as the parsed result holds them.
		intent.putExtra(Intent.EXTRA_EMAIL, email.getTos());
		intent.putExtra(Intent.EXTRA_CC, email.getCCs());
		intent.putExtra(Intent.EXTRA_BCC, email.getBCCs());
		intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
		launchIntent(intent);
	}
}
