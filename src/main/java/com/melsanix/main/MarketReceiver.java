/*
 * Reacts to system package and boot broadcasts. On an install or replace, it asks UserActionRecord
 * whether the package is the one being installed, deletes the package's stored update info on a
 * background thread, and rebroadcasts a status change carrying that App. On removal, it deletes
 * the update info on the receiving thread and rebroadcasts the package name. On boot, it starts
 * BKService. Any exception is caught and printed, so a bad intent never escapes onReceive.
 */
package com.melsanix.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.service.BKService;
import com.melsanix.main.util.HoLog;

public class MarketReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		next(context, intent);
	}

	private void next(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			HoLog.e("HoMarketReceiver", action);
			// A null action throws a NullPointerException here, which the outer catch prints.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				String uri = intent.getDataString();
				// data string has the form "package:<package name>"
				final String packagename = uri.substring(uri.indexOf(":") + 1);
				HoLog.e("HoMarketReceiver", "uri" + uri);
				
				//inorder to record install_succeed action
				App app = UserActionRecord.recordInstallSucceed(packagename, context);
				
				// delete stored update info for the package
				Thread thread = new Thread() {
					@Override
					public void run() {

						MarketDB.deleteAppUpdateByPackageName(packagename);
					}
				};
				if (thread != null) {
					thread.start();
				}
				
				// broadcast the install state change
				Intent netStateIntent = new Intent();
				if( netStateIntent != null ) {
					// The install and removal broadcasts share one action, so receivers tell them
					// apart by which extras are present.
					netStateIntent.setAction("bkfishcom.zytx.homarket.netstate");
					netStateIntent.putExtra("bkfishinstall_app_InstallManage", app);
					netStateIntent.putExtra("bkfishapp_status_changed", true);
					context.sendBroadcast(netStateIntent);
				}

			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String uri = intent.getDataString();
				// data string has the form "package:<package name>"
				String packagename = uri.substring(uri.indexOf(":") + 1);
				
				HoLog.e("HoMarketReceiver", packagename);
				
				// delete stored update info for the package
				MarketDB.deleteAppUpdateByPackageName(packagename);
				
				Intent deleteIntent = new Intent();
				if( deleteIntent != null ) {
					deleteIntent.setAction("bkfishcom.zytx.homarket.netstate");
					deleteIntent.putExtra("bkfishapp_status_changed", true);
					deleteIntent.putExtra("bkfishinstall_package_name_delete", packagename);
					context.sendBroadcast(deleteIntent);
				}

			} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
				try {
					Intent boot = new Intent(context, BKService.class);
					// A failure to start the service is swallowed without logging.
					context.startService(boot);
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
