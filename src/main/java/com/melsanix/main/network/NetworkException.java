/*
 * Checked exception for network failures. The static ERROR field holds a fixed user-facing
 * message, separate from the detail message.
 */
package com.melsanix.main.network;

public class NetworkException extends Exception {

	public static String ERROR = "网络不给力，请检查网络！";
	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	private static final long serialVersionUID = 8425539046099910548L;
}
