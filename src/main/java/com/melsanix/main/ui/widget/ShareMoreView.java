/*
 * Shows each installed share target as a row and, on tap, sends the stored text to that exact app.
 * getView reads the ResolveInfo carried by the Share item, loads its label and icon through the
 * PackageManager, and passes them to initView to build the row. onItemClick builds an ACTION_SEND
 * intent aimed at the same package and activity. The text extra is read from the data field when
 * the tap happens, so setData should run before any click.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melsanix.main.pojo.Share;

public  class ShareMoreView implements Share.mView {
	Activity context;
	
	initView view;
	
	Bitmap iconBitmap;
	
	Drawable iconDrawable;
	
	int iconResId;
	
	PackageManager pm ;
	
	/**
	 * Plain text put in EXTRA_TEXT of every share intent; null until setData runs.
	 */
	String data;
	
	public ShareMoreView(Activity context) {
		init(context);
	}
	
	void init(Activity context) {
		this.context = context;
		pm = context.getPackageManager();
		view =  new initView(context);
	}
	public void setData(String data) {
	  this.data = data;
	}

	@Override
	public View getView(Share<?> view, View convertView, int position) {
		ResolveInfo resInfo = (ResolveInfo)view.getData();
		String name = resInfo.loadLabel(pm).toString();
		View item = null;
		iconDrawable = resInfo.loadIcon(pm);
		// Each branch overwrites item, so the last match wins: a positive iconResId beats a
		// non-null drawable, which beats a bitmap, and with none of them an empty View is
		// returned.
		if(iconBitmap!=null) {
			item= this.view.initView(iconBitmap, name, convertView,initView.Type.other);
		}
		if(iconDrawable!=null) {
			item= this.view.initView(iconDrawable, name, convertView,initView.Type.other);		
		}
		if(iconResId>0) {
			item= this.view.initView(iconResId, name, convertView,initView.Type.other);
		}
		if(item==null) {
			item = new View(context);
		}
		return item;
	}
	
	@Override
	public void onItemClick(Share<?> view, int position) {
		ResolveInfo resInfo = (ResolveInfo) view.getData();
		String packagename = resInfo.activityInfo.packageName;
		String className = resInfo.activityInfo.name;
	
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");  
		it.putExtra(android.content.Intent.EXTRA_TEXT, data);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Setting the component makes the intent explicit, so no chooser appears and only the
		// tapped app receives it.
		ComponentName compontent = new ComponentName(packagename, className);
		it.setComponent(compontent);
		context.startActivityForResult(it, 9);
	}
}
