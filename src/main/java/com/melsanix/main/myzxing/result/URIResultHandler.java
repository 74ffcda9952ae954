/*
 * Opens the scanned URI with a view intent through launchIntent; the URI's scheme decides which
 * app answers, and when none can, launchIntent logs a warning.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Opens the scanned URI.
 */
public final class URIResultHandler extends ResultHandler {

	public URIResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		String uri = ((URIParsedResult) result).getURI();
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
