/*
 * Backs a list of apps where each row shows an icon, a name, a size and download-count line, and a
 * download-state button. getView records the range of positions it has bound, and sets a flag when
 * an icon is not cached locally. Delayed handler messages then start a background task over that
 * range, which fetches the icons and posts a refresh for each one. Clicks on the button go to the
 * download service according to rtype and status, and clicks on the detail area open the app's
 * detail screen. The download service calls back through onUpdateUi, so every refresh it triggers
 * runs on the handler's thread.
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
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener, DownloadCallback{
	LayoutInflater mInflater;

	Bitmap defaultIcon;
	List<App> apps;
	/**
	 * Keyed by aid, so a later app with the same aid replaces an earlier one.
	 */
	Map<Integer, App> map;
	Context context;
	TJServiceInterface downloadService;
	AsyncLoadImage asyncLoadImage;

	/**
	 * Lowest first-bound and highest bound position since the last initPosition; -1 means no row
	 * has been bound yet.
	 */
	int startPosition = -1;
	int lastPosition = -1;
	/**
	 * Set by getView when a row had to fall back to the default icon; read by the no-argument
	 * LoadImage.
	 */
	boolean isNeedLoadImg = false;
	boolean isResponse;
	private MarketURL.SOURCE_TYPE m_SourceType;//各地方进入

	public AppListAdapter(Context context, boolean isResponse, MarketURL.SOURCE_TYPE sourcetype, List<App> list, TJServiceInterface downloadService) {
		this.context = context;
		this.isResponse = isResponse;
		this.apps = list == null ? new ArrayList<App>() : list;
		this.downloadService = downloadService;
		this.m_SourceType = sourcetype;

		mInflater = LayoutInflater.from(context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
		listToMap();
	}

	/**
	 * Null entries are skipped. An empty list returns before clear, so the map keeps whatever it
	 * held.
	 */
	private void listToMap() {
		if (map == null) {
			map = new HashMap<Integer, App>();
		}

		if (apps == null || apps.isEmpty() || map == null) {
			return;
		}

		map.clear();
		
		for (App app : apps) {
			if(app == null){
				continue;
			}
			int aid = app.getAid();
			map.put(aid, app);
		}
	}

	/**
	 * Each call queues its own message 0, so several calls within 500 ms produce several
	 * refreshes.
	 */
	public void fireDataChanged() {
		if (handler != null) {
			Message msg = handler.obtainMessage(0);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Message 2 resets the bound range, refreshes, then queues message 3 after another 700 ms, so
	 * icon loading starts about 1.2 s after this call.
	 */
	public void fireDataChangedAndLoadImage() {
		if (handler != null) {
			Message msg = handler.obtainMessage(2);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter; the background task's message 0 is therefore handled on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Message 0 also arrives from the background task once for each downloaded icon.
			if (msg.what == 0 || msg.what == 1) {
				notifyDataSetChanged();
			}else if (msg.what == 2) {
				//修改数据时清楚之前位置
				initPosition();
				
				notifyDataSetChanged();
				
				//延时加载图片
				sendMessageLoadImage();
			} else if (msg.what == 3) {
				// Runs the flag-gated loader over the range that getView recorded after the reset
				// done by message 2.
				LoadImage();
			}else if(msg.what == 5){
				notifyDataSetChanged();
			}
		}
	};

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
	 * The start is fixed by the first call and only the end grows; for example, binding 4, then 2,
	 * then 9 gives a range of 4..9, so rows above the first bound one are not in the range.
	 */
	private void setPosition(int position){
		if(startPosition < 0){
			startPosition = position;
			lastPosition = position;
		}else{
			if(lastPosition < position){
				lastPosition = position;
			}
		}
	}
	/**
	 * Clearing the flag here means only rows bound after this point can request icon loading
	 * again.
	 */
	private void initPosition(){
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The range is recorded even when the method returns early without a holder.
		setPosition(position);
		
		ViewHolder holder;
		// A recycled view is reused only if it carries a holder tag, so a view that has no tag is
		// inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			if (mInflater == null) {
				return convertView;
			}
			
			convertView = mInflater.inflate(R.layout.applist_row_view, null);
			holder = new ViewHolder();
			if (holder == null) {
				return convertView;
			}
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.companyView = (TextView) convertView.findViewById(R.id.company);
			holder.downloadImageView = (ImageView) convertView.findViewById(R.id.downloadImage);
			holder.downloadTextView = (TextView) convertView.findViewById(R.id.downloadText);
			holder.app_tetail = (View) convertView.findViewById(R.id.app_detail);

			holder.right_layout = convertView.findViewById(R.id.right_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		App app = getItem(position);
		
		int progress = 0;
		// Status is overwritten from the service on every bind, so the button reflects the service
		// rather than the stored list. Progress stays 0 when the service has no task info.
		if(app != null && downloadService != null){
			int aid = app.getAid();
			DownloadTaskInfo info = downloadService.srvGetDownloadTaskInfo(aid);
			if(info != null){
				progress = info.getProgress();
				info.getSpeed();
			}
			
			app.setStatus(downloadService.srvGetDownloadTaskCurrentStatus(app));
		}
		
		MarketDB.getAppTotalSize(app);
		
		// A missing cached icon shows the default bitmap and marks that a background load is
		// needed.
		Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
		if (img != null) {
			holder.icon.setImageDrawable(img);
		} else {
			holder.icon.setImageBitmap(defaultIcon);
			isNeedLoadImg = true;
		}
		holder.titleView.setText(app.getRn());
		
		String appDesFormatString = null;
		int downloadCount = app.getDcount();
		String downloadCountString;
		// Integer division truncates, so 25000 becomes "2万", 10000 becomes "1万", and 9999 stays
		// "9999".
		if(downloadCount >= 10000){
			downloadCountString = (downloadCount / 10000) + "万";
		}else{
			downloadCountString = downloadCount + "";
		}
		String appDesString = context.getResources().getString(R.string.app_download);
		appDesFormatString=String.format(appDesString, app.getRsize(),downloadCountString);
		holder.companyView.setText(appDesFormatString);

		// Any rtype other than 1, 2 or 3 leaves the button image and text as the recycled row last
		// set them.
		switch (app.getRtype()) {
		case 1:
			if (app.getStatus() == 5) {//app暂停状态
				holder.downloadImageView.setImageResource(R.drawable.app_pause_bg);
				holder.downloadTextView.setText(R.string.continue_download);
			} else if (app.getStatus() == 6) {//redownload
				holder.downloadImageView.setImageResource(R.drawable.app_pause_bg);
				holder.downloadTextView.setText(R.string.redownload);
			} else if (app.getStatus() == 2) {//下载完成
				holder.downloadImageView.setImageResource(R.drawable.app_complete_bg);
				holder.downloadTextView.setText(R.string.install);
			} else if (app.getStatus() == 3) {//已安装（进入app界面）
				holder.downloadImageView.setImageResource(R.drawable.app_installed_bg);
				holder.downloadTextView.setText(R.string.open_application);
			} else if (app.getStatus() == 1) {//下载中
				holder.downloadImageView.setImageResource(R.drawable.app_downloading_bg);
				// If progress is negative the text is not set, and the row keeps its previous
				// label.
				if(progress >= 0){
					holder.downloadTextView.setText(progress + "%");
				}
			} else if (app.getStatus() == 9) {// 安装中
				holder.downloadImageView.setImageResource(R.drawable.app_installing_bg);
				holder.downloadTextView.setText(R.string.install_progress_running);
			} else {
				holder.downloadImageView.setImageResource(R.drawable.app_default_bg);
				holder.downloadTextView.setText(R.string.application_download);
			}
			break;
		case 2:
		case 3:
			holder.downloadImageView.setImageResource(R.drawable.app_installed_bg);
			holder.downloadTextView.setText(R.string.open_application);
			break;
		default:
			break;
		}
		// The detail area gets a listener only when isResponse is true. The tag carries the app to
		// onClick.
		if(isResponse){
			holder.app_tetail.setTag(app);
			holder.app_tetail.setOnClickListener(this);
		}
		holder.right_layout.setTag(app);
		holder.right_layout.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so that rebinding skips findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView titleView;
		TextView companyView;
		View right_layout;
		ImageView downloadImageView;
		TextView downloadTextView;
		View app_tetail;
	}

	//遍历所有应用并且更新状态和显示信息后绑定UI回调接口
	public void checkDownloadCallback() {
		// Registers this adapter as the service's UI callback so that later service updates reach
		// onUpdateUi.
		notifyDataSetChanged();
		
		if(downloadService != null){
			downloadService.srvSetUiCallback(this);
		}
	}

	public void sendMessageLoadImage() {
		if (handler != null) {
			Message msg = handler.obtainMessage(3);
			handler.sendMessageDelayed(msg, 700);
		}
	}

	/**
	 * Drops pending reset and load messages. cancel(false) does not interrupt a running task; its
	 * loop stops at the next isCancelled check.
	 */
	public void stopLoadImage() {
		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(3);
		}

		if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
			asyncLoadImage.cancel(false);
		}
	}

	/**
	 * Clamps the end to the last index, so 3..20 over 12 apps becomes 3..11. A new task is started
	 * only if some icon in the range is uncached, and any running task is cancelled first.
	 */
	public void LoadImage(int startPosition, int lastPosition) {
		boolean loadImage = false;
		
		if (lastPosition >= apps.size()) {
			lastPosition = apps.size() - 1;
		}
		
		for (int i = startPosition; i <= lastPosition; i++) {
			App app = apps.get(i);
			Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
			if (img == null) {
				loadImage = true;
				break;
			}
		}
		
		if (loadImage) {
			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
				asyncLoadImage.cancel(false);
			}

			asyncLoadImage = new AsyncLoadImage(startPosition, lastPosition);
			
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	/**
	 * Does nothing unless getView saw an uncached icon since the last reset; it uses the range
	 * recorded in the adapter fields.
	 */
	private void LoadImage() {
		if (isNeedLoadImg) {
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	/**
	 * The icon preference and the range are read once, when the task is built.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		/**
		 * The icon setting read from preferences is passed to ImageUtil.getAppIcon.
		 */
		int IsShowIcon = 0;

		int rangeStart, rangeLast;
		
		public AsyncLoadImage() {
			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		/**
		 * Also writes the range back into the adapter, so a later flag-driven load covers the same
		 * rows.
		 */
		public AsyncLoadImage(final int startPosition, final int lastPosition) {
			AppListAdapter.this.lastPosition = lastPosition;
			AppListAdapter.this.startPosition = startPosition;
			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable icon = null;
			
			// Checks for cancellation before each app. Each icon fetched posts message 0, which
			// refreshes the list.
			for (int i = rangeStart; i <= rangeLast; i++) {
				if (isCancelled()) {
					icon = null;
					break;
				}
				App app = apps.get(i);
				if(app == null){
					continue;
				}

				if (ImageUtil.getAppIconFromLocal(app.getIcon()) == null) {
					icon = ImageUtil.getAppIcon(app.getIcon(), IsShowIcon);
					if (icon != null) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}

			return icon;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// Button action by status: 0 starts a download, 1 pauses, 5 or 6 resumes, 2 installs and
		// cancels the task if installing fails, 3 opens the app, and any other status starts a new
		// download.
		if(v.getId() == R.id.right_layout){
			App app = (App)v.getTag();
			if(app == null){
				return ;
			}
			
			switch (app.getRtype()) {
			case 1:
				if(app.getStatus() == 0){
					if(downloadService != null){
						downloadService.srvNewDownloadTask(app);
					}
				}else if(app.getStatus() == 1){
					if(downloadService != null){
						downloadService.srvPauseDownloadTask(app);
					}
				}else if(app.getStatus() == 5 || app.getStatus() == 6){
					if(downloadService != null){
						downloadService.srvResumeDownloadTask(app);
					}
				}else if(app.getStatus() == 2){
					boolean result = Util.installAPK(context, app);
					if(!result){
						if(downloadService != null){
							downloadService.srvCancelDownloadTask(app);
						}
					}
				}else if(app.getStatus() == 3){
					Util.startApp(context, app, downloadService);
				}else{
					if(downloadService != null){
						downloadService.srvNewDownloadTask(app);
					}
				}
				break;
			case 2:
			case 3:
				Util.startApp(context, app, downloadService);
			default:
				break;
			}
		}else{
			// Any other view with this listener is the detail area, whose tag holds the app to
			// open.
			App app = (App)v.getTag();
			//进入应用详情
			Util.startAppActivity(context, app, true, m_SourceType);
		}
		// Refreshes after every click so the button shows the status the service now reports.
		notifyDataSetChanged();
	}

	@Override
	public void onUpdateUi() {
		if (handler != null) {
			handler.sendEmptyMessage(5);
		}
	}
}
