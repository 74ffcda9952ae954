/*
 * Checked exception for server-side processing failures. The static ERROR field holds a fixed
 * user-facing message.
 */
package com.melsanix.main.network;

public class ServiceException extends Exception {

	public static String ERROR = "服务器处理异常，请重试！";
	
	public ServiceException(String detailMessage) {
		super(detailMessage);
	}

	private static final long serialVersionUID = 2820323380128450747L;
}
