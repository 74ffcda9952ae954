/*
 * Shows a list of pending app updates, binding each row's icon, name, versions and size plus an
 * action button whose icon and label follow the app's download status as reported by the download
 * service. Clicks on the button re-read that status and start, pause, resume or install
 * accordingly. Clicks on the detail area toggle a per-position expanded section, whose two buttons
 * open an app page by id. Service callbacks and background icon fetches both post messages to one
 * Handler, which redraws the list. checkDownloadCallback registers the adapter with the service so
 * those callbacks arrive.
 */
package com.melsanix.main.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 升级列表(无进度条显示)
 */
public class AppUpdateListAdapter extends BaseAdapter implements View.OnClickListener, DownloadCallback {
	Context context;
	LayoutInflater mInflater;
	Bitmap defaultIcon;
	List<UpdateInfo> infos;
	TJServiceInterface downloadService;

	public AppUpdateListAdapter(Context context, List<UpdateInfo> list, TJServiceInterface downloadService) {

		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.infos = list == null ? new ArrayList<UpdateInfo>() : list;
		this.downloadService = downloadService;
		mInflater = LayoutInflater.from(context);
		// Decoded once and reused for every row whose icon is not yet in the local cache.
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

		// Seeds each app's status from the service before the first getView, so button labels are
		// right on first draw.
		initApps();
	}

	private void initApps() {
		if (infos != null) {
			if (!infos.isEmpty()) {
				// Without a service the statuses stay as supplied in the UpdateInfo objects.
				if (downloadService != null) {
					for (UpdateInfo info : infos) {
						if (info != null) {
							App app = info.getApp();
							if (app != null) {
								app.setStatus(downloadService.srvGetDownloadTaskCurrentStatus(app));
							}
						}
					}
				}
			}
		}
	}

	public int getCount() {
		return infos.size();
	}

	public UpdateInfo getItem(int position) {
		return infos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Holder pattern: subviews are looked up once per inflated row and cached in its tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			viewholder = new ViewHolder();
			if (mInflater == null) {
				return convertView;
			}

			convertView = mInflater.inflate(R.layout.item_app_update, null);

			viewholder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewholder.titleView = (TextView) convertView.findViewById(R.id.title);
			viewholder.newVersion = (TextView) convertView.findViewById(R.id.version_new);
			viewholder.oldVersion = (TextView) convertView.findViewById(R.id.version_old);
			viewholder.sizeView = (TextView) convertView.findViewById(R.id.size);
			viewholder.updateImageView = (ImageView) convertView.findViewById(R.id.update);
			viewholder.updateTextView = (TextView) convertView.findViewById(R.id.update_text);
			viewholder.right_layout = convertView.findViewById(R.id.right_layout);
			viewholder.app_tetail = convertView.findViewById(R.id.app_tetail);
			viewholder.language = (TextView) convertView.findViewById(R.id.language);
			viewholder.newcontent = (TextView) convertView.findViewById(R.id.newcontent);
			viewholder.update_content = convertView.findViewById(R.id.update_content);
			viewholder.update_content_btn1 = convertView.findViewById(R.id.update_content_btn1);
			viewholder.update_content_btn2 = convertView.findViewById(R.id.update_content_btn2);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		UpdateInfo updateInfo = getItem(position);
		int downloadProgess = 0;
		App app = updateInfo.getApp();
		// Progress and status are re-read from the live task on every bind; with no task the
		// progress stays 0 and the status is left as it was.
		if (app != null && downloadService != null) {
			int taskId = app.getAid();
			DownloadTaskInfo task = downloadService.srvGetDownloadTaskInfo(taskId);
			if (task != null) {
				downloadProgess = task.getProgress();
				task.getSpeed();
				app.setStatus(task.getStatus());
			}
		}

		MarketDB.getAppTotalSize(app);

		// Only the local cache is consulted here; LoadImage fetches missing icons in the
		// background and then triggers a redraw.
		Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
		if (img != null) {
			viewholder.icon.setImageDrawable(img);
		} else {
			viewholder.icon.setImageBitmap(defaultIcon);
		}

		viewholder.titleView.setText(updateInfo.getRn());

		viewholder.newVersion.setText(context.getString(R.string.version) + updateInfo.getNewvn());

		// The old-version line is hidden when the old version is null or empty.
		if (updateInfo.getOldvn() == null || updateInfo.getOldvn().length() == 0) {
			viewholder.oldVersion.setVisibility(View.GONE);
		} else {
			viewholder.oldVersion.setVisibility(View.VISIBLE);
			viewholder.oldVersion.setText(context.getString(R.string.Old) + updateInfo.getOldvn());
		}

		viewholder.language.setVisibility(View.GONE);

		viewholder.sizeView.setText(context.getString(R.string.size) + app.getRsize());

		// A position with no entry in contentState counts as collapsed; state is keyed by
		// position, not by app.
		Boolean state = contentState.get(position);
		if (null != state && state) {
			viewholder.update_content.setVisibility(View.VISIBLE);
			viewholder.newcontent.setText(updateInfo.getUinfo());
			// Both tags must be Integer, because onClick casts them back and passes them to
			// showApp.
			viewholder.update_content_btn1.setTag(updateInfo.getAid());
			viewholder.update_content_btn1.setOnClickListener(this);
			viewholder.update_content_btn2.setTag(updateInfo.getOaid());
			viewholder.update_content_btn2.setOnClickListener(this);

		} else {
			viewholder.update_content.setVisibility(View.GONE);
		}

		// The App itself is the tag, so onClick can act on it without a position lookup.
		viewholder.right_layout.setTag(app);
		viewholder.right_layout.setOnClickListener(this);
		viewholder.app_tetail.setTag(position);
		viewholder.app_tetail.setOnClickListener(this);

		// Status 5 shows the failed label, 6 the cancelled label, 2 the upgrading label, and 1 the
		// downloading icon with a percentage. Any other status offers the upgrade action. For
		// example, status 1 with progress 42 shows "42%".
		if (app.getStatus() == 5) {
			viewholder.updateImageView.setImageResource(R.drawable.upgrade_failed);
			viewholder.updateTextView.setText(R.string.upgrade_faild);
		} else if (app.getStatus() == 6) {
			viewholder.updateImageView.setImageResource(R.drawable.upgrade_failed);
			viewholder.updateTextView.setText(R.string.upgrade_canceld);
		} else if (app.getStatus() == 2) {
			viewholder.updateImageView.setImageResource(R.drawable.upgrading);
			viewholder.updateTextView.setText(R.string.upgrading);
		} else if (app.getStatus() == 1) {
			viewholder.updateImageView.setImageResource(R.drawable.downloading);
			if (downloadProgess >= 0) {
				viewholder.updateTextView.setText(downloadProgess + "%");
			}
		} else {
			viewholder.updateImageView.setImageResource(R.drawable.find_upgrade);
			viewholder.updateTextView.setText(R.string.upgrade);
		}
		return convertView;
	}

	/**
	 * 最新更新内容的显示与隐藏
	 */
	Map<Integer, Boolean> contentState = new HashMap<Integer, Boolean>();

	/**
	 * 检查download 回调导致的界面没刷新
	 */
	public void checkDownloadCallback() {
		HoLog.e("AppUpdateListAdapter", "刷新界面，设置callback");
		// Redraws with the current service state, then registers this adapter as the service's UI
		// callback so later onUpdateUi calls reach the handler.
		notifyDataSetChanged();
		if (downloadService != null) {
			downloadService.srvSetUiCallback(this);
		}
	}

	/**
	 * 加载刚显示的图片
	 */
	public void LoadImage(List<UpdateInfo> appList) {
		// The icon setting is read on the calling thread and handed to the task, which passes it
		// to ImageUtil.getAppIcon.
		int IsItemShow = Util.getIntSetting(context, MyToll.ICON);
		AsyncLoadImage asyncLoadImage = new AsyncLoadImage(appList, IsItemShow);
		asyncLoadImage.execute();
	}

	/**
	 * Walks the given list in the background and fetches each icon missing from the local cache.
	 * No onPostExecute is overridden, so the returned drawable is not used.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		List<UpdateInfo> info;
		int IsItemShow = 0;

		public AsyncLoadImage(List<UpdateInfo> appList, int ItemShow) {
			info = appList;
			IsItemShow = ItemShow;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable localDrawable = null;
			for (int i = 0; i < info.size(); i++) {
				App app = info.get(i).getApp();
				if (app != null) {
					Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
					if (img == null) {
						localDrawable = ImageUtil.getAppIcon(app.getIcon(), IsItemShow);
						if (null != localDrawable) {
							// Posts one redraw per fetched icon; three missing icons can cause
							// three redraws.
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
			return localDrawable;
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the adapter. Message
	 * 0 (icon fetched) and message 1 (service update) both redraw the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppUpdateListAdapter.this.notifyDataSetChanged();
				break;

			case 1:
				AppUpdateListAdapter.this.notifyDataSetChanged();
				break;

			default:
				break;
			}
			HoLog.e("CountService", "handleMessage");
		}
	};

	static class ViewHolder {
		ImageView icon;
		TextView titleView;
		TextView newVersion;
		TextView oldVersion;
		TextView language;
		TextView sizeView;
		ImageView updateImageView;
		TextView updateTextView;
		View right_layout;
		View app_tetail;

		TextView newcontent;
		View update_content;
		View update_content_btn1;
		View update_content_btn2;
	}

	/**
	 * 单击下载
	 * */
	public void onClick(View v) {
		// Status is re-queried first because the App held in the tag may carry a status from an
		// earlier bind.
		if (v.getId() == R.id.right_layout) {
			App app = (App) v.getTag();
			if (app != null) {

				if (downloadService != null) {
					app.setStatus(downloadService.srvGetDownloadTaskCurrentStatus(app));
				}
				HoLog.e("AppUpdateListAdapter", "软件升级    status=" + app.getStatus());
				// Status 0 starts a new task, 1 pauses, 5 or 6 resumes, and 2 installs the APK,
				// cancelling the task if installAPK returns false. Any other status starts a new
				// task.
				if (app.getStatus() == 0) {
					if (downloadService != null) {
						downloadService.srvNewDownloadTask(app);
					}
				} else if (app.getStatus() == 1) {
					if (downloadService != null) {
						downloadService.srvPauseDownloadTask(app);
					}
				} else if (app.getStatus() == 5 || app.getStatus() == 6) {
					if (downloadService != null) {
						downloadService.srvResumeDownloadTask(app);
					}
				} else if (app.getStatus() == 2) {
					boolean result = Util.installAPK(context, app);
					if (result == false && downloadService != null) {
						downloadService.srvCancelDownloadTask(app);
					}
				} else {
					if (downloadService != null) {
						downloadService.srvNewDownloadTask(app);
					}
				}

				// Redraws so the button reflects the action just taken.
				notifyDataSetChanged();
			}

		} else if (v.getId() == R.id.app_tetail) {
			// Flips the row's expansion: an absent or false entry becomes true, and true becomes
			// false.
			Integer position = (Integer) v.getTag();
			if (position != null) {
				Boolean result = contentState.get(position);
				if (result != null && result) {
					contentState.put(position, false);
				} else {
					contentState.put(position, true);
				}
			}
			notifyDataSetChanged();
		} else if (v.getId() == R.id.update_content_btn1 || v.getId() == R.id.update_content_btn2) {
			Integer aid = (Integer) v.getTag();
			// A missing id returns early, with no page opened and no redraw.
			if (aid == null) {
				return;
			}
			showApp(aid);
		}
	}

	/**
	 * 查看app 详情
	 * */
	private void showApp(int aid) {
		// Builds an App carrying only the id and opens its detail page with the list source type.
		App app = new App();
		app.setAid(aid);
		Util.startAppActivity(context, app, true, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST);
	}

	@Override
	public void onUpdateUi() {
		if (handler != null) {
			// The redraw goes through the handler, so it runs on the handler's thread whichever
			// thread the service calls back on.
			handler.sendEmptyMessage(1);
		}
	}
}
