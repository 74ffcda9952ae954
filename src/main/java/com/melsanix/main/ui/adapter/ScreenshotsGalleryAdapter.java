/*
 * Shows a list of Pic screenshots in a Gallery. Each cell takes its image from the local
 * screenshot cache, or a default 240x320 bitmap when the image isn't cached. LoadImage starts
 * AsyncLoadImage, which opens a progress dialog and downloads every uncached screenshot in the
 * background. It posts to the adapter's handler after each successful download, and the handler
 * dismisses the dialog and calls notifyDataSetChanged so getView reads the cache again.
 */
package com.melsanix.main.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melsanix.main.R;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.Pic;
import com.melsanix.main.ui.widget.HoProgressDialog;

import java.util.List;

public class ScreenshotsGalleryAdapter extends BaseAdapter{

	List<Pic> picList;
	Activity context;
	Bitmap defaultAdIcon;
	LayoutInflater mInflater;
	HoProgressDialog mProgressDialog;
	AsyncLoadImage asyncLoadImage;
	
	int width;
	int height;
	
	public ScreenshotsGalleryAdapter(Activity context,List<Pic> list){
		this.context = context;
		this.picList = list;
		mInflater = LayoutInflater.from(context);
		// Placeholder drawn once at 240x320 from the resource and reused for every cell whose
		// screenshot isn't cached yet.
		defaultAdIcon = ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.adsdefaultbg),240,320);

		// The screen size is read once here, so a later rotation leaves these values unchanged.
		Display display = context.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}
	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Pic getItem(int position) {
		// The modulo wraps the position, so with 3 pictures position 7 gives index 1; an empty
		// list makes it throw ArithmeticException.
		return picList.get(position%picList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView;
        if (convertView == null) {
			imgView = (ImageView) mInflater.inflate(R.layout.gallery_myapps_windows_item, null);
			// The item layout's root must be an ImageView for the cast to work; it is sized to
			// fill the gallery cell.
			Gallery.LayoutParams p = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);   
	        imgView.setLayoutParams(p);
        } else {
            imgView = (ImageView) convertView;
        }
        
        Pic ad = picList.get(position%picList.size());
        
        // Only the local cache is read here; downloads happen in AsyncLoadImage, and a refresh
        // after a download shows them.
        Drawable img = ImageUtil.myGetScreenShotIcon(ad.getUrl());
        if(img!=null){
        	imgView.setImageDrawable(img);
        } else {
        	imgView.setImageBitmap(defaultAdIcon);
        }
        return imgView;
	}

	/**
	 * Every message both dismisses the dialog if one exists and refreshes the gallery, so the
	 * dialog closes after the first download or at the end of the task.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * Each call starts a new task and leaves any earlier task running.
	 */
	public void LoadImage() {
		asyncLoadImage = new AsyncLoadImage(picList);
		if (asyncLoadImage != null)
			asyncLoadImage.execute();
	}
	
	public class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		List<Pic> list;
		public AsyncLoadImage(List<Pic> list){
			this.list = list;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new HoProgressDialog(context);
			if(mProgressDialog!=null){
				mProgressDialog.show();
			}
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable d = null;
			for(int i=0;i<list.size();i++){
				Pic ads = list.get(i); 
				if(ads!=null){
					Drawable icon = ImageUtil.myGetScreenShotIcon(ads.getUrl());
					// Download only the screenshots that are not cached yet
					if(icon == null){
						// d keeps only the latest attempted download, so the result is non-null
						// only if the last uncached picture downloaded successfully.
						d = ImageUtil.getAppIcon(ads.getUrl(), 1);
						if(d!=null){
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage());
							}
						}
					}
				}
			}
			
			return d;

		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A null result means no message came from the last download attempt, so one is sent
			// here to close the dialog; this covers the case where every screenshot was already
			// cached.
			if(result==null){
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage());
				}
			}
		}
	}

}
