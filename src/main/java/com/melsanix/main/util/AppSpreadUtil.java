/*
 * Fetches promotion notices from the server and shows each one as a status-bar notification.
 * getAppSpread starts a new thread that builds the promotion URL and calls getSpreadList to
 * download and parse the JSON. It then calls toNotification for every parsed entry. Tapping a
 * notification opens GameDetailActivity with an App whose aid comes from that entry. The static
 * notificationId counter is shared by all calls and advances once per posted notification.
 */
package com.melsanix.main.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsanix.main.R;
import com.melsanix.main.network.JSonParser;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Spread;
import com.melsanix.main.ui.GameDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSpreadUtil {

	
	/**
	 * Starts at 5 and grows by one for each notification, giving each one its own notify id and
	 * PendingIntent requestCode.
	 */
	static int notificationId = 5;

	private final static String TAG = JSonParser.class.getName();

	/**
	 * 
	 * @description 获取应用推广信息
	 *        
	 */
	public static  void getAppSpread(Context context){
		Runnable runnable = null;
		final Context ctx = context;
		// Network and parsing run off the calling thread. Failures are only printed, and a null or
		// empty list posts nothing.
		runnable = new Runnable() {
             
			@Override
			public void run() {
				List<Spread> list = null;
				try {
					list = getSpreadList(MarketURL.getWebUrl(MarketURL.URL_PROMOTION_NOTIFY, ctx), ctx);
					if (list == null || list.isEmpty()) return;
					for (Spread spreadInfo : list) {
						toNotification(ctx, spreadInfo);
					}
				} catch (ServiceException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		};
		
		if (runnable != null) {
			Thread thread = new Thread(runnable);
			if( thread != null) thread.start();
		}
	}
	
	public static void toNotification(Context con, Spread  spreadInfo){
		  PendingIntent contentIntent;  //对应的点击事件处理  
		  Intent notificationIntent;    //对应intent  
		  Context context = con.getApplicationContext();  
		  String title = spreadInfo.getTitle();                  //从bean里取出title  
		  String textDetail = spreadInfo.getContent();           // 从bean里取出textDetail
		  long when = System.currentTimeMillis();                    //系统当前时间  
		  // The digest becomes the ticker text, while the title and content fill the expanded view
		  // set below.
		  Notification notification = new Notification(R.drawable.spread_notify_icon,spreadInfo.getDigest(),when);   
		  if(notification == null) return;
		  notificationIntent = new Intent(context,GameDetailActivity.class); 
		  Bundle bundle = new Bundle();
		  if(bundle == null ) return;
		  App app = new App();
		  if(app == null) return;
		  app.setAid(spreadInfo.getAid());
		  bundle.putSerializable("APP", app);
		  notificationIntent.putExtras(bundle);
		  if( notificationIntent == null) return;
		  // 每条通知使用不同的requestCode，避免PendingIntent被复用而带上其他应用的数据
		  contentIntent = PendingIntent.getActivity(context, notificationId,notificationIntent,0);  
		  notification.contentIntent = contentIntent;  
		  notification.flags |=Notification.FLAG_AUTO_CANCEL;    //点击后自动消失  
		  notification.setLatestEventInfo(context, title, textDetail, contentIntent);   
		  NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		  // Post-increment: the first call posts id 5 with requestCode 5 and the next uses 6, so
		  // earlier notifications stay instead of being replaced.
		  notificationManager.notify(notificationId++,notification);    
		 }  
	

	
	/**
	 * Returns null when the response's ret value is not "0". Both a numeric 0 and the string "0"
	 * pass, because the value is compared through toString. Errors from JSonParser.getContent
	 * propagate unchanged, since that call sits outside the try. Inside it, an element Gson cannot
	 * map is skipped. Any other failure, such as a missing notification array, becomes a
	 * ServiceException unless it is already a NetworkException.
	 */
	private static List<Spread> getSpreadList(String url ,Context ctxGlobal) throws ServiceException,
			NetworkException {

		List<Spread> list = new ArrayList<Spread>();
		if (list == null) {
			return null;
		} else {
			HoLog.i(TAG, "start get app list from server");
			String content = JSonParser.getContent(url,ctxGlobal);
			HoLog.i(TAG, "end get app list from server");
			JSONObject jsonObject = null;
			try {
				HoLog.i(TAG, "start parse json");
				jsonObject = new JSONObject(content);
				if (!jsonObject.get("ret").toString().equals("0")) {
					return null;
				}
				HoLog.i(TAG, "get prdinfo array from json");
				JSONArray array = jsonObject.getJSONArray("notification");
					HoLog.i(TAG, "malloc gson");
					Gson gson = new Gson();
					for (int i = 0; i < array.length(); i++) {  
						HoLog.i(TAG, "get json object [" + i + "]");
						JSONObject obj = array.getJSONObject(i);  
						HoLog.e("JSON", "get json object =" + obj.toString());
						try {
							HoLog.i(TAG, "get app from gson");
							Spread notify = gson.fromJson(obj.toString(),
									Spread.class);
							HoLog.i(TAG, notify.toString());
							list.add(notify);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}			
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof NetworkException) {
					throw (NetworkException) e;
				}
				throw new ServiceException(e.getMessage());
			}
		}
		return list;
	}
}
