package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's IWXAPIEventHandler: receives what IWXAPI.handleIntent reads.
 */
public interface IWXAPIEventHandler {
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
