/*
 * Lists the keys for up to three phone numbers and three email addresses.
 */
package com.melsanix.main.myzxing;

public final class Contents {

	public static final String[] PHONE_KEYS = { "phone", "secondary_phone",
			"tertiary_phone" };

	public static final String[] EMAIL_KEYS = { "email", "secondary_email",
			"tertiary_email" };

}
