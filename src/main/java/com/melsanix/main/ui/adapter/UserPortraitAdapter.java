/*
 * List adapter that draws one row for each entry of the given list. It inflates user_portrait_item
 * only when no recycled row is offered, then sets that row's icon and label.
 */
package com.melsanix.main.ui.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsanix.main.R;

import java.util.List;

/**
 * Rows of the portrait source list (gallery, camera). Each ApplicationInfo only holds the row's
 * label in name and its drawable resource in icon.
 */
public class UserPortraitAdapter extends BaseAdapter {

	private Activity context;
	private List<ApplicationInfo> list;

	public UserPortraitAdapter(Activity context, List<ApplicationInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id keeps its row only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the inflated views, so only its icon and text are replaced
		// below.
		if (convertView == null)
			convertView = context.getLayoutInflater().inflate(R.layout.user_portrait_item,
					parent, false);
		ApplicationInfo info = list.get(position);
		((ImageView) convertView.findViewById(R.id.user_portrait_item_icon))
				.setImageResource(info.icon);
		((TextView) convertView.findViewById(R.id.user_portrait_item_name)).setText(info.name);
		return convertView;
	}
}
