/*
 * Checks which installed apps have updates and shows them in a list, with an empty-state panel
 * when there are none. show() starts one background task at a time, guarded by isloading. That
 * task either asks the market service for fresh update data or reads the copy cached in MarketDB,
 * depending on whether the screen was opened from the update notification. onPostExecute stores
 * the result in the shared list field, and showList() switches between the list and the empty
 * layout. The adapter is created on the first display and only refreshed after that.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.NoticeInfo;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.service.BKService;
import com.melsanix.main.ui.AppUpdateActivity;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.InferLoveActivity;
import com.melsanix.main.ui.adapter.AppUpdateListAdapter;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.Singletons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateListManager {

	Activity context;
	/**
	 * Set when a load starts and cleared only in onPostExecute, so calls to show() made while a
	 * load is in flight are ignored.
	 */
	boolean isloading = false;
	/**
	 * The list object handed to the adapter when it is first created; later loads refill it in
	 * place.
	 */
	List<UpdateInfo> list;
	AppUpdateListAdapter adapter;

	TJServiceInterface downloadService;

	public AppUpdateListManager(BaseActivity context, TJServiceInterface downloadService) {
		this.context = context;
		this.downloadService = downloadService;
	}

	public void show(boolean isFromNotify) {
		loadApps(isFromNotify);
	}

	private List<UpdateInfo> getCurList() {
		return this.list;
	}

	private void setCurList(List<UpdateInfo> list) {
		this.list = list;
	}

	private void setCurAdapter(AppUpdateListAdapter adapter) {
		this.adapter = adapter;
	}

	private void setCurIsLoading(boolean isloading) {
		this.isloading = isloading;
	}

	private boolean getCurIsLoading() {
		return this.isloading;
	}

	private AppUpdateListAdapter getCurAdapter() {
		return this.adapter;
	}

	/**
	 * Wires the empty-state button before the task runs, so the button already works if the load
	 * ends with the empty view showing.
	 */
	private void loadApps(boolean isFromNotify) {
		if (!getCurIsLoading()) {
			setBtnOnClickListener();
			setCurIsLoading(true);
			AsyncLoadApp asyncLoadApp = new AsyncLoadApp(isFromNotify,this.context);
			if (asyncLoadApp != null) {
				asyncLoadApp.execute();
			}
		}
	}

	/**
	 * The empty-state button opens InferLoveActivity, giving the user somewhere to go when nothing
	 * needs updating.
	 */
	void setBtnOnClickListener() {
		View btn = context.findViewById(R.id.updateEmptyID);
		btn.setOnClickListener(new mOnClickListener());
	}
	
	class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, InferLoveActivity.class);
			context.startActivity(intent);
		}	
	}
	/**
	 * Shows the empty layout and explicitly shows its text and button too, in case either child
	 * was hidden on its own.
	 */
	void setVisible() {
		View view = context.findViewById(R.id.appUpdateEmptyLayoutID);
		View text = view.findViewById(R.id.updateEmptyTextID);
		View btn = view.findViewById(R.id.updateEmptyID);
		view.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
	}

	void setGone() {
		View view = context.findViewById(R.id.appUpdateEmptyLayoutID);
		view.setVisibility(View.GONE);
	}

	/**
	 * Needs list, adapter and views to be set up first; it is called only from onPostExecute after
	 * the list field has been set.
	 */
	private void showList() {
		List<UpdateInfo> list = getCurList();
		ListView listview = (ListView) context.findViewById(R.id.appUpdateListID);
		View emptyview = context.findViewById(R.id.appUpdateEmptyLayoutID);
		if (list != null && !list.isEmpty()) {
			listview.setVisibility(View.VISIBLE);
			setGone();
		} else {
			setVisible();
			listview.setVisibility(View.GONE);
		}
		// The first call builds the adapter on the current list and starts image loading. Later
		// calls only re-check download callbacks and redraw, because the adapter already points at
		// the refilled list.
		AppUpdateListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.checkDownloadCallback();
			adapter.notifyDataSetChanged();
		} else {
			AppUpdateListAdapter adp = new AppUpdateListAdapter(context, list,downloadService);
			setCurAdapter(adp);
			listview.setAdapter(adp);
			adp.checkDownloadCallback();
			adp.LoadImage(list);
		}
	}

	/**
	 * Runs the update check off the UI thread; onPreExecute and onPostExecute touch views, so the
	 * task must be executed from the UI thread.
	 */
	private class AsyncLoadApp extends AsyncTask<Void, Void, Object> {

		boolean isFromNotify;
		Context ctx;
		RelativeLayout relativelayout;

		public AsyncLoadApp(boolean isFromNotify, Context ctx) {
			this.isFromNotify = isFromNotify;
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			TextView rltv = (TextView) context.findViewById(R.id.waitingTipsID);
			// Math.random() is in [0,1), so the cast floors to a valid index; with 5 tips, 0.99 *
			// 5 = 4.95 becomes index 4.
			rltv.setText(Constants.WaitingTipsArray[(int) (Math.random() * Constants.WaitingTipsArray.length)]);
			relativelayout = (RelativeLayout) context.findViewById(R.id.waitingID);
			relativelayout.setVisibility(View.VISIBLE);
			// Hides the empty panel while the spinner is up, so a stale "no updates" message does
			// not sit behind it.
			setGone();
		}

		@Override
		protected Object doInBackground(Void... params) {
			List<App> apps = loadApplications();
			Map<String, Object> mUpdateInfoMap = null;
			List<UpdateInfo> updateInfos = null;
			// Opened from the notification means fresh data was already fetched and cached, so the
			// network call is skipped.
			if (!isFromNotify) {
				try {
					mUpdateInfoMap = Singletons.getMarketService().checkAppUpdate(apps, ctx);
				} catch (ServiceException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}
				if (mUpdateInfoMap != null) {
					// The service result is a map keyed by "updateInfo" for the list and
					// "noticeInfo" for the notification text; a service or network failure leaves
					// the map null, and the task returns null.
					updateInfos = (List<UpdateInfo>) mUpdateInfoMap.get("updateInfo");
					if (updateInfos != null && !updateInfos.isEmpty()) {
						Constants.updateCount = updateInfos.size();
						List<UpdateInfo> infoList = MarketDB.getAppUpdateInfoList();
						if (infoList != null && !infoList.isEmpty()) {
							// Clears the old cache before inserting, so the stored list holds only
							// this check's results. A notification is posted only when there is at
							// least one update.
							MarketDB.deleteAppUpdateInfoList();
						}
						MarketDB.insertAppUpdateInfoList(updateInfos);
						NoticeInfo noticeInfo = (NoticeInfo) mUpdateInfoMap.get("noticeInfo");
						toNotification(noticeInfo);
					}
				}
				// Recorded even when the request failed or returned nothing, so the timestamp
				// marks the last attempt, not the last success.
				BKService.setAppUpdateTime(context, System.currentTimeMillis());
			} else {
				// May be null or empty; onPostExecute handles both through the empty view.
				updateInfos = MarketDB.getAppUpdateInfoList();
			}
			return updateInfos;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared first, so a later show() can start a new load whatever the outcome below.
			setCurIsLoading(false);
			relativelayout.setVisibility(View.GONE);
			if (result == null) {
				setVisible();
			} else if (result instanceof List) {
				List<UpdateInfo> list = (List<UpdateInfo>) result;
				if (list != null) {
					List<UpdateInfo> curlist = getCurList();
					// Copying into the existing list keeps the object the adapter was built with.
					// If there is no list yet, or it is the same object, the result is adopted
					// directly.
					if (curlist != null && curlist != list) {
						curlist.clear();
						curlist.addAll(list);
					} else {
						setCurList(list);
					}
					showList();
				}
			} else {
				setVisible();
			}
		}
	}

	/**
	 * Builds the list of installed apps to report to the update service. Each app is marked with
	 * its package name and version code and name.
	 */
	private List<App> loadApplications() {
		List<App> app = null;
		Map<String, App> map = new HashMap<String, App>();
		if (map != null) {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				// Skips system apps that were never updated, plus this app's own package; updated
				// system apps still pass.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
						&& (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0
						|| packageInfo.packageName.equals(context.getApplicationInfo().packageName)) {
					continue;
				}
				try {
					App ap_ = new App();
					if (ap_ != null) {
						ap_.setStatus(3);
						ap_.setApkp(applicationInfo.packageName);
						ap_.setVcode(packageInfo.versionCode);
						ap_.setVname(packageInfo.versionName);
						// Keying by package name means a package listed twice is reported once,
						// with the last entry kept.
						map.put(ap_.getApkp(), ap_);
					} else {
						return app;
					}
				} catch (Exception e) {
					// A package that fails to convert is skipped rather than aborting the whole
					// scan.
					continue;
				}
			}
			app = new ArrayList<App>();
			if (app != null) {
				app.addAll(map.values());
			}
		}
		return app;
	}

	/**
	 * Does nothing when the service sent no notice info.
	 */
	private void toNotification(NoticeInfo m) {
		if (m != null) {
			CharSequence tickerText = m.getDigest();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.bk_launcher, tickerText, when);
			if (notification != null) {
				Intent notificationIntent = new Intent(context, AppUpdateActivity.class);
				notificationIntent.putExtra("fromNotify", true);
				// The tap opens AppUpdateActivity with fromNotify set to true, which is the flag
				// show(isFromNotify) uses to read the cache instead of the network.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				notification.contentIntent = contentIntent;
				// Auto-cancel removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, m.getTitle(), m.getContent(), contentIntent);
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// A fixed id means each new update notice replaces the previous one instead of
				// stacking.
				int notiId = 0;
				notificationManager.notify(notiId, notification);
			}
		}
	}
}
