package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (no registry serves this package). WXAPIFactory makes
 * the one implementation, which talks to the WeChat app (package com.tencent.mm) through Intents.
 */
public interface IWXAPI {
	public boolean registerApp(String appId);

	/** True when the package com.tencent.mm is installed on this device. */
	public boolean isWXAppInstalled();

	/** The installed WeChat's API level, 0 when WeChat is missing. */
	public int getWXAppSupportAPI();

	/** Starts WeChat with the request; false when WeChat can't take it. */
	public boolean sendReq(BaseReq req);

	/** Hands WeChat's answer in the intent to handler.onResp; false when the intent carries none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
