package com.melsanix.main.sns.sinaweibo;

/**
 * Stand-in for the Sina Weibo SDK's WeiboDialogError: an error of the web sign-in dialog, which the
 * stand-in SsoHandler never shows.
 */
public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
