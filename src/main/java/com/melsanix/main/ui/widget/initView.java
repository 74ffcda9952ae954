/*
 * Builds one share list row from an icon, a label and a row kind for the share views in this
 * package. Each public initView overload calls getInitView, which inflates share_list_unit and
 * fills a cache holder stored as the view's tag. The overload then sets the icon from a drawable,
 * a resource id or a bitmap.
 */
package com.melsanix.main.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.R;

class initView {
	LayoutInflater inflater;

	
	public initView(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	enum Type {
		weibo,weixin,other
	}
	
	/**
	 * Holds the row's child views in the row tag, so the overloads reach them without another
	 * findViewById.
	 */
	static class cache {
		public ImageView icon;
		public TextView name;
		public TextView credit;
	}
	
	private View getInitView(String name,View convertView,Type type) {
		cache cache = new cache();
		// A new row is inflated on every call.
		View item = inflater.inflate(R.layout.share_list_unit, null);
		cache.icon = (ImageView) item.findViewById(R.id.manage_sign);
		cache.name =(TextView) item.findViewById(R.id.des);
		cache.credit =(TextView) item.findViewById(R.id.credit);
		// Only weibo and weixin rows get the credit text; other rows keep whatever the layout
		// defines.
		if(type == Type.weibo||type == Type.weixin) {
			cache.credit.setText("送15积分");
		}
		item.setTag(cache);
		cache.name.setText(name);
		return item;
	}
	
	public View initView(Drawable icon,String name,View convertView,Type type) {
		View item = null;
		item= getInitView(name, convertView, type);
		cache cache = (cache) item.getTag();
		cache.icon.setImageDrawable(icon);
		return item;
	}
	
	public View initView(int icon,String name,View convertView,Type type) {
		View item = null;
		item = initView.this.getInitView(name, convertView, type);
		cache cache = (cache) item.getTag();
		cache.icon.setImageResource(icon);
		return item;
	}

	public View initView(Bitmap icon,String name,View convertView,Type type) {
		View item = null;
		item = initView.this.getInitView(name, convertView, type);
		cache cache = (cache) item.getTag();
		cache.icon.setImageBitmap(icon);
		return item;
	}
}
