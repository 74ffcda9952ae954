/*
 * Lists topics with an icon, name, brief and follower count, taking icons only from the local
 * cache while the rows are drawn. getView records the range of positions it was asked for and sets
 * isNeedLoadImg when an icon is missing. Handler messages drive the work: 0, 1 and 5 refresh the
 * list, and 4 also shows a failure toast. Message 2 resets the range, refreshes, and schedules 3
 * after 700 ms, and 3 starts AsyncLoadImage over the recorded range. That task downloads the
 * missing icons and posts 0 after each success. stopLoadImage drops pending 2 and 3 messages and
 * cancels the task.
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
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表的适配器
 */
public class SpecialTopicListAdapter extends BaseAdapter {
	Context context;
	List<Topic> topics;
	LayoutInflater mInflater;
	Bitmap defaultIcon;
	
	public SpecialTopicListAdapter(Context context, List<Topic> list) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.topics = list == null ? new ArrayList<Topic>() : list;
		mInflater = LayoutInflater.from (context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_default);
	}

	public void fireDataChanged() {
		if (handler != null) {
			Message msg = handler.obtainMessage(0);
			// Delayed by 500 ms; message 0 only refreshes the list.
			handler.sendMessageDelayed(msg, 500);
		}
	}
	
	public void fireDataChangedAndLoadImage() {
		if (handler != null) {
			// Message 2 resets the range and then starts an icon load once the refreshed rows are
			// drawn.
			Message msg = handler.obtainMessage(2);
			handler.sendMessageDelayed(msg, 500);
		}
	}
	
	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Topic getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	int startPosition = -1;
	int lastPosition = -1;
	/**
	 * The first call fixes the start, and later calls only raise the end; views for 3, 4, 5, 2
	 * give start 3 and last 5, so position 2 is left out.
	 */
	private void setPosition(int position) {
		if(startPosition < 0) {
			startPosition = position;
			lastPosition = position;
		} else {
			if(lastPosition < position) {
				lastPosition = position;
			}
		}
	}

	/**
	 * Clears the range and flag so the next layout pass defines a new range.
	 */
	private void initPosition() {
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg = false;
	}
	boolean isNeedLoadImg = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 更新列表位置，用于异步加载图片，用每次最后浏览到的位置
		setPosition(position);
		ViewHolder holder = null;
		if (convertView == null) { 
			// With no inflater this returns null, because convertView is null in this branch.
			if(mInflater == null) return convertView;
			convertView = mInflater.inflate (R.layout.listitem_topic, null);
			holder = new ViewHolder ();
			holder.icon = (ImageView) convertView.findViewById (R.id.topic_item_icon_view);
			holder.iconText = (TextView) convertView.findViewById(R.id.special_topic_image_text);
			holder.title = (TextView) convertView.findViewById (R.id.special_topic_name);
			holder.describe = (TextView) convertView.findViewById(R.id.special_topic_describe);
			holder.attention = (TextView) convertView.findViewById(R.id.special_topic_attention);
			convertView.setTag (holder);
		} else {
			holder = (ViewHolder) convertView.getTag ();
		}
		
		Topic topic = getItem(position);
		if(topic!=null){
			Drawable d = ImageUtil.getAppIconFromLocal(topic.getIcon());
			if(d!=null){
				holder.icon.setImageDrawable(d);
			}else{
				holder.icon.setImageBitmap(defaultIcon);
				// The flag lets the private LoadImage start a download only when a drawn row
				// lacked its icon.
				isNeedLoadImg = true;
			}
			holder.iconText.setText(topic.getTn());
			holder.title.setText(topic.getTn());
			holder.describe.setText(topic.getBrief());
			String watchingString = context.getResources().getString(R.string.topic_watching);
			// The topic_watching string is used as a format pattern filled with the follower
			// count.
			String watchingFormatString = String.format(watchingString, topic.getFtimes());
			holder.attention.setText(watchingFormatString);
		}
		return convertView;
	}

	public void sendMessageLoadImage(){
		if (handler != null) {
			Message msg = handler.obtainMessage(3);
			handler.sendMessageDelayed(msg, 700);
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 || msg.what == 4 || msg.what == 1) {
				if(msg.what == 4){
					Toast.makeText(context, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			}else if(msg.what == 2){
				initPosition();
				notifyDataSetChanged();
				// The 700 ms delay lets getView record the visible positions from this refresh
				// before message 3 reads them.
				sendMessageLoadImage();
			}else if(msg.what == 3){
				LoadImage();
			}else if(msg.what == 5){
				notifyDataSetChanged();
			}
		}
	};

	AsyncLoadImage asyncLoadImage;
	
	
	
	public void stopLoadImage(){
		if(handler!=null){
			// Removing messages 2 and 3 stops a queued reset or load from starting a new task
			// after this call.
			handler.removeMessages(2);
			handler.removeMessages(3);
		}
		// cancel(false) lets the current download finish; the loop in doInBackground then stops at
		// its next isCancelled check.
		if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) 
			asyncLoadImage.cancel(false);
	}
	
	/**
	 * The end is clamped to the last index, so with 10 topics a range of 5..12 becomes 5..9. A new
	 * task starts only if some icon in the range is missing locally, and any unfinished task is
	 * cancelled first.
	 */
	public void LoadImage(int startPosition, int lastPosition) {
		if(lastPosition >= topics.size()) {
			lastPosition = topics.size()-1;
		}
		
		boolean needLoadImage = false; 
		
		for(int i = startPosition; i <= lastPosition; i++) {
			Topic topic = topics.get(i);
			Drawable icon = ImageUtil.getAppIconFromLocal(topic.getIcon());
			if(icon == null) {
				needLoadImage = true;
				break;
			}
		}
		
		if(needLoadImage) {
			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) 
				asyncLoadImage.cancel(false);
			asyncLoadImage = new AsyncLoadImage(startPosition, lastPosition);
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}
	}
	/**
	 * Runs only when getView saw a missing icon since the last initPosition.
	 */
	private void LoadImage() {
		if(isNeedLoadImg) {
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		}
	}
	
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		/**
		 * This value is read from the settings under MyToll.ICON and passed as the second argument
		 * of ImageUtil.getAppIcon.
		 */
		int IsShowIcon = 0;


		int rangeStart, rangeLast;

		public AsyncLoadImage() {
			// The range is copied when the task is created, so getView calls made while it runs
			// don't change which rows it loads.
			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}

		/**
		 * Overwrites the adapter's range fields, which doInBackground takes as they are here.
		 */
		public AsyncLoadImage(int startPosition, int lastPosition) {
			SpecialTopicListAdapter.this.lastPosition = lastPosition;
			SpecialTopicListAdapter.this.startPosition = startPosition;
			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}


		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable icon = null;
			for (int i = rangeStart; i <= rangeLast; i++) {
				if (isCancelled()) { //取消
					icon = null;
					break;
				}
				Topic topic = topics.get(i);
				// The cache is checked again so icons that arrived after the task started are
				// skipped.
				if (topic != null && ImageUtil.getAppIconFromLocal(topic.getIcon()) == null) {
					icon = ImageUtil.getAppIcon(topic.getIcon(), IsShowIcon);
					if (icon != null) {
						// Each success posts message 0, so the list refreshes as icons arrive
						// instead of once at the end.
						if (handler != null)
							handler.sendEmptyMessage(0);
					}
				}
			}
			// Holds only the last download, or null after a cancel; onPostExecute ignores it.
			return icon;
		}

		@Override
		protected void onPostExecute(Drawable result) {
		}
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView iconText, title, describe, attention;
	}
}
