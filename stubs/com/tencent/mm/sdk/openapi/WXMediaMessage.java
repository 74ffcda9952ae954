package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's WXMediaMessage: a title, a description, a thumbnail and one
 * media object (here only a web page).
 */
public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	// Kept on the message only: the stand-in does not put it in the Intent to WeChat.
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
