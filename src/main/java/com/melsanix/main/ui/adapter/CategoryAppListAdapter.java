/*
 * Shows a list of apps as icon and name, with two ways to load missing icons in the background.
 * LoadImage(start, last) works on an explicit range. fireDataChangedAndLoadImage posts message 2,
 * which clears the tracked range, redraws, and schedules message 3 after 700 ms. Meanwhile getView
 * records through setPosition the range of positions it binds and flags any row drawn with the
 * default icon. Message 3 then starts a task over that recorded range if the flag is set.
 * stopLoadImage drops pending messages 2 and 3 and cancels an unfinished task.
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

public class CategoryAppListAdapter extends BaseAdapter  {

	Context context;
	LayoutInflater mInflater;
	Bitmap defaultIcon;
	List<App> list;
	int startPosition = -1;
	int lastPosition = -1;
	boolean isNeedLoadImg =false;

	public CategoryAppListAdapter(Context context,List<App> list) {
        super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
	}

	/**
	 * 延迟加载图片
	 * */
	public void sendMessageLoadImage(){
		if(handler != null){
			Message msg = handler.obtainMessage(3);
			// The 700 ms delay gives the list time to bind its visible rows, so setPosition has
			// recorded their range before message 3 reads it.
			handler.sendMessageDelayed(msg,700);
		}
	}
	/**
	 * 刷新界面并触发延迟加载图片
	 */
    public void  fireDataChangedAndLoadImage(){
    	if(handler != null){
    		Message msg = handler.obtainMessage(2);
    		handler.sendMessage(msg);
    	}
    }
    
	public int getCount() {
		return list.size();
	}
	public App getItem(int position) {
		
		// The index wraps around the list size: with 5 items, position 7 returns item 2. An empty
		// list makes the modulo throw ArithmeticException.
		return list.get(position % list.size());
	}
	public long getItemId(int position) {
		return position;
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Called before binding, so every position drawn widens the tracked range.
		setPosition(position);
		ViewHolder viewholder;
		if (convertView == null) {
			if(mInflater == null){
				return convertView;
			}
			convertView = mInflater.inflate(R.layout.success_item_app, null);
			viewholder = new ViewHolder();
			viewholder.image = (ImageView) convertView.findViewById(R.id.success_app_icon);
			viewholder.name = (TextView) convertView.findViewById(R.id.success_app_name);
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
			// Read by the no-argument LoadImage to decide whether message 3 starts a task.
			isNeedLoadImg = true;
		}
		viewholder.name.setText(app.getRn());
		return convertView;
	}

	AsyncLoadImage asyncLoadImage;
	public void stopLoadImage() {
		
		if (handler != null) {
			// Removing pending messages stops a scheduled redraw or delayed load from starting a
			// task after the stop.
			handler.removeMessages(Handler_Fire_Change_Data_And_LoadImage);
			handler.removeMessages(Handler_Load_First_Image);
		}
		
		if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED  ) {
			asyncLoadImage.cancel(false);
		}
	}
	
	public void LoadImage(int start, int last) {
		
		// 判断当前位置是否已经加载
		boolean isLoadImg = false;
		// Shadows the field and clamps the end to the last index, as in the promotions adapter.
		int lastPosition = last;
		if(last >=list.size()){
			lastPosition =list.size() - 1;
		}
		
		// Stops at the first uncached icon; a task starts only if one is found.
		for(int i = start; i<= lastPosition; i++){
			App app = list.get(i);
			Drawable img = ImageUtil.getAppIconFromLocal(app.getIcon());
			if(img == null){
				isLoadImg = true;
				break;
			}
		}
		if (isLoadImg) {
			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED  ) {
				asyncLoadImage.cancel(false);
			}
			// This constructor also overwrites the adapter's startPosition and lastPosition, which
			// later setPosition calls then extend.
			asyncLoadImage = new AsyncLoadImage(start,lastPosition);
			if (asyncLoadImage != null ) {
				asyncLoadImage.execute();
			}
		}
	}

	private void LoadImage() {
		if(isNeedLoadImg){

			if (asyncLoadImage != null && asyncLoadImage.getStatus() != AsyncTask.Status.FINISHED  ) {
				asyncLoadImage.cancel(false);
			}
			
			// This constructor takes startPosition and lastPosition as getView set them.
			asyncLoadImage = new AsyncLoadImage();
			if (asyncLoadImage != null) {
				asyncLoadImage.execute();
			}
		}
	}

	
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int IsShowIcon = 0;
		/**
		 * The task keeps its own copy of the range, so later setPosition calls do not change what
		 * it loads.
		 */
		int rangeStart, rangeLast;
		public AsyncLoadImage() {
			rangeStart = startPosition;
			rangeLast = lastPosition;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}
		
		public AsyncLoadImage(int start,int last) {
			lastPosition = last;
			startPosition = start;
			rangeStart = start;
			rangeLast = last;
			IsShowIcon = Util.getIntSetting(context, MyToll.ICON);
		}
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable localDrawable = null;
			// The range is inclusive at both ends.
			for (int i = rangeStart; i <= rangeLast; i++) {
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
		
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
		}
	}
	
	private final int Handler_Load_Image = 0; // 图片加载完成后刷新
	private final int Handler_Refrash = 1;   // 刷新之类
	private final int Handler_Fire_Change_Data_And_LoadImage = 2; // 更新数据，并触发延迟图片加载
	private final int Handler_Load_First_Image = 3; // 加载已显示位置的图片
	private final int Handler_Alert_Network_Error = 4; //显示网络错误
	private final int Handler_Refrash2 = 5;   // 刷新之类

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == Handler_Refrash2){
				notifyDataSetChanged();
			}else if(msg.what == Handler_Fire_Change_Data_And_LoadImage){
				// Clearing the range and flag first lets the redraw rebuild them from only the
				// rows bound now.
				CategoryAppListAdapter.this.initPosition();
				notifyDataSetChanged();
				sendMessageLoadImage();
			}else if(msg.what ==Handler_Load_First_Image ){
				LoadImage();
			}else if (msg.what == Handler_Refrash
					|| msg.what == Handler_Alert_Network_Error
					|| msg.what == Handler_Load_Image) {
				// Message 4 shows a network toast, then redraws as messages 0 and 1 do.
				if(msg.what == Handler_Alert_Network_Error){
					Toast.makeText(context, R.string.network_disable, Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
			} 
		};
	};
	
	static class ViewHolder {
		ImageView image;
		TextView name;
	}
	
	/**
	 * The first call after a reset sets both ends; later calls only raise the end. Binding
	 * positions 3, 4, 5, 2 gives start 3 and last 5, because the start is never lowered until
	 * initPosition.
	 */
	private void setPosition(int position) {
		if (startPosition < 0) {
			startPosition = position;
			lastPosition = position;
		} else {
			if (lastPosition < position) {
				lastPosition = position;
			}
		}
	}
	
	private void initPosition() {
		// -1 marks "no position recorded yet" for setPosition.
		startPosition = -1;
		lastPosition = -1;
		isNeedLoadImg =false;
	}

}
