/*
 * Runs update checks off the UI thread, either for the installed apps or for the market app
 * itself, and turns the result into stored data plus a notification, or into a toast. umAppUpdate
 * and umMarketUpdate each start a new mUpdateTask with flag 0 or 1. The task shows a "checking"
 * toast unless background is set, fetches a result map in doInBackground, and reads its
 * "noticeInfo" and "updateInfo" entries in onPostExecute. For apps, the update list replaces the
 * MarketDB rows before toNotification posts a notification that opens AppUpdateActivity. For the
 * market, showOption passes the single UpdateInfo to NotifiactionUtils.
 */
package com.melsanix.main.downloadmgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.NoticeInfo;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.service.BKService;
import com.melsanix.main.ui.AppUpdateActivity;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.NotifiactionUtils;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.List;
import java.util.Map;

/**
 * App和Market检查更新管理类
 */
@SuppressWarnings("unchecked")
public class UpdateManage {

	// 检查Market更新
	public void umMarketUpdate(Context context, boolean background) {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once; flag 1 picks the market branch in every phase.
		mUpdateTask task = new mUpdateTask(context, 1,
				background);
		if (task != null) {
			task.execute();
		}
	}

	// 检查应用程序更新
	public void umAppUpdate(Context context, boolean background) {
		// Flag 0 picks the installed-app branch, which casts the context to BKService, so the
		// caller passes the service itself as the context.
		mUpdateTask task = new mUpdateTask(context, 0,
				background);
		if (task != null) {
			task.execute();
		}
	}

	// flag: 0 = 应用更新, 1 = Market更新
	private class mUpdateTask extends AsyncTask<Void, Void, Object> {

		Context context;
		int flag;
		boolean background;

		private mUpdateTask(Context context, int flag, boolean background) {
			this.context = context;
			this.flag = flag;
			this.background = background;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!background) {
				switch (flag) {
				case 0:
					Toast.makeText(context, R.string.checking_app_update,
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(
							context,
							context.getString(R.string.app_update_checking_version),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// Any exception, such as a failed BKService cast or an unknown package name, is
				// swallowed and ends at return null.
				switch (flag) {
				case 0:
					// 检查APP更新
					BKService.ServiceBinder binder = ((BKService) context).serviceBinder;
					if (binder != null) {
						// If the installed list is null or empty, no network call is made and the
						// result is null.
						List<App> list = binder.srvSortInstalledListByType(TJServiceInterface.AppSortType.APPSORTTYPE_ORIGINAL);
						if (list != null && (!list.isEmpty())) {
							// 检查更新
							return Singletons.getMarketService()
									.checkAppUpdate(list, context);
						}
					}
					break;

				case 1:
					// 检查MARKET更新
					PackageInfo pakcageInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(),
									PackageManager.GET_CONFIGURATIONS);
					if (pakcageInfo != null) {
						// The installed versionCode is sent as text; for example, 12 becomes "12".
						return Util.checkMarketUpdate(
								String.valueOf(pakcageInfo.versionCode), context);
					}
					break;
				}
			} catch (Exception e) {
			}
			// A null result makes onPostExecute do nothing at all, not even show the "up to date"
			// toast.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				Map<String, Object> mUpdateInfoMap = (Map<String, Object>) result;
				NoticeInfo mUpdateNotice = (NoticeInfo) mUpdateInfoMap
						.get("noticeInfo");
				Object mUpdateObject = mUpdateInfoMap.get("updateInfo");
				List<UpdateInfo> list = null;
				// The "updateInfo" entry is tested for both shapes, a list and a single
				// UpdateInfo; the one that doesn't match stays null, so a shape that doesn't fit
				// the flag reads as no update.
				if (mUpdateObject instanceof List<?>) {
					list = (List<UpdateInfo>) mUpdateObject;
				}
				UpdateInfo info = null;
				if (mUpdateObject instanceof UpdateInfo) {
					info = (UpdateInfo) mUpdateObject;
				}
				switch (flag) {
				case 0:
					if (list != null && !list.isEmpty()) {
						// The old rows are deleted before the insert so the table holds only this
						// result; the count and the notification then reflect the same list.
						Constants.updateCount = list.size();
						// 删除应用更新数据库数据
						MarketDB.deleteAppUpdateInfoList();
						// 插入应用更新列表数据
						MarketDB.insertAppUpdateInfoList(list);
						toNotification(context, mUpdateNotice);
					} else {
						// A missing or empty list counts as "all apps are up to date"; the toast
						// appears only for a foreground check.
						if (!background) {
							Toast.makeText(context, R.string.apps_are_updated,
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				case 1:
					if (info != null) {
						showOption(context, info, background, mUpdateNotice);
					}
					break;
				}
			}
		}
	};

	/****************************************************
	 * Market Update 新版本通知
	 ****************************************************/
	private void showOption(Context context, UpdateInfo marketUpdateInfo,
			boolean background, NoticeInfo updateNotice) {
		// A notification needs both an available update and a notice, and a missing notice is
		// handled the same way as no update.
		if (marketUpdateInfo != null && marketUpdateInfo.hasUpdate()
				&& updateNotice != null) {
			NotifiactionUtils mNotifiactionUtils = NotifiactionUtils
					.getNotifiaction(context);
			mNotifiactionUtils.sendUpdateMarketNotify(
					R.drawable.ic_small, updateNotice.getDigest(),
					updateNotice.getTitle(), updateNotice.getContent(),
					marketUpdateInfo);
		} else {
			if (!background) {
				Toast.makeText(context, context.getString(R.string.app_update_no_update), Toast.LENGTH_LONG).show();
			}
		}

	}

	// 点击Notification图标时，会进入AppUpdateActivity
	private void toNotification(Context context, NoticeInfo updateNotice) {
		// Without a notice the update list is still stored, but no notification is posted.
		if (updateNotice != null) {
			Context aContext = context.getApplicationContext();
			CharSequence tickerText = updateNotice.getDigest();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_small,
					tickerText, when);
			if (notification != null) {
				Intent notificationIntent = new Intent(context,
						AppUpdateActivity.class);
				notificationIntent.putExtra("fromNotify", true);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);
				notification.contentIntent = contentIntent;
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(aContext,
						updateNotice.getTitle(),
						updateNotice.getContent(), contentIntent);
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Because the id is fixed at 0, each new app-update notification replaces the
				// previous one.
				mNotificationManager.notify(0, notification);
			}
		}
	}
}
