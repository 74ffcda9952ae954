/*
 * Pairs a screenshot Gallery with a dot indicator. show() attaches a ScreenshotsGalleryAdapter
 * over the pictures, selects the starting position, starts image loading, and sizes the dots to
 * the picture count. After that, each gallery selection moves the highlighted dot to the same
 * index.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Pic;
import com.melsanix.main.ui.adapter.ScreenshotsGalleryAdapter;
import com.melsanix.main.ui.widget.ScreenshotsIndicationDotList;

import java.util.List;

public class ScreenshotsGalleryManager {

	View root;
	Activity context;
	List<Pic> list;
	int selectPosition;
	ScreenshotsIndicationDotList mDotList;
	public ScreenshotsGalleryManager(Activity context, View root,
			List<Pic> list, int selectPosition) {
		this.context = context;
		this.root = root;
		this.list = list;
		this.selectPosition = selectPosition;
	}

	public void show() {
		ScreenshotsGalleryAdapter adapter = new ScreenshotsGalleryAdapter(
				context, list);
		Gallery gallery = (Gallery) root.findViewById(R.id.Suggestions);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(gallerySelectListener);
		gallery.setSelection(selectPosition);
		adapter.LoadImage();
		mDotList = (ScreenshotsIndicationDotList) root
		.findViewById(R.id.id_screenshots_dot);
		mDotList.setCount(list.size());
	}

	/**
	 * Reads mDotList, which show() assigns, so selection callbacks rely on show() having found the
	 * dot view first.
	 */
	private final AdapterView.OnItemSelectedListener gallerySelectListener = new AdapterView.OnItemSelectedListener() {
		// 点击选择图片
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mDotList.setIndex(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
}
