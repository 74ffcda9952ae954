/*
 * Turns a scanned contact into an insert-contact intent. handle reads the parsed fields, putFirst
 * keeps only the first name and the first address, and putAll spreads the phones and e-mails over
 * the Contents key arrays. The base class's launchIntent starts the result.
 */
package com.melsanix.main.myzxing.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.melsanix.main.myzxing.Contents;

/**
 * Opens the contacts app to add the scanned contact; up to three phones and e-mails are kept.
 */
public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public void handle() {
		// The cast needs result to be an AddressBookParsedResult, or it throws ClassCastException.
		AddressBookParsedResult contact = (AddressBookParsedResult) result;
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		putFirst(intent, ContactsContract.Intents.Insert.NAME, contact.getNames());
		putAll(intent, Contents.PHONE_KEYS, contact.getPhoneNumbers());
		putAll(intent, Contents.EMAIL_KEYS, contact.getEmails());
		putFirst(intent, ContactsContract.Intents.Insert.POSTAL, contact.getAddresses());
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
		launchIntent(intent);
	}

	/**
	 * A null or empty array adds no extra, so the contacts app leaves that field blank.
	 */
	private static void putFirst(Intent intent, String key, String[] values) {
		if (values != null && values.length > 0)
			intent.putExtra(key, values[0]);
	}

	// The i-th value goes under the i-th key.
	private static void putAll(Intent intent, String[] keys, String[] values) {
		if (values == null)
			return;
		// The loop stops at the shorter array: with five numbers and three keys, numbers four and
		// five are dropped.
		for (int i = 0; i < values.length && i < keys.length; i++)
			intent.putExtra(keys[i], values[i]);
	}
}
