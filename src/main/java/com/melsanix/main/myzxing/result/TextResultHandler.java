/*
 * Writes the result's display text into the activity's capture_text view; no intent is started, so
 * launchIntent is not used.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResult;
import com.melsanix.main.R;

/**
 * Shows the scanned text in the capture screen's text view.
 */
public final class TextResultHandler extends ResultHandler {

	public TextResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		TextView text = (TextView) activity.findViewById(R.id.capture_text);
		text.setText(result.getDisplayResult());
	}
}
