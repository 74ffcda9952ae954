/*
 * Feeds a GridView from a list of Share items and hands both cell building and item clicks to each
 * item's Share.mView. setList swaps in the list and refreshes the grid, and setGridView attaches
 * this adapter and its click listener. The count is 0 until setList is called.
 */
package com.melsanix.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melsanix.main.pojo.Share;

import java.util.List;

public class ShareAdapter<T> extends BaseAdapter {

	List<Share<?>> mList;
	Context mContext;

	public ShareAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Share<?> info = mList.get(position);
		View v = null;
		if (info != null) {
			Share.mView view = info.getView();
			if (view != null) {
				v = view.getView(info, convertView, position);
			} 
		}
		// When the item or its view helper yields nothing, convertView is returned as is, which
		// may be null.
		return v != null ? v : convertView;
	}

	public void setList(List<Share<?>> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setGridView(GridView gridView) {
		gridView.setAdapter(this);
		gridView.setOnItemClickListener(new mOnItemClickListener());
	}
	

	class mOnItemClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This assumes setList was called and that the item and its getView() are non-null;
			// otherwise it throws NullPointerException.
			Share<?> info = mList.get(position);
			info.getView().onItemClick(info, position);
		}
		
	}

}
