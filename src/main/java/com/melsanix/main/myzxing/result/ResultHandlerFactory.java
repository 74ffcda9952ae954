/*
 * Turns a raw ZXing scan Result into the ResultHandler that fits its content, for the calling
 * activity. ResultParser sorts the content into a ParsedResultType. A chain of type checks then
 * picks the handler for address book, email, URI, text, geo, telephone, SMS or calendar results.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
	/**
	 * @param activity
	 *            The parent activity.
	 * @return The {@link ResultHandler}.
	 */
	public static ResultHandler makeResultHandler(Activity activity,Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ParsedResultType type = result.getType();
		if (type.equals(ParsedResultType.ADDRESSBOOK)) {
			return new AddressBookResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
			return new EmailAddressResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.URI)) {
			return new URIResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.TEXT)) {
			return new TextResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.GEO)) {
			return new GeoResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.TEL)) {
			return new TelResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.SMS)) {
			return new SMSResultHandler(activity, result);
		}
		if (type.equals(ParsedResultType.CALENDAR)) {
			return new CalendarResultHandler(activity, result);
		}
		// Any other type, such as a product code or Wi-Fi result, falls back to the plain-text
		// handler, so no parsed type is left without a handler.
		return new TextResultHandler(activity, result);
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
