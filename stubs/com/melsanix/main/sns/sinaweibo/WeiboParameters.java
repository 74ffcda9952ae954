package com.melsanix.main.sns.sinaweibo;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Sina Weibo SDK's WeiboParameters: the request's fields in the order added.
 */
public class WeiboParameters {
	final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}
}
