package com.melsanix.main.sns.sinaweibo;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException: why a request failed.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
