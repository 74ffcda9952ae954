package com.melsanix.main.sns.sinaweibo;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: a token and the time it expires, now plus
 * expires_in seconds.
 */
public class Oauth2AccessToken {
	private String token;
	long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
