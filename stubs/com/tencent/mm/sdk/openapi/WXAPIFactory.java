package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the WeChat Open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi; no registry serves
 * it). The API it makes talks to the WeChat app through plain Intents: sendReq starts WeChat with
 * ACTION_SEND_REQ and the request in the extras named below; WeChat answers by starting
 * <caller package>.wxapi.WXEntryActivity with EXTRA_ERR_CODE and EXTRA_TRANSACTION, which
 * handleIntent reads. Signatures are not checked.
 */
public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.openapi.SEND_REQ";
	// Meta-data of the WeChat app that holds its API level.
	public static final String META_SUPPORT_API = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

	public static final String EXTRA_APP_ID = "_wxapi_app_id";
	public static final String EXTRA_CALLER_PACKAGE = "_wxapi_caller_package";
	public static final String EXTRA_TRANSACTION = "_wxapi_transaction";
	public static final String EXTRA_SCENE = "_wxapi_scene";
	public static final String EXTRA_WEBPAGE_URL = "_wxapi_webpage_url";
	public static final String EXTRA_TITLE = "_wxapi_title";
	public static final String EXTRA_DESCRIPTION = "_wxapi_description";
	public static final String EXTRA_ERR_CODE = "_wxapi_err_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			String id = appId;

			@Override
			public boolean registerApp(String appId) {
				id = appId;
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public int getWXAppSupportAPI() {
				try {
					ApplicationInfo info = context.getPackageManager().getApplicationInfo(WX_PACKAGE,
							PackageManager.GET_META_DATA);
					return info.metaData == null ? 0 : info.metaData.getInt(META_SUPPORT_API, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Bundle b = new Bundle();
				req.toBundle(b);
				b.putString(EXTRA_APP_ID, id);
				b.putString(EXTRA_CALLER_PACKAGE, context.getPackageName());
				Intent it = new Intent(ACTION_SEND_REQ).setPackage(WX_PACKAGE).putExtras(b);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// No WeChat, or none that takes the request.
				if (context.getPackageManager().resolveActivity(it,
						PackageManager.MATCH_DEFAULT_ONLY) == null) {
					return false;
				}
				context.startActivity(it);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
