/*
 * Receives intents from WeChat and from the app's own share requests. Share-action intents are
 * redirected to WXActivity, while other intents go to the WeChat API, which calls back onResp with
 * the outcome. onResp turns the error code into a success flag, broadcasts it under a
 * share-response action, sets the activity result and closes the screen.
 */
package com.melsanix.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsanix.main.ui.WXActivity;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.WXUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent == null) {
			HoLog.i("WXEntryActivity", "onCreate intent is null");
			finish();
			return;
		}
		HoLog.i("WXEntryActivity", "onCreate intent action=" + intent.getAction());
		HoLog.i("WXEntryActivity", "onCreate intent=" + intent.toString());

		// The API object is needed by both branches below, and onResume uses it to handle the
		// current intent again.
		api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID, false);

		// Share requests are forwarded to WXActivity; anything else is a WeChat callback
		String ex = "com.melsanix.main.share。action";
		if (ex.equals(intent.getAction())) {
			api.registerApp(WXUtil.APP_ID);
			// Reusing the incoming intent keeps its action and extras for WXActivity.
			intent.setClass(WXEntryActivity.this, WXActivity.class);
			startActivity(intent);
			finish();
		} else {
			api.handleIntent(intent, this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		HoLog.i("WXEntryActivity", "onResume");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		HoLog.i("WXEntryActivity", "onResp enter");

		// Only ERR_OK makes this true; cancel, auth-denied and any other code all leave it false.
		boolean ok = false;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			HoLog.i("WXEntryActivity", "发送成功");
			ok = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			HoLog.i("WXEntryActivity", "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			HoLog.i("WXEntryActivity", "发送被拒绝");
			break;
		default:
			HoLog.i("WXEntryActivity", "发送返回");
			break;
		}

		Intent ii = new Intent();
		if (ii != null) {
			ii.setAction("com.melsanix.main.share_resp");
			ii.putExtra("result", ok);
			// Receivers get only a boolean in the "result" extra, not the error code itself.
			sendBroadcast(ii);
		}

		if (ok) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
