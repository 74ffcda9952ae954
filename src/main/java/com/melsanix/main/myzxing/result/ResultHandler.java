package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the scan result handlers: keeps the activity and the parsed result, and starts the
 * intent a handler builds from it.
 */
public abstract class ResultHandler {
	protected final Activity activity;
	protected final ParsedResult result;

	ResultHandler(Activity activity, ParsedResult result) {
		this.activity = activity;
		this.result = result;
	}

	/**
	 * Does the action the result type names.
	 */
	public abstract void handle();

	void launchIntent(Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(ResultHandler.class.getSimpleName(), "Nothing available to handle " + intent, e);
		}
	}
}
