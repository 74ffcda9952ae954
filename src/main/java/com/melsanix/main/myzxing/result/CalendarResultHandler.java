/*
 * Builds an insert-event intent for the calendar provider from a scanned event and starts it
 * through the base class's launchIntent, which logs a warning instead of throwing when no app can
 * take it.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Opens the calendar app to add the scanned event.
 */
public final class CalendarResultHandler extends ResultHandler {

	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		CalendarParsedResult event = (CalendarParsedResult) result;
		Intent intent = new Intent(Intent.ACTION_INSERT,
				CalendarContract.Events.CONTENT_URI);
		// Timestamps are milliseconds since the epoch, the unit these CalendarContract extras
		// take.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
		// An event given without an end or a duration has -1 as its end.
		if (event.getEndTimestamp() >= 0)
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
		// The all-day flag comes from the start time alone.
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
		intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
		launchIntent(intent);
	}
}
