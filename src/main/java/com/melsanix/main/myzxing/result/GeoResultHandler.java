/*
 * Passes the scanned result's geo URI unchanged to a view intent, which launchIntent starts; any
 * app registered for that scheme can answer.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Shows the scanned place on a map.
 */
public final class GeoResultHandler extends ResultHandler {

	public GeoResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		String geoURI = ((GeoParsedResult) result).getGeoURI();
		launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(geoURI)));
	}
}
