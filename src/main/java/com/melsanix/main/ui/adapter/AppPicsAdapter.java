/*
 * Supplies screenshot thumbnails for a gallery. Each row is a new ImageView sized from the screen
 * width and wrapped in a bordered RelativeLayout, showing the cached screenshot or a placeholder.
 * myFuncLoadGalleryImage collects the uncached pictures and starts a download task for the game or
 * app detail screen. A static isLoading flag on the matching activity gates that start, and
 * onPostExecute clears it. Each message to the handler, whether from a cached picture or a
 * finished download, refreshes the gallery.
 */
package com.melsanix.main.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsanix.main.R;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.Pic;
import com.melsanix.main.ui.ApplicationDetailActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

public class AppPicsAdapter extends BaseAdapter {
	LayoutInflater mInflater;

	/**
	 * Not null-checked in getCount, so the adapter expects a non-null list.
	 */
	List<Pic> picList;

	AsyncLoadImage gameAsyncLoadImage;
	AsyncLoadImage appAsyncLoadImage;
	
	private Context context;
	private int screenWidth;

	public AppPicsAdapter(final Context context, final List<Pic> list, final int screenWidth) {
		this.context = context;
		this.picList = list;
		this.screenWidth = screenWidth;
		mInflater = LayoutInflater.from(this.context);
	}


	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Pic getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pic pic = getItem(position);
		// convertView is never reused; every call builds a new view.
		ImageView imgView = new ImageView(context);
		
		if(imgView != null){
			Drawable img = ImageUtil.myGetScreenShotIcon(pic.getUrl());
			if (img != null) {
				imgView.setImageDrawable(img);
			} else {
				imgView.setImageResource(R.drawable.screen_default);
			}
			
			// For a screen width of 720, the cell is 360 by 480; the image gets 356 by 476, and
			// the 2-pixel padding on each side restores 360 by 480.
			int viewWidth = (screenWidth/2);
			int viewHeight = (viewWidth*4/3);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewWidth-4, viewHeight-4);
			imgView.setLayoutParams(params);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			RelativeLayout borderImg = new RelativeLayout(context);
			borderImg.setPadding(2, 2, 2, 2);
			borderImg.setBackgroundColor(context.getResources().getColor(R.color.gallery_border));
			borderImg.addView(imgView);
			
			return borderImg;
		}else{
			return convertView;
		}
		
	}
	
	/**
	 * Type 0 cancels the game task and type 1 cancels the app task; cancel(false) lets the loop
	 * stop at its next isCancelled check.
	 */
	public void stopLoadImage(int type) {
		if (type == 0 && gameAsyncLoadImage != null && gameAsyncLoadImage.getStatus() != AsyncTask.Status.FINISHED) {
			gameAsyncLoadImage.cancel(false);
		} else if(type == 1 && appAsyncLoadImage != null && appAsyncLoadImage.getStatus() != AsyncTask.Status.FINISHED){
			appAsyncLoadImage.cancel(false);
		}
	}
	/**
	 * int searchWhichType 0 标示游戏详情gridview进入，1 标示应用详情gridview进入
	 */
	public void myFuncLoadGalleryImage(int searchWhichType) {
		List<Pic> myScreenShotImageList = new ArrayList<Pic>();
		
		if(picList == null || picList.isEmpty()){
			return;
		}
			
		for(Pic myPic : picList){
			if(myPic == null){
				continue;
			}
			
			// Each picture that is already cached posts one refresh, and only uncached pictures go
			// into the download list.
			if(ImageUtil.myGetScreenShotIcon(myPic.getUrl()) != null){
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				continue;
			}
			
			if(myScreenShotImageList != null){
				myScreenShotImageList.add(myPic);
			}
		}
		
		if(myScreenShotImageList != null && !myScreenShotImageList.isEmpty()){
			asyncLoadIcon(myScreenShotImageList, searchWhichType);
		}
	}
	
	/**
	 * If the matching activity is already loading, the call does nothing and the given list is not
	 * queued.
	 */
	public void asyncLoadIcon(final List<Pic> myPicList, final int type) {
		//此处加图片下载
		if (type == 0 && !GameDetailActivity.isLoading) {
			GameDetailActivity.isLoading = true;
			gameAsyncLoadImage = new AsyncLoadImage(myPicList, type);
			gameAsyncLoadImage.execute();
		} else if(type == 1 && !ApplicationDetailActivity.isLoading){
			ApplicationDetailActivity.isLoading = true;
			appAsyncLoadImage = new AsyncLoadImage(myPicList, type);
			appAsyncLoadImage.execute();
		}
	}
	
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int type;
		List<Pic> list;
		
		public AsyncLoadImage(List<Pic> list, int type){
			this.list = list;
			this.type = type;
		}

		/**
		 * Walks the adapter's picList, downloading each screenshot that is not cached locally and
		 * posting a refresh for every successful download.
		 */
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable icon = null;
			for(Pic pic : picList){
				if (isCancelled()) {
					icon = null;
					break;
				}
				
				if(pic == null){
					continue;
				}
				// Only download screenshots not yet cached locally
				if (ImageUtil.myGetScreenShotIcon(pic.getUrl()) == null) {
					icon = ImageUtil.getScreenShotIcon(pic.getUrl());
					if (icon != null) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}

			return icon;
		}

		/**
		 * Releasing the activity's flag lets the next call to asyncLoadIcon for that type start a
		 * new task.
		 */
		@Override
		protected void onPostExecute(Drawable result) {
			if(type == 0){
				GameDetailActivity.isLoading = false;
			}else if(type == 1){
				ApplicationDetailActivity.isLoading = false;
			}
		}
	}
	
	/**
	 * Refreshes for every message regardless of its what value; message 0 is the only one posted
	 * here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			notifyDataSetChanged();
			HoLog.e("截图初始化", "handleMessage");
			HoLog.e("AppPicsAdapter", "handleMessage");
		}
	};
	
}
