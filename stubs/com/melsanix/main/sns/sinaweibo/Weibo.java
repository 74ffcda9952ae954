package com.melsanix.main.sns.sinaweibo;

/**
 * Stand-in for the Sina Weibo SDK's Weibo (no registry serves it): the one instance holding the
 * app key. The redirect URL only matters to the web sign-in, which the stand-in does not have.
 */
public class Weibo {
	private static Weibo instance;

	String appKey;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		return instance;
	}
}
