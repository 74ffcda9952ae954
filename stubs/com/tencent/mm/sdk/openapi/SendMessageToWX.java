package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in for the WeChat Open SDK's SendMessageToWX: sends a message to a friend (scene 0) or to
 * the moments timeline (scene 1).
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt(WXAPIFactory.EXTRA_SCENE, scene);
			b.putString(WXAPIFactory.EXTRA_TITLE, message.title);
			b.putString(WXAPIFactory.EXTRA_DESCRIPTION, message.description);
			if (message.mediaObject instanceof WXWebpageObject) {
				b.putString(WXAPIFactory.EXTRA_WEBPAGE_URL, ((WXWebpageObject) message.mediaObject).webpageUrl);
			}
		}
	}

	public static class Resp extends BaseResp {
	}
}
