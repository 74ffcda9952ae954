package com.melsanix.main.pojo;

import java.io.Serializable;

/** 广告的网页地址, the payload of an Ads of type 2; Ads serializes it with writeObject */
public class Wap implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Wap [url=" + url + "]";
	}
}
