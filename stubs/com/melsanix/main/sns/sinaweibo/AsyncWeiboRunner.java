package com.melsanix.main.sns.sinaweibo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo SDK's AsyncWeiboRunner. Weibo's posting service can't be had here, so
 * request answers on its own thread as the service would for a posted status: the created status
 * as JSON (id, text, and pic, whether a picture was attached), or onError with a WeiboException
 * when the access_token or the status text is missing. url and httpMethod are not used.
 */
public class AsyncWeiboRunner {

	public static void request(String url, final WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String token = params.values.get("access_token");
				String text = params.values.get("status");
				if (token == null || token.length() == 0) {
					listener.onError(new WeiboException("no access_token"));
				} else if (text == null || text.length() == 0) {
					listener.onError(new WeiboException("no status text"));
				} else {
					Map<String, Object> status = new LinkedHashMap<String, Object>();
					status.put("id", System.currentTimeMillis());
					status.put("text", text);
					status.put("pic", params.values.containsKey("pic"));
					listener.onComplete(new JSONObject(status).toString());
				}
			}
		}.start();
	}
}
