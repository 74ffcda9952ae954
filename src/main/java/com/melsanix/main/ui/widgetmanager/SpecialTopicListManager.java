/*
 * Shows the paged list of topic categories and opens SpecialTopicAppActivity for a tapped topic.
 * Every list, adapter and manager accessor is keyed on curType: only "type_0" reads or writes the
 * fields, and any other type sees null, so show(curType) has to set the type before anything else
 * runs. Pages come from the market service through a MoreListViewManager subclass whose
 * loadItemListOver stores them and calls showCategoryList, which creates an adapter once per first
 * page and afterwards only refreshes it.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.ui.SpecialTopicAppActivity;
import com.melsanix.main.ui.adapter.SpecialTopicListAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;

import java.util.List;

/**
 * 专题
 * 
 */
public class SpecialTopicListManager {

	SpecialTopicListAdapter adapter;
	MoreListViewManager mMoreListManager;

	Activity context;
	View view;
	List<Topic> list;

	int pageNum = 0;
	int pageNum2 = 0;
	String curType;

	public SpecialTopicListManager(Activity context, View view) {
		this.context = context;
		this.view = view;

		// mOnItemClickListener is a field initializer, which Java runs before the constructor
		// body, so it is already set when init() passes it to the manager.
		init();
	}

	public void show(String curType) {
		this.curType = curType;

		List<Topic> list = getCurList();
		// A cached non-empty list is shown again without a network load; only a missing or empty
		// list triggers a fresh first page.
		if (list == null || list.size() <= 0) {
			loadApps(true);
		} else {
			showCategoryList();
		}
	}

	/**
	 * 取消的时候，停止图片的加载
	 */
	public void stopLoadImage() {

		SpecialTopicListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.stopLoadImage();
		}
	}


	/**
	 * 刷新界面
	 */
	public void fireDataChanged() {
		SpecialTopicListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.fireDataChanged();
		}
	}

    public void fireDataChangedAndLoadImage() {
        SpecialTopicListAdapter adapter = getCurAdapter();
        if (adapter != null) {
            adapter.fireDataChangedAndLoadImage();
        }
    }
	private void init() {
		mMoreListManager = new MoreListViewManager(context, view,
				mOnItemClickListener) {
			@Override
			public void loadImage(int startPosition, int lastPosition) {
				SpecialTopicListAdapter adapter = getCurAdapter();
				if (adapter != null) {
					adapter.LoadImage(startPosition, lastPosition);
				}
			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {

				return Singletons.getMarketService().getTopicCategoryList(6, pNum,
						SpecialTopicListManager.this.context);

			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> pList) {

				List<Topic> pAppList = (List<Topic>) pList;

				if (isFirst) {
					setCurList(pAppList);
					// Clearing the adapter makes showCategoryList build a new one bound to the new
					// list object instead of refreshing the old adapter, which still holds the
					// previous list.
					setCurAdapter(null);
				} else {
					if (getCurList() == null) {
						// A later page that arrives while no list is stored is dropped.
						return;
					}

					getCurList().addAll(pAppList);
				}
				showCategoryList();
			}
		};
	}

	private MoreListViewManager getCurMoreListManager() {
		if ("type_0".equals(curType)) {
			return mMoreListManager;
		} else {
			return null;
		}
	}

	private List<Topic> getCurList() {
		if ("type_0".equals(curType)) {
			return list;
		} else {
			return null;
		}
	}

	private void setCurList(List<Topic> pList) {
		if ("type_0".equals(curType)) {
			list = pList;
		}
	}

	private void setCurAdapter(SpecialTopicListAdapter pAdapter) {
		if ("type_0".equals(curType)) {
			adapter = pAdapter;
		}
	}

	private SpecialTopicListAdapter getCurAdapter() {
		if ("type_0".equals(curType)) {
			return adapter;
		} else {
			return null;
		}
	}

	private void loadApps(boolean clean) {
		HoLog.i("lkl", "getCurMoreListManager" + getCurMoreListManager());
		getCurMoreListManager().loadItemList(clean);
	}

	private void showCategoryList() {

		SpecialTopicListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.fireDataChanged();
		} else {
			List<Topic> list = getCurList();
			SpecialTopicListAdapter appListAdapter = new SpecialTopicListAdapter(
					context, list);
			setCurAdapter(appListAdapter);
			getCurMoreListManager().setAdapter(appListAdapter);
			appListAdapter.sendMessageLoadImage();
		}
	}

	final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, 
                View view, int position,long id) {
			showAppList(position);
		}
	};

	/**
	 * 到应用专题Activity
	 * 
	 * @param position
	 */
	private void showAppList(int position) {
		List<Topic> list = getCurList();

		// Positions at or past the list size are ignored, so a tap on a position the list no
		// longer has starts nothing.
		if (list.size() > position) {

			Topic cg = list.get(position);

			Intent i = new Intent(context, SpecialTopicAppActivity.class);
			Bundle b = new Bundle();
			// The tapped Topic is passed as a Serializable extra under the key "topic".
			b.putSerializable("topic", cg);

			i.putExtras(b);

			context.startActivity(i);
		}
	}

}
