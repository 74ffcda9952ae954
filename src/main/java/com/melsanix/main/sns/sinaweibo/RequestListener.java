/*
 * Callback pair for a request: onComplete gets the response string, onError gets a WeiboException.
 */
package com.melsanix.main.sns.sinaweibo;

public interface RequestListener {
	public void onComplete(String response);

	public void onError(WeiboException exception);
}
