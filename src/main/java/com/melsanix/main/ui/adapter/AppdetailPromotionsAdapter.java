/*
 * Shows a list of apps as icon and name, loading missing icons in the background for a range of
 * positions. LoadImage clamps the range to the list, checks the local cache, and starts a new task
 * only if some icon in the range is uncached, cancelling any unfinished earlier task. Each icon
 * the task fetches posts a message to the handler, which redraws the list. The range is passed
 * through the adapter's startPosition and lastPosition fields, which the task constructor writes
 * and doInBackground reads.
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
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.App;
import com.melsanix.main.util.Util;

import java.util.List;

public class AppdetailPromotionsAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	Bitmap defaultIcon;
	List<App> list;
	/**
	 * Range of the most recently constructed task; it stays -1 until the first one is built.
	 */
	int startPosition = -1;
	int lastPosition = -1;
	boolean isNeedLoadImg =false;
	TJServiceInterface downloadService;
	public AppdetailPromotionsAdapter(Context context,List<App> list,TJServiceInterface downloadService) {
		this.context = context;
		this.list = list;
		this.downloadService = downloadService;
		mInflater = LayoutInflater.from(context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
	}

	public int getCount() {
		return list.size();
	}
	public App getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			if(mInflater == null){
				return convertView;
			}
			convertView = mInflater.inflate(R.layout.item_adpater, null);
			viewholder = new ViewHolder();
			viewholder.image = (ImageView) convertView.findViewById(R.id.image);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		App app = list.get(position);
		if(app == null){
			return convertView;
		}
		
		Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
		if(img !=null){
			viewholder.image.setImageDrawable(img);
		}else{
			viewholder.image.setImageBitmap(defaultIcon);
			isNeedLoadImg = true;
		}
		viewholder.name.setText(app.getRn());
		return convertView;
	}

	AsyncLoadImage asyncLoadImage;
	public void stopLoadImage() {
		if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) does not interrupt a running fetch; the task stops at its next
			// isCancelled check between items.
			asyncLoadImage.cancel(false);
		}
	}
	
	public void LoadImage(int start, int last) {
		
		// 判断当前位置是否已经加载
		boolean isLoadImg = false;
		// Shadows the field and clamps the end to the last index; with 10 items and last 15, the
		// range ends at 9.
		int lastPosition = last;
		if(last >=list.size()){
			lastPosition =list.size() - 1;
		}
		
		// Stops at the first uncached icon, since one is enough to justify starting a task.
		for(int i = start; i<= lastPosition; i++){
			App app = list.get(i);
			Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
			if(img == null){
				isLoadImg = true;
				break;
			}
		}
		if (isLoadImg) {
			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
				asyncLoadImage.cancel(false);
			}
			// The new task's constructor rewrites the shared range fields, so the new range takes
			// effect for it.
			asyncLoadImage = new AsyncLoadImage(start,lastPosition);
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int IsShowIcon = 0;
		public AsyncLoadImage(int start,int last) {
			// These are the adapter's fields, shared by every task instance, not copies held by
			// this task.
			lastPosition = last;
			startPosition = start;
			// The icon setting is read once, on the constructing thread.
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable localDrawable = null;
			for (int i = startPosition; i <= lastPosition; i++) {
				// Checked before each item so a cancelled task stops between downloads.
				if(isCancelled()){
					localDrawable = null;
					break;
				}
				App app = list.get(i);
				if(app == null){
					continue;
				}
	
				Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
				if (img == null) {
					localDrawable = ImageUtil.getAppIcon(app.getIcon(),IsShowIcon);
					if (null != localDrawable) {
						if(handler != null){
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
			return localDrawable;
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its what, redraws the list.
			AppdetailPromotionsAdapter.this.notifyDataSetChanged();
		};
	};
	
	static class ViewHolder {
		ImageView image;
		TextView name;
	}

}
