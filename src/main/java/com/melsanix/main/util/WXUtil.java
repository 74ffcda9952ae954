/*
 * Shares web pages through the WeChat SDK. setSendType sets a static scene that every later
 * sendWebpage call uses until it is changed; the scene defaults to 0. getCheckTimelineSupported
 * creates an API handle and compares the installed app's supported API level with
 * TimelineSupportedSDKInt.
 */
package com.melsanix.main.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享
 * 
 *
 */
public class WXUtil {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	// 支持分享到朋友圈的最低微信API版本
	private static final int TimelineSupportedSDKInt = 0x21020001;

	private static int scene = 0;

    public static enum Type {
        CheckTimelineSupported, LaunchWX;
    }

	/**
	 * Flag 0 creates the API with two arguments, and flag 1 passes true as a third; any other flag
	 * returns null.
	 */
	private static IWXAPI getApi(int flag, Context context) {
		IWXAPI res = null;
		
		switch (flag) {
			case 0:
				res = WXAPIFactory.createWXAPI(context, APP_ID);
				break;
			case 1:
	        	res =  WXAPIFactory.createWXAPI(context, APP_ID, true);
				break;
		}
		return res;
    }
	
	public static void setSendType(Type type){
		switch (type) {
			case CheckTimelineSupported:
				//分享到朋友圈
				scene = 1;
				break;
			case LaunchWX:
				//分享给好友
				scene = 0;
				break;
		}
	}

	public static boolean getCheckTimelineSupported(Context context) {
		boolean res = false;
		IWXAPI iwxapi = getApi(1, context);
		// A null handle or a lower supported level yields false.
		if(iwxapi  != null && iwxapi.getWXAppSupportAPI() >= TimelineSupportedSDKInt){
			res  = true;
		}
		return res;
	}

	/**
	 * Sends only when the handle exists and url is non-empty. Returns the SDK's sendReq result in
	 * that case, and false otherwise.
	 */
	public static boolean sendWebpage(Context context, String url, String title, String description, Bitmap thumb) {
		boolean res = false;
		IWXAPI api = getApi(0, context);
		
		if(api != null && isEmpty(url)){

			WXWebpageObject webpage = new WXWebpageObject();
		    webpage.webpageUrl = url;
		    WXMediaMessage msg = new WXMediaMessage(webpage);
		    
		    msg.title = title;
		    msg.description = description;
		    msg.thumbData = Util.bmpToByteArray(thumb, false);
	    
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    req.transaction = buildTransaction("webpage");
		    req.message = msg;
		    req.scene = scene;
		    
		    res = api.sendReq(req);
		}
	    
	    return res;
	}
	
	/**
	 * The transaction id is the type followed by the current millisecond count, such as "webpage"
	 * plus the clock value, so each send gets a time-based id.
	 */
	private static String buildTransaction(final String type) {
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	
	// 非空时返回true（字符串需长度大于0）
	private static <T> boolean isEmpty(T target) {
		boolean res = false;
		if( target  != null){
			if( (target instanceof String) && ((String)target).length() > 0){
				res = true;
			} else if (!(target instanceof String)) {
				res = true;
			}
		}
		return res;
	}
}
