/*
 * Drives a list view of apps in one of two modes fixed at construction: installed apps, whose row
 * button uninstalls, or download tasks, whose row shows progress and speed from the download
 * service and whose button pauses, installs or resumes. The given apps are copied into an internal
 * Vector. Redraws go through a Handler keyed on msg.arg1: code 1 redraws, and code 5 asks the
 * service for task status IDs and then either calls showDownloadPage(false) on the host
 * DownloadManagementActivity or redraws. In download mode, checkDownloadCallback registers the
 * adapter with the service, whose callbacks reach onUpdateUi and post code 5. Icons come from a
 * local cache in getView and are fetched in the background by loadRemoteImage.
 */
package com.melsanix.main.ui.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.ui.DownloadManagementActivity;
import com.melsanix.main.ui.widget.TextProgressBar;
import com.melsanix.main.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * listview adapter
 *
 */
public class ManageListAdapter extends BaseAdapter implements View.OnClickListener, DownloadCallback {

	/**
	 * Message codes are carried in arg1, not what. The handler matches the literals 0x01 and 0x05,
	 * and NOTIFYDATASETCHANGED equals 0x01.
	 */
	private Integer NOTIFYDATASETCHANGED = 0x01;
	private Integer FIAL = 0x02;
	private Integer PROGRESS = 0x03;
	private Integer SUCCESS = 0x04;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// An arg1 other than 0x01 or 0x05 is ignored.
			switch (msg.arg1) {
			case 0x01:
				notifyDataSetChanged();
				break;
			case 0x05:
				if (ManageListAdapter.this.downloadService != null) {
					// The cast below needs context to be a DownloadManagementActivity, or it
					// throws ClassCastException. The returned list is cleared after use.
					List<Integer> list = ManageListAdapter.this.downloadService.srvGetDownloadTaskStatusID();
					if (list != null && !list.isEmpty()) {
						((DownloadManagementActivity) ManageListAdapter.this.context).showDownloadPage(false);
						list.clear();
					} else {
						ManageListAdapter.this.notifyDataSetChanged();
					}
				}
				break;
			}

		}
	};
	Map<Integer, TextProgressBar> viewMap = new HashMap<Integer, TextProgressBar>();

	/**
	 * Filled by getView for download rows and keyed by app id; rows are recycled, so a key maps to
	 * whichever row last drew that app.
	 */
	Map<Integer, TextView> myTextViewMap = new HashMap<Integer, TextView>();

	Context context;

	/**
	 * True lists installed apps for uninstalling, false lists download tasks; it is set once in
	 * the constructor.
	 */
	boolean installAdapter;

	TJServiceInterface downloadService;

	Map<Integer, App> map;

	List<App> apps;

	LayoutInflater mInflater;

	Bitmap defaultIcon;

	public ManageListAdapter(Context context, boolean installAdapter, TJServiceInterface downloadService) {
		this.context = context;
		this.installAdapter = installAdapter;
		this.downloadService = downloadService;

		map = new HashMap<Integer, App>();
		apps = new Vector<App>();

		if (apps != null) {
			mInflater = LayoutInflater.from(context);

			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.stub);
		}
	}

	public ManageListAdapter(Context context, List<App> appLst, boolean installAdapter, TJServiceInterface downloadService) {
		this(context, installAdapter, downloadService);

		setApps(appLst);
	}

	/**
	 * Copies the contents into the internal list, so later changes to the caller's list are not
	 * seen. The redraw is posted to the handler instead of being run directly, so it happens after
	 * the current message on the handler's thread.
	 */
	public void setApps(List<App> apps) {
		if (this.apps != null) {
			this.apps.clear();
			this.apps.addAll(apps);
		}
		if (handler != null) {
			Message message = new Message();
			message.arg1 = NOTIFYDATASETCHANGED;
			handler.sendMessage(message);
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public App getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Install mode shows icon, label, version and total size. Download mode picks its widgets by
	 * isDownloading, then isDownloaded, and otherwise uses a third layout with the download icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		App app = getItem(position);

		if (app != null) {
			mManagerBean managerBean;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.manage_list_item, null);
				managerBean = new mManagerBean();
				managerBean.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
				managerBean.titleView = (TextView) convertView.findViewById(R.id.txtRealName);
				managerBean.versionView = (TextView) convertView.findViewById(R.id.txtVersion);
				managerBean.sizeView = (TextView) convertView.findViewById(R.id.txtSize);
				managerBean.downloadImageView = (ImageView) convertView.findViewById(R.id.imgUnstall);
				managerBean.downloadTextView = (TextView) convertView.findViewById(R.id.txtUnstall);
				convertView.setTag(managerBean);

			} else {
				managerBean = (mManagerBean) convertView.getTag();
			}
			if (managerBean != null) {
				if (installAdapter) {

					PackageInfo packageInfo = app.getPackageInfo();
					if (packageInfo == null) {
						// A row for an app without PackageInfo is returned without its fields or
						// click tag being bound.
						return convertView;
					} else {
						Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
						if (img != null) {
							managerBean.icon.setImageDrawable(img);
						} else {
							managerBean.icon.setImageBitmap(defaultIcon);

						}
						String title = app.getRn();

						if (title == null) {
							// loadTitle stores the label on the app with setRn, so the package
							// manager is asked only on the first draw.
							title = loadTitle(app);
						}

						managerBean.titleView.setText(title);
						managerBean.versionView.setText((new StringBuilder(context.getString(R.string.version))).append(packageInfo.versionName).toString());
						managerBean.sizeView.setText(Util.formatSize(app.getTotalSize()));
					}
				} else {

					Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
					if (img != null) {
						managerBean.icon.setImageDrawable(img);
					} else {
						managerBean.icon.setImageBitmap(defaultIcon);
					}
					managerBean.titleView.setText(app.getRn());
					managerBean.sizeView.setText((new StringBuilder(context.getString(R.string.size))).append(app.getRsize()).toString());
					TextProgressBar progressBar = (TextProgressBar) convertView.findViewById(R.id.prtInfo);
					LinearLayout linearlayout = (LinearLayout) convertView.findViewById(R.id.info_layout);
					myTextViewMap.put(app.getAid(), managerBean.downloadTextView);

					DownloadTaskInfo info = null;
					int progress = 0;
					long speed = -1;
					if (downloadService != null) {
						// Without a service or task info, progress stays 0 and speed stays -1.
						info = downloadService.srvGetDownloadTaskInfo(app.getAid());
						if (info != null) {
							progress = info.getProgress();
							speed = info.getSpeed();
						}
					}
					if (app.isDownloading()) {
						linearlayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						if (lp == null) {
							return convertView;
						}
						// The size text sits at the right end of the row.
						lp.gravity = Gravity.RIGHT;
						managerBean.sizeView.setLayoutParams(lp);
						managerBean.sizeView.setTextSize(13f);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setSpeedProgress(progress, speed);
						managerBean.downloadTextView.setText((new StringBuilder(String.valueOf(progress))).append("%").toString());
						managerBean.versionView.setVisibility(View.GONE);
						managerBean.downloadImageView.setImageResource(R.drawable.pause);
					} else if (app.isDownloaded()) {
						progressBar.setVisibility(View.GONE);
						managerBean.versionView.setVisibility(View.VISIBLE);
						managerBean.versionView.setText((new StringBuilder(context.getString(R.string.version))).append(app.getVname()).toString());
						managerBean.downloadImageView.setImageResource(R.drawable.install);
						managerBean.downloadTextView.setText(R.string.click_install);
					} else {
						linearlayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						if (lp == null) {
							return convertView;
						}
						// 5 is the value of Gravity.RIGHT, the same gravity used in the
						// downloading branch.
						lp.gravity = 5;
						managerBean.sizeView.setLayoutParams(lp);
						managerBean.sizeView.setTextSize(13f);
						managerBean.versionView.setVisibility(View.GONE);
						managerBean.downloadImageView.setImageResource(R.drawable.download);
						managerBean.downloadTextView.setText(R.string.click_download);
						// Progress is set only when the service returned info for this task.
						if (info != null) {
							progressBar.setSpeedProgress(progress, speed);
						}
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				convertView.findViewById(R.id.status_layout);

				View right_layout = convertView.findViewById(R.id.rl_unstall);
				// The whole right-hand area carries the App as its tag, and onClick reads it back.
				right_layout.setTag(app);
				right_layout.setOnClickListener(this);
			}
		}
		return convertView;
	}

	/**
	 * Picks the title in this order: the existing rn; if the APK file exists, the package manager
	 * label, with the package name as fallback; otherwise the package name. The result is saved
	 * with setRn. When the app has no stored APK file, the file is taken from sourceDir and saved
	 * on the app. Returns null if there is no PackageInfo or ApplicationInfo.
	 */
	private String loadTitle(App app) {
		String title = null;
		PackageInfo packageInfo = app.getPackageInfo();

		if (packageInfo != null) {

			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo != null) {

				File apkFile = app.getApkFile();
				if (apkFile == null) {
					apkFile = new File(appInfo.sourceDir);
					if (apkFile == null) {
						return title;
					}
					app.setApkFile(apkFile);
				}

				title = app.getRn();
				if (title == null) {
					if (!apkFile.exists()) {

						title = appInfo.packageName;

					} else {

						CharSequence label = appInfo.loadLabel(context.getPackageManager());
						if (label != null) {
							title = label.toString();
						} else {
							title = appInfo.packageName;
						}

					}
				}
				app.setRn(title);
			}
		}

		return title;
	}

	/**
	 * Fetches the icon of every app in the given list, not only visible rows; the show-icon
	 * setting is read once, on the calling thread.
	 */
	public void loadRemoteImage(List<App> appList) {
		int IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		AsyncLoadRemoteImage asyncGetPic = new AsyncLoadRemoteImage(appList, IsShowIcon);
		if (asyncGetPic != null) {
			asyncGetPic.execute();
		}
	}

	private class AsyncLoadRemoteImage extends AsyncTask<Void, Void, Void> {

		List<App> appList = null;
		int IsShowIcon = 0;

		public AsyncLoadRemoteImage(List<App> appList, int ShowIcon) {
			this.appList = appList;
			this.IsShowIcon = ShowIcon;
		}

		protected Void doInBackground(Void... params) {

			Iterator<App> iterator = appList.iterator();
			while (iterator.hasNext()) {
				App app = iterator.next();
				Drawable drawable = ImageUtil.getAppIcon(app.getIcon(), IsShowIcon);
				// Each successful download posts its own redraw, so ten new icons cause up to ten
				// redraws.
				if (drawable != null) { // download success
					if (handler != null) {
						Message message = new Message();
						message.arg1 = NOTIFYDATASETCHANGED;
						handler.sendMessage(message);
					}
				}
			}

			return null;
		}
	}

	/**
	 * Redraws at once and, in download mode only, registers this adapter for service callbacks,
	 * which arrive at onUpdateUi.
	 */
	public void checkDownloadCallback() {
		notifyDataSetChanged();
		if (!installAdapter && downloadService != null) {
			downloadService.srvSetUiCallback(this);
		}
	}

	private static class mManagerBean {
		public ImageView icon;

		public TextView titleView;

		public TextView versionView;

		public TextView sizeView;

		public ImageView downloadImageView;

		public TextView downloadTextView;
	}

	@Override
	public void onClick(View v) {
		App app = (App) (v.getTag());

		// When the clicked app's apkp equals this app's own package name, all of this app's
		// notifications are cleared first.
		String packageName = context.getApplicationContext().getPackageName();
		String apk_id = app.getApkp();
		if (packageName.equals(apk_id)) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		}

		if (app != null) {
			// Install mode uninstalls by package name. Download mode acts by state: pause while
			// downloading; install when downloaded, cancelling the task if install returns false;
			// otherwise resume.
			if (installAdapter) {
				Util.uninstallAPK(context, app.getApkp());
			} else {
				if (app.isDownloading()) {
					if (downloadService != null) {
						downloadService.srvPauseDownloadTask(app);
					}
				} else if (app.isDownloaded()) {
					boolean result = Util.installAPK(context, app);
					if (!result && downloadService != null) {
						downloadService.srvCancelDownloadTask(app);
					}
				} else {
					if (downloadService != null) {
						downloadService.srvResumeDownloadTask(app);
					}
				}
				((DownloadManagementActivity) context).showDownloadPage(false);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onUpdateUi() {
		if (handler != null) {
			Message message = new Message();
			if (message != null) {
				message.arg1 = 5;
				handler.sendMessage(message);
			}
		}
	}
}
