/*
 * Shows the WeChat share entry and forwards a tap to WXEntryActivity. getView draws a weixin-type
 * row from the ShareWeixin item's icon id and name through initView. onItemClick bundles the item,
 * the isSupported flag and an action code under the Share.Type.weixin name and starts the
 * activity. setData sets the flag before a click; it chooses request code 21 when true and 20 when
 * false, so the result handler can tell the two cases apart.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.melsanix.main.pojo.Share;
import com.melsanix.main.pojo.ShareWeixin;
import com.melsanix.main.wxapi.WXEntryActivity;

public  class ShareWXView implements Share.mView {
	Activity context;
	
	Bitmap iconBitmap;
	
	Drawable iconDrawable;
	
	int iconResId;
	
	initView view;
	
	boolean isSupported;
	public ShareWXView(Activity context) {
		init(context);
	}
	public void init(Activity context) {
		this.view=new initView(context);
		this.context = context;
	}
	public void setData(boolean isSupported) {
		this.isSupported = isSupported;
	}

	@Override
	public View getView(Share<?> view, View convertView, int position) {
		ShareWeixin mwx = (ShareWeixin)view.getData();
		iconResId = mwx.getIcon();
		String name = mwx.getName();
		View item = null;
		if(iconBitmap!=null) {
			item=this.view.initView(iconBitmap, name, convertView,initView.Type.weixin);
		}
		if(iconDrawable!=null) {
			item=this.view.initView(iconDrawable, name, convertView,initView.Type.weixin);	
		}
		// A non-negative resource id, zero included, overrides any bitmap or drawable row built
		// above.
		if(iconResId>=0) {
			item=this.view.initView(iconResId, name, convertView,initView.Type.weixin);
		}
		if(item==null) {
			item=new View(context);
		}
		return item;
	}
	@Override
	public void onItemClick(Share<?> view, int position) {
		ShareWeixin wx = (ShareWeixin) view.getData();
		Intent it = new Intent(context,WXEntryActivity.class);
		it.setAction("com.melsanix.main.share。action");
		Bundle b = new Bundle();
		b.putParcelable("data", wx);
		b.putBoolean("2", isSupported);
		b.putInt("action", 5);
		it.putExtra(""+Share.Type.weixin, b);
		if(isSupported) {		
			context.startActivityForResult(it,21);
		}else {
			context.startActivityForResult(it,20);
		}
	}

}
