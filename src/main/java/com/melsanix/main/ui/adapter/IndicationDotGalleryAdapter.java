/*
 * Supplies gallery cells for a list of ads, each showing the ad's picture and title, with a
 * loading bitmap until the picture is held locally. getCount is the list size, and getItem and
 * getView map a position onto the list by modulo. LoadImage starts a background task over a given
 * list that fetches icons for ads lacking a local image and posts to the handler. The handler's
 * only action is to refresh, so getView looks the pictures up again.
 */
package com.melsanix.main.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.pojo.Ads;

import java.util.List;

public class IndicationDotGalleryAdapter extends BaseAdapter {

	Context context;

	int width, height;

	AsyncLoadImage asyncLoadImage;

	LayoutInflater mInflater;

	Bitmap defaultAdIcon;

	List<Ads> adList;

	public IndicationDotGalleryAdapter(Context c, List<Ads> adList, int width,
			int height) {

		this.context = c;
		this.adList = adList;
		this.width = width;
		this.height = height;

		mInflater = LayoutInflater.from(context);

		// Any exception is printed and leaves defaultAdIcon null.
		try {
			defaultAdIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.load_pic);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getCount() {
		return adList.size();
	}

	public Object getItem(int position) {

		// Wraps by modulo, so position 7 over 3 ads gives ad 1.
		return adList.get(position % adList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
	}

	/**
	 * Every message, whatever its what value, just refreshes the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			notifyDataSetChanged();
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			if (mInflater == null) {
				return null;
			}
			convertView = mInflater.inflate(R.layout.ad_list_item, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.ad_image);
			holder.name = (TextView) convertView.findViewById(R.id.ad_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Ads ad = adList.get(position % adList.size());

		// The local lookup is skipped for a null ad or a null icon path; either case shows the
		// default bitmap.
		Drawable drawable = null;
		if (ad != null) {
			String src = ad.getAdsIcon();
			if (src != null) {
				drawable = ImageUtil.getAppIconFromLocal(src);
			}
		}
		if (drawable != null) {
			holder.image.setImageDrawable(drawable);
		} else {
			holder.image.setImageBitmap(defaultAdIcon);
		}
		if (ad != null) {
			holder.name.setText(ad.getAdsTitle());
		}

		return convertView;
	}

	public void LoadImage(List<Ads> adList) {

		// Each call builds and starts a new task over the list given here, which need not be
		// adList.
		asyncLoadImage = new AsyncLoadImage(adList);
		if (asyncLoadImage != null)
			asyncLoadImage.execute();
	}

	public class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		List<Ads> list;

		public AsyncLoadImage(List<Ads> list) {

			this.list = list;
		}

		@Override
		protected Drawable doInBackground(Void... params) {

			Drawable drawable = null;
			// Ads whose picture URL has no local image get their icon fetched with setting 1; each
			// non-null result posts one refresh message.
			for (int i = 0; i < list.size(); i++) {
				Ads ads = list.get(i);
				if (ads != null) {
					Drawable dr = ImageUtil.getAppIconFromLocal(ads.getPicurl());
					if (dr == null) {
						drawable = ImageUtil.getAppIcon(ads.getAdsIcon(), 1);
						if (drawable != null && handler != null) {
							handler.sendMessage(handler.obtainMessage());
						}
					}
				}
			}
			// The result is ignored by onPostExecute; refreshes come from the handler messages.
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {

		}

	}
}
