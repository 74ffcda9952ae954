/*
 * Download manager screen with three sections (finished, paused and in progress), each a parent
 * layout plus a list view filled from the bound TJServiceInterface. showDownloadPage queries the
 * service for each state and shows or hides each section. It creates that section's
 * ManageListAdapter on first use and updates it after that. Tapping an item opens a popup with a
 * remove/cancel action and a view-app action; removing calls the service and then redraws. When
 * every list is empty and the caller passes true, an empty-state panel with a button to
 * InferLoveActivity appears.
 */
package com.melsanix.main.ui;

import com.melsanix.main.R;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.adapter.ManageListAdapter;
import com.melsanix.main.ui.widget.ManagePopupMenu;
import com.melsanix.main.util.Util;

import java.util.List;

public class DownloadManagementActivity extends BaseActivity {
	private LinearLayout root;
	private LinearLayout dm_isEmpty;

	// 正在下载
	private LinearLayout parent_downloading;
	private ListView listView_downloading;
	private ManageListAdapter adapter_downloading;

	// 下载暂停
	private LinearLayout parent_downloadpause;
	private ListView listView_downloadpause;
	private ManageListAdapter adapter_downloadpause;

	// 下载完成
	private LinearLayout parent_downloaded;
	private ListView listView_downloaded;
	private ManageListAdapter adapter_downloaded;

	private ManagePopupMenu popup;

	/**
	 * Section selectors passed as flag and routed by the switch helpers below.
	 */
	private static final int APP_DOWNLOADED = 1;// 已完成
	private static final int APP_DOWNLOADING = 0;// 正在下载
	private static final int APP_DOWNLOAD_PAUSE = 2;// 暂停下载

	/**
	 * Passed as the Visibility argument of setDownloadItem; these are not View visibility
	 * constants.
	 */
	private static final int IS_EMPTY_TRUE = 3;// 为空
	private static final int IS_EMPTY_FALSE = 4;// 不为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_management);
		Init();
		// isRefresh starts true, so only this first draw may set up the empty-state panel. Because
		// the flag is cleared here, the onResume that follows also redraws, with v false.
		if (isRefresh) {
			showDownloadPage(true);
			isRefresh = false;
		}
	}

	private void Init() {
		dm_isEmpty = (LinearLayout) findViewById(R.id.dm_is_empty);
		View view = findViewById(R.id.frameLayout1);
		root = (LinearLayout) view;
		parent_downloading = (LinearLayout) findViewById(R.id.parent_downloading);
		listView_downloading = (ListView) findViewById(R.id.listView_downloading);

		parent_downloaded = (LinearLayout) findViewById(R.id.parent_downloaded);
		listView_downloaded = (ListView) findViewById(R.id.listView_downloaded);

		parent_downloadpause = (LinearLayout) findViewById(R.id.parent_downloadpause);
		listView_downloadpause = (ListView) findViewById(R.id.listView_downloadpause);
	}

	public void showDownloadPage(boolean v) {
		// Any open item popup is closed before the lists are rebuilt.
		if (popup != null) {
			popup.popupWindewDismiss();
		}
		// Nothing is drawn until the service is bound; on the onCreate draw this relies on a
		// binding left by an earlier screen.
		if (downloadService != null) {
			// 显示已下载完成列表
			List<App> list_success = downloadService
					.srvGetDownloadTaskSuccessApps();
			// Each setDownloadList call returns true when its list has items.
			boolean downloaded_isEmpty = setDownloadList(list_success,
					APP_DOWNLOADED);

			// ====显示 显示下载暂停
			List<App> list_pause = downloadService
					.srvGetDownloadTaskPauseApps();
			boolean downloadPause_isEmpty = setDownloadList(list_pause,
					APP_DOWNLOAD_PAUSE);

			// 显示正在下载列表
			List<App> list_progress = downloadService
					.srvGetDownloadTaskProgressApps();
			boolean downloading_isEmpty = setDownloadList(list_progress,
					APP_DOWNLOADING);

			root.invalidate();
			if (dm_isEmpty != null) {
				// These flags are true for non-empty lists, so the empty panel is hidden as soon
				// as any section has items.
				if (downloaded_isEmpty || downloading_isEmpty
						|| downloadPause_isEmpty) {
					dm_isEmpty.setVisibility(View.GONE);
				} else {
					// The panel is newly shown only when v is true. For example, removing the last
					// item calls showDownloadPage(false), which hides the sections but does not
					// bring up the panel and button.
					if (v) {
						setVisible();
						setOnClickListener();
					}
				}
			}
		}
	}

	/**
	 * A null list is treated the same as an empty one.
	 */
	private boolean setDownloadList(List<App> list, int flag) {
		boolean is_async = false;
		if (list == null || list.isEmpty()) {
			setDownloadItem(IS_EMPTY_TRUE, flag, list);
		} else {
			setDownloadItem(IS_EMPTY_FALSE, flag, list);
			is_async = true;
		}
		return is_async;
	}

	/**
	 * An unknown flag changes nothing.
	 */
	private void setDownloadItem(int Visibility, int flag, List<App> list) {
		switch (flag) {
		case APP_DOWNLOADED:
			setVisibility(parent_downloaded, listView_downloaded, Visibility,
					flag, list, adapter_downloaded);
			break;
		case APP_DOWNLOADING:
			setVisibility(parent_downloading, listView_downloading, Visibility,
					flag, list, adapter_downloading);
			break;
		case APP_DOWNLOAD_PAUSE:
			setVisibility(parent_downloadpause, listView_downloadpause,
					Visibility, flag, list, adapter_downloadpause);
			break;
		default:
			break;
		}
	}

	/**
	 * Lists are filled only when their section is shown. For an empty section, both views are
	 * hidden and the adapter is left untouched.
	 */
	private void setVisibility(LinearLayout parent, ListView listView,
			int Visibility, int flag, List<App> list, ManageListAdapter adapter) {
		if (parent != null && listView != null) {
			if (Visibility == IS_EMPTY_TRUE) {
				parent.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else if (Visibility == IS_EMPTY_FALSE) {
				parent.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				showDownloadList(list, flag, adapter);
			}
			parent.invalidate();
			listView.invalidate();
		}
	}

	private void showDownloadList(List<App> list, int flag,
			ManageListAdapter adapter) {
		ListView listView = getListView(flag);
		if (listView != null) {
			// The adapter argument is a copy of the field's value, so a new adapter must be stored
			// back through setAdapter, or the next redraw would build yet another one.
			if (adapter == null) {
				adapter = new ManageListAdapter(this, list, false,
						downloadService);
				adapter.checkDownloadCallback();
				setAdapter(flag, adapter);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new mOnItemClickListener(
						adapter, flag));
			} else {
				adapter.checkDownloadCallback();

				// A reused adapter gets the fresh list, keeping the item listener created with it
				// valid.
				adapter.setApps(list);
			}
			// 设置高度
			Util.setListViewHeight(listView, 0);
			adapter.loadRemoteImage(list);
		}
	}

	private void setAdapter(int flag, ManageListAdapter adapter) {
		switch (flag) {
		case APP_DOWNLOADED:
			adapter_downloaded = adapter;
			break;
		case APP_DOWNLOADING:
			adapter_downloading = adapter;
			break;
		case APP_DOWNLOAD_PAUSE:
			adapter_downloadpause = adapter;
			break;
		default:
			break;
		}
	}

	private ListView getListView(int flag) {
		ListView listView = null;
		switch (flag) {
		case APP_DOWNLOADED:
			listView = listView_downloaded;
			break;
		case APP_DOWNLOADING:
			listView = listView_downloading;
			break;
		case APP_DOWNLOAD_PAUSE:
			listView = listView_downloadpause;
			break;
		default:
			break;
		}
		return listView;
	}

	/**
	 * Remembers the adapter and section it was attached with, so a tap resolves the App from that
	 * section and passes the right flag to showDialog.
	 */
	private class mOnItemClickListener implements AdapterView.OnItemClickListener {
		ManageListAdapter adapter;
		int flag;

		private mOnItemClickListener(ManageListAdapter adapter, int flag) {
			this.adapter = adapter;
			this.flag = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter != null) {
				App app = adapter.getItem(position);
				showDialog(app, view, flag);
			}
		}
	}

	private void showDialog(final App app, final View view, final int flag) {
		if (app != null && view != null) {
			// Action id 1 removes or cancels, and id 2 opens the app's page; other ids do nothing.
			popup = new ManagePopupMenu(this,
					new ManagePopupMenu.ManagePopupMenuCallback() {
						@Override
						public void onClick(int id) {
							switch (id) {
							case 1:
								// 删除
								String packageName = getApplicationContext()
										.getPackageName();
								String apk_id = app.getApkp();
								// If the item is this app's own package, notification id 1 is
								// cancelled as well.
								if (packageName.equals(apk_id)) {
									NotificationManager nm = (NotificationManager) DownloadManagementActivity.this
											.getSystemService(Context.NOTIFICATION_SERVICE);
									nm.cancel(1);
								}
								if (downloadService != null) {
									// In-progress and paused items have their download cancelled,
									// while finished items have their downloaded task removed.
									if (flag == APP_DOWNLOADING
											|| flag == APP_DOWNLOAD_PAUSE) {
										// 取消下载
										downloadService
												.srvCancelDownloadTask(app);

									} else if (flag == APP_DOWNLOADED) {
										// 删除安装包文件
										downloadService
												.SrvRemoveDownloadedTask(app);
									}
								}
								// Redraws with v false, so emptying the screen does not set up the
								// empty-state button.
								showDownloadPage(false);

								break;
							case 2:
								showApp(app);
								break;
							}
						}
					});
			if (popup != null) {
				// Button 1 reads "remove" for finished items and "cancel" for the other two
				// sections; button 2 always opens the app.
				if (flag == APP_DOWNLOADED) {
					popup.setBtn1(R.drawable.trash, getString(R.string.remove));
				} else if (flag == APP_DOWNLOADING
						|| flag == APP_DOWNLOAD_PAUSE) {
					popup.setBtn1(R.drawable.trash, getString(R.string.cancel));
				}
				popup.setBtn2(R.drawable.hd_application_icon,
						getString(R.string.check_app));
				popup.showPopup(view);
			}
		}
	}

	private void showApp(App app) {
		Util.startAppActivity(this, app, true,
				MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST);
	}

	/**
	 * True until onCreate has done the first full draw.
	 */
	private boolean isRefresh = true;

	@Override
	public void onResume() {
		super.onResume();
		// Skipped until onCreate has drawn once and cleared the flag.
		if (!isRefresh) {
			showDownloadPage(false);
		}
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DownloadManagementActivity.this,
					InferLoveActivity.class);
			startActivity(intent);
		}
	}

	void setOnClickListener() {
		// Only called when the last redraw found every section empty and v was true.
		View btn = findViewById(R.id.dm_is_empty_btn);
		btn.setOnClickListener(new mOnClickListener());
	}

	void setVisible() {
		View view = findViewById(R.id.dm_is_empty);
		View text_view = findViewById(R.id.dm_hint_text);
		// The hint text is hidden while the empty-state content and its button are shown.
		text_view.setVisibility(View.GONE);

		View text = view.findViewById(R.id.dm_is_empty_content);
		View btn = view.findViewById(R.id.dm_is_empty_btn);
		view.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
	}

}
