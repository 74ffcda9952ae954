/*
 * Shows the Sina Weibo share entry and opens SinaShareActivity when it is tapped. getView reads
 * the ShareSinaWeibo item's icon id and name and builds a weibo-type row through initView, which
 * also fills in the credit label. onItemClick passes the same item inside a Bundle stored under
 * the Share.Type.sina name and starts the activity with request code 10, so its result can be told
 * apart from other requests.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.melsanix.main.pojo.Share;
import com.melsanix.main.pojo.ShareSinaWeibo;
import com.melsanix.main.ui.SinaShareActivity;

public   class ShareSinaWeiboView implements Share.mView {
	Activity context;
	
	Bitmap iconBitmap;
	
	Drawable iconDrawable;
	
	int iconResId;
	
	initView view;
	
	public ShareSinaWeiboView(Activity context) {
		init(context);
	}
	public void init(Activity context) {
		this.view=new initView(context);
		this.context = context;
	}
	@Override
	public View getView(Share<?> view, View convertView, int position) {
		ShareSinaWeibo sina = (ShareSinaWeibo)view.getData();
		// iconResId is rewritten from the item on every call, so it holds the value for the row
		// drawn last.
		iconResId = sina.getIcon();
		String name = sina.getName();
		View item = null;
		if(iconBitmap!=null) {
			item=this.view.initView(iconBitmap, name, convertView,initView.Type.weibo);
		}
		if(iconDrawable!=null) {
			item=this.view.initView(iconDrawable, name, convertView,initView.Type.weibo);	
		}
		// Zero passes this check, so any non-negative resource id builds the row and replaces a
		// bitmap or drawable row made above.
		if(iconResId>=0) {
			item=this.view.initView(iconResId, name, convertView,initView.Type.weibo);
		}
		if(item==null) {
			item=new View(context);
		}
		return item;
	}
	@Override
	public void onItemClick(Share<?> view, int position) {
		ShareSinaWeibo sina = (ShareSinaWeibo)view.getData();
		Intent it = new Intent(context,SinaShareActivity.class);
		Bundle data = new Bundle();
		data.putParcelable("data", sina);
		data.putInt("action", 5);
		// String concatenation turns the enum constant into its name, which is used as the extra
		// key.
		it.putExtra(""+Share.Type.sina, data);
		context.startActivityForResult(it,10);
	}
}
