package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's WXWebpageObject: a web page link to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
