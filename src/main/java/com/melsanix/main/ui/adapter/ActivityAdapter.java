/*
 * Binds ActivitiesEvent rows to list items, showing an icon found through
 * ImageUtil.getAppIconFromLocal or else a default bitmap, and fetches missing icons in the
 * background. getView records the range of positions it draws and whether any icon was missing.
 * The handler drives refreshing and loading through message codes. Code 2 resets that range,
 * redraws, and schedules code 3 700 ms later, which downloads icons for the range just recorded.
 * The download task posts code 0 after each icon it fetches, so the list redraws row by row.
 * fireDataChanged schedules a plain refresh 500 ms later.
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
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	List<ActivitiesEvent> list;

	/**
	 * Holds the range of positions drawn since the last initPosition, where -1 means nothing has
	 * been drawn yet. The two-argument AsyncLoadImage constructor also overwrites these fields,
	 * and the task's doInBackground reads them live.
	 */
	int startPosition = -1;
	int lastPosition = -1;
	/**
	 * Set by getView when any row it drew had no local icon. It gates the no-argument LoadImage.
	 */
	boolean isNeedLoadImg = false;
	Bitmap defaultIcon; // 无图标时默认显示的图片
	
	AsyncLoadImage asyncLoadImage;
	
	// ==========初始化==============================================
		public ActivityAdapter(Context context, List<ActivitiesEvent> list) {
			this.context = context;
			// A null list is replaced by an empty one, so getCount and getItem still work.
			this.list = (list == null ? new ArrayList<ActivitiesEvent>() : list);
			mInflater = LayoutInflater.from(context);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.activity_default_icon);
		}

		// ============数据加载完毕或者加载图标完毕，发送消息==================
		public void fireDataChanged() {
			// Message 0 only refreshes; the 500 ms delay lets the refresh come after the data
			// change that triggered it.
			if (handler != null) {
				Message msg = handler.obtainMessage(0);
				handler.sendMessageDelayed(msg, 500);
			}
		}
		/**
		 * 数据集合的行数
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 得到某一个
		 */
		@Override
		public ActivitiesEvent getItem(int position) {
			return list.get(position);
		}

		/**
		 * 得到某一行的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 记录显示的范围
		 * 
		 * @param position
		 */
		private void setPosition(int position) {
			// The first call after a reset sets both ends. Later calls only raise lastPosition, so
			// startPosition is the first position drawn, not the lowest. For example, after a
			// reset, drawing rows 3, 4 and then 2 leaves start 3 and last 4.
			if (startPosition < 0) {
				startPosition = position;
				lastPosition = position;
				return;
			}
			if (lastPosition < position) {
				lastPosition = position;
				return;
			}
		}

		/**
		 * 初始化范围
		 */
		private void initPosition() {
			startPosition = -1;
			lastPosition = -1;
			isNeedLoadImg = false;
		}

		static class ViewHolder {
			ImageView icon;
			TextView iconText;
			TextView title;
			TextView starttime;
			TextView endtime;
			TextView num;
			TextView timemidle;
			TextView jion;
			TextView state;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoLog.i("lkl", "getView*******");
			setPosition(position);
			ViewHolder holder;
			if (convertView == null) {
				if (mInflater == null) {
					// Returns null here, because convertView is null on this path.
					return convertView;
				}
				convertView = mInflater.inflate(R.layout.ui_activity_listitem, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.thumb);
				holder.iconText = (TextView) convertView.findViewById(R.id.text);
				holder.title = (TextView) convertView.findViewById(R.id.topPoster);
				holder.starttime = (TextView) convertView.findViewById(R.id.startTime);
				holder.endtime = (TextView) convertView.findViewById(R.id.EndTime);
				holder.num = (TextView) convertView.findViewById(R.id.joinNum);
				holder.state = (TextView) convertView.findViewById(R.id.finished);
				holder.timemidle=(TextView) convertView.findViewById(R.id.timemiddle);
				holder.jion=(TextView) convertView.findViewById(R.id.joinTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActivitiesEvent luck = getItem(position);
			// Rows with actid -888 get the same text, but the time, count and join views keep
			// whatever visibility the recycled view had. Other rows force those views visible.
			if (luck != null && luck.getActid() == -888) {
				Drawable icon = ImageUtil.getAppIconFromLocal(luck.getPic());
				HoLog.i("lkl", "取到的抽奖信息="+luck);
				if (icon != null) {
					holder.icon.setImageDrawable(icon);
				} else {
					holder.icon.setImageBitmap(defaultIcon);
					// Marks that a download is needed; the row shows the default bitmap until a
					// later redraw finds a local icon.
					isNeedLoadImg = true;
				}
				HoLog.e("lkl", "list第一条数据="+luck);
				holder.iconText.setText(luck.getTitle());
				holder.title.setText(luck.getTitle());
				holder.starttime.setText(luck.getSdate());
				holder.endtime.setText(luck.getEdate());
				holder.num.setText(luck.getPartinum()+"");
				holder.state.setText(luck.getFlagd());
			}
			else if (luck != null) {
				Drawable icon = ImageUtil.getAppIconFromLocal(luck.getPic());
				if (icon != null) {
					holder.icon.setImageDrawable(icon);
				} else {
					holder.icon.setImageBitmap(defaultIcon);
					isNeedLoadImg = true;
				}
				holder.iconText.setText(luck.getTitle());
				holder.title.setText(luck.getTitle());
				holder.starttime.setText(luck.getSdate());
				holder.endtime.setText(luck.getEdate());
				holder.num.setText(luck.getPartinum()+"");
				holder.state.setText(luck.getFlagd());
				holder.starttime.setVisibility(View.VISIBLE);
				holder.endtime.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.timemidle.setVisibility(View.VISIBLE);
				holder.jion.setVisibility(View.VISIBLE);
			}
						
			return convertView;
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 0, 1, 4 and 5 only refresh, and 4 first shows an error toast. Code 2
				// restarts range tracking, and code 3 starts the download for the recorded range.
				if (msg.what == 0 || msg.what == 4 || msg.what == 1) {
					// 4: 加载出错，提示后刷新
					if (msg.what == 4) {
						Toast.makeText(context, R.string.errorNOt, Toast.LENGTH_SHORT).show();
					}
					ActivityAdapter.this.notifyDataSetChanged();
				} else if (msg.what == 2) {
					// Clearing the range before the redraw means only the rows drawn now are
					// recorded, and those are what code 3 loads 700 ms later.
					initPosition();
					ActivityAdapter.this.notifyDataSetChanged();
					sendMessageLoadImage();
				} else if (msg.what == 3) {
					LoadImage();
					ActivityAdapter.this.notifyDataSetChanged();
				} else if (msg.what == 5) {
					ActivityAdapter.this.notifyDataSetChanged();
				}

			}
		};
		
		public void sendMessageLoadImage() {
			if (handler != null) {
				Message msg = handler.obtainMessage(3);
				handler.sendMessageDelayed(msg, 700);
			}
		}
		
		public void LoadImage(int startPosition,int lastPosition) {
			// Clamps the end to the last index: with 10 items and lastPosition 12, lastPos becomes
			// 9. An empty list gives -1, so the loop is skipped and nothing loads.
			int lastPos = (lastPosition >= list.size() ? list.size() - 1
					: lastPosition);
			boolean flag = false;
			// Stops at the first row without a local icon, and a download starts only if such a
			// row exists.
			for (int i = startPosition; i <= lastPos; i++) {
				String iconUrl = list.get(i).getPic();
				Drawable appIcon = ImageUtil.getAppIconFromLocal(iconUrl);
				if (appIcon == null) { // 本地没有图片需要下载
					flag = true;
					break;
				}
			}
			if (flag) { // 要下载图片
				if (asyncLoadImage != null
						&& asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
					// cancel(false) does not interrupt the old task; it stops at its next
					// isCancelled check between items.
					asyncLoadImage.cancel(false);
				}

				// This constructor also writes startPosition and lastPos into the adapter's range
				// fields.
				asyncLoadImage = new AsyncLoadImage(startPosition, lastPos);
				if (asyncLoadImage != null) {
					asyncLoadImage.execute();
				}
			}
		}
		
		private void LoadImage() {
			// Unlike the two-argument overload, this does not cancel a running task, and it uses
			// the range that getView recorded.
			if (isNeedLoadImg) {
				asyncLoadImage = new AsyncLoadImage();
				if (asyncLoadImage != null) {
					asyncLoadImage.execute();
				}
			}
		}
		
		private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {

			/**
			 * The setting read under MyToll.ICON is passed unchanged to ImageUtil.getAppIcon.
			 */
			int IsShowIcon = 0;

			public AsyncLoadImage() {

				IsShowIcon = Util.getIntSetting(context,
						MyToll.ICON);
			}

			public AsyncLoadImage(int start, int last) {
				lastPosition = last;
				startPosition = start;
				IsShowIcon = Util.getIntSetting(context,
						MyToll.ICON);
			}

			@Override
			protected Drawable doInBackground(Void... params) {

				Drawable appIcon = null;
				// The bounds are the adapter's fields, read on each pass, so getView calls on the
				// main thread during the loop can raise lastPosition.
				for (int i = startPosition; i <= lastPosition; i++) {
					if (isCancelled()) { // 如果收到取消的指令
						appIcon = null;
						break;
					}
					ActivitiesEvent app = list.get(i);
					if (app == null) {
						continue;
					}
					// Rows that already have a local icon are skipped, so only missing icons are
					// fetched.
					if (ImageUtil.getAppIconFromLocal(app.getPic()) != null) {
						continue;
					}

					appIcon = ImageUtil.getAppIcon(app.getPic(), IsShowIcon);

					// A refresh is posted after every fetched icon rather than once at the end.
					if (appIcon != null && handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
				// The result is the last icon fetched, or null if the task was cancelled or
				// fetched nothing; onPostExecute ignores it.
				return appIcon;
			}

			@Override
			protected void onPostExecute(Drawable result) {
			}
		}
}
