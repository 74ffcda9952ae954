/*
 * Lists App entries with an icon, name, date, editor and comment count, and fetches missing icons
 * in the background. getView records the range of positions it has drawn and sets a flag when any
 * row fell back to the default bitmap. Message 2 on the handler resets that state and refreshes,
 * then queues message 3, which after 700 ms starts an AsyncLoadImage over the recorded range. The
 * task fetches each icon not held locally and posts message 0 for each one found, so the list
 * refreshes as icons arrive. stopLoadImage drops pending messages and asks the running task to
 * cancel.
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
import com.melsanix.main.pojo.App;
import com.melsanix.main.util.Util;

import java.util.List;

public class EvaluationListAdapter extends BaseAdapter {
	Context context;
	List<App> list;
	LayoutInflater mInflater;
	Bitmap defaultIcon;

	AsyncLoadImage asyncLoadImage;
	/**
	 * Range of rows drawn since the last reset; -1 means none yet. startPosition is the first
	 * position drawn and lastPosition the highest.
	 */
	int startPosition = -1, lastPosition = -1;
	/**
	 * Set when any row shows the default icon; the no-argument load path runs only while it is
	 * true.
	 */
	boolean isNeedLoadImg = false;

	public EvaluationListAdapter(Context context, List<App> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_icon);

	}

	public void sendMessageLoadImage() {
		if (handler != null) {
			// Message 3 runs LoadImage() after 700 ms, which gives the list time to draw rows and
			// fill in the range.
			Message msg = handler.obtainMessage(3);
			handler.sendMessageDelayed(msg, 700);
		}
	}

	public void fireDataChangedAndLoadImage() {
		if (handler != null) {
			// Message 2 resets the range and the flag, refreshes, then queues message 3, so the
			// load uses the range rebuilt by the getView calls that follow the refresh.
			Message msg = handler.obtainMessage(2);
			handler.sendMessage(msg);
		}
	}

	public int getCount() {
		return list.size();
	}

	public App getItem(int position) {
		// The position is taken modulo the list size, so position 12 on 10 items returns item 2.
		return list.get(position % list.size());
	}

	public long getItemId(int position) {
		return position;
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages 0 and 1 only refresh, and message 4 shows the network-error toast first.
			// Message 0 is what the background task posts after each fetched icon.
			if (msg.what == 0 || msg.what == 4
					|| msg.what == 1) {
				if (msg.what == 4) {
					Toast.makeText(context, R.string.network_exception,
							Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			} else if (msg.what == 2) {
				initPosition();
				notifyDataSetChanged();
				sendMessageLoadImage();
			} else if (msg.what == 3) {

				LoadImage();
			}
		}
	};

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView date;
		TextView editor;// 编辑者
		TextView scan;//评论数
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Record the position before binding, so the range covers every row shown since the last
		// reset.
		setPosition(position);
		ViewHolder holder;
		if (convertView == null) {
			if (mInflater == null) {
				return null;
			}
			convertView = mInflater
					.inflate(R.layout.evaluation_list_item, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.evaluation_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.evaluation_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.evaluation_date);
			holder.editor = (TextView) convertView
					.findViewById(R.id.evaluation_editor);
			holder.scan = (TextView) convertView
					.findViewById(R.id.evaluation_scan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the recycled row as it was.
		App app = list.get(position);
		if (app == null) {
			return convertView;
		}

		// An icon already held locally is shown at once. Otherwise the default bitmap is shown and
		// isNeedLoadImg asks the next message-3 load to fetch the icon.
		Drawable drawable = ImageUtil.getAppIconFromLocal(app.getIcon());
		if (drawable != null) {
			holder.image.setImageDrawable(drawable);
		} else {
			holder.image.setImageBitmap(defaultIcon);
			isNeedLoadImg = true;
		}
		holder.name.setText(app.getRn());
		holder.date.setText(app.getEvt());

		String s = context.getResources().getString(R.string.evaluation_editor);
		String editor = null;
		// The editor string resource is a format pattern; a null editor name is filled with the
		// unknown string instead.
		if (app.getEname() == null) {
			editor = String.format(s, context.getResources().getString(
					R.string.unknown));
		} else {
			editor = String.format(s, app.getEname());
		}
		holder.editor.setText(editor);
		
		String scanstring = context.getResources().getString(R.string.comment_number);
		String scannumber  = String.format(scanstring, app.getBc());
		holder.scan.setText(scannumber);

		return convertView;
	}

	// 图标加载

	public void stopLoadImage() {
		// Removing messages 2 and 3 keeps a queued refresh-and-load from starting a new task after
		// the stop.
		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(3);
		}
		// 退出停止图片线程
		if (asyncLoadImage != null
				&& asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) does not interrupt the thread; the loop sees isCancelled() at its next
			// row and stops.
			asyncLoadImage.cancel(false);
		}
	}

	public void LoadImage(int startPosition, int lastPosition) {

		// Clamp the end to the last index, so a range of 5 to 12 on 10 items becomes 5 to 9.
		if (lastPosition >= list.size()) {
			lastPosition = list.size() - 1;
		}
		// 首先判断是否需要再次加载图标
		boolean load = false;
		// A task is started only if at least one row in the range has no local icon.
		for (int i = startPosition; i <= lastPosition; i++) {
			App app = list.get(i);
			Drawable drawable = ImageUtil.getAppIconFromLocal(app.getIcon());
			if (drawable == null) {// 当有数据项没有加载过图标时
				load = true;
				break;
			}
		}

		if (load) {
			// Any unfinished earlier task is asked to cancel, so only the newest range keeps
			// fetching.
			if (asyncLoadImage != null
					&& asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED)
				asyncLoadImage.cancel(false);
			// This constructor also writes the clamped bounds back into startPosition and
			// lastPosition.
			asyncLoadImage = new AsyncLoadImage(startPosition, lastPosition);
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}

	}

	private void LoadImage() {
		// Loads over the range getView recorded since the last reset, and only when some row drew
		// the default icon.
		if (isNeedLoadImg) {
			if (asyncLoadImage != null
					&& asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED)
				asyncLoadImage.cancel(false);
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}
	}

	private void setPosition(int position) {

		// The first call after a reset (start is -1) sets both ends; later calls only raise the
		// end. For example, positions 4, 3, 7 give start 4 and end 7.
		if (startPosition < 0) {
			startPosition = position;
			lastPosition = position;
		} else if (lastPosition < position) {
			lastPosition = position;
		}

	}

	/**
	 * Returns to the no-rows-drawn state; message 2 calls this just before its refresh.
	 */
	private void initPosition() {
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg = false;
	}

	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		/**
		 * Icon setting read through Util.getIntSetting under MyToll.ICON and passed to
		 * ImageUtil.getAppIcon.
		 */
		int IsShowIcon = 0;

		int rangeStart, rangeLast;

		public AsyncLoadImage() {

			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		/**
		 * Overwrites the adapter's range fields with the given bounds, which the background loop
		 * takes.
		 */
		public AsyncLoadImage(int startLoadImgNumber, int EndLoadImgNumber) {
			lastPosition = EndLoadImgNumber;
			startPosition = startLoadImgNumber;
			rangeStart = startLoadImgNumber;
			rangeLast = EndLoadImgNumber;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable drawable = null;
			// The bounds are the adapter's fields, read when the task is built.
			for (int i = rangeStart; i <= rangeLast; i++) {
				if (isCancelled()) {// 检测任务是否被取消
					drawable = null;
					break;
				}

				// Rows whose icon is already local are skipped. Others are fetched, and message 0
				// is posted so the list rebinds and getView looks the icon up again.
				App app = list.get(i);
				if (app != null) {
					Drawable dr = ImageUtil.getAppIconFromLocal(app.getIcon());
					if (dr == null) {
						drawable = ImageUtil.getAppIcon(app.getIcon(),
								IsShowIcon);
						if (drawable != null && handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
			// Only the last fetched drawable is returned, and onPostExecute ignores it; all
			// refreshing happens through the handler messages.
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {

		}

	}
}
