package com.melsanix.main.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of ready-made page views. It keeps the caller's list itself, so pages
 * added to it later show after notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public ViewPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList != null ? viewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A later page goes in front of the earlier ones, so a lookup through the whole activity
		// (EvaluatAppListManager on the second discovery page) finds the newest page's views first.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
