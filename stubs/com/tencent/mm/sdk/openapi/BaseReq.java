package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in for the WeChat Open SDK's BaseReq: a request sent to WeChat by IWXAPI.sendReq.
 */
public abstract class BaseReq {
	public String transaction;

	/** Writes the request into the extras of the Intent that starts WeChat. */
	void toBundle(Bundle b) {
		b.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}
}
