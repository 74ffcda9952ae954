/*
 * Shows a paged list of evaluated apps that opens a detail screen when a row is tapped. init()
 * builds a MoreListViewManager subclass: getItemList fetches one page from the market service, and
 * loadItemListOver puts it into the current list before calling showList. The first showList
 * creates the EvaluationListAdapter, hands it to the manager and starts image loading; later calls
 * only notify it. stopLoadImage and fireDataChangedAndLoadImage pass through to the adapter and do
 * nothing until the first page has been displayed.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.adapter.EvaluationListAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.List;

public class EvaluatAppListManager {
	Activity context;

	/**
	 * Null until the first page arrives; while no adapter exists it takes the returned list object
	 * itself.
	 */
	List<App> list;
	EvaluationListAdapter adapter;

	MoreListViewManager mMoreListManager;

	public EvaluatAppListManager(BaseActivity context) {
		this.context = context;
		init();
	}

	public void show() {
		loadApps(true);
	}

	/**
	 * Does nothing before showList has created the adapter.
	 */
	public void stopLoadImage() {
		EvaluationListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.stopLoadImage();
		}
	}

	public void fireDataChangedAndLoadImage() {
		EvaluationListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.fireDataChangedAndLoadImage();
		}
	}

	/**
	 * The clicked position is used directly as an index into the current list.
	 */
	final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<App> list = getCurList();
			if (list != null) {
				App app = list.get(position);
				if (app != null) {
					Util.startEvaluationDetailActivity(context,app);
				}
			}
		}
	};

	private void init() {

		mMoreListManager = new MoreListViewManager(context, mOnItemClickListener) {

			@Override
			public void loadImage(int startPosition, int lastPosition) {
				// Image loading for the visible row range is forwarded to the adapter, if one
				// exists.
				EvaluationListAdapter adapter = getCurAdapter();
				if (adapter != null) {
					adapter.LoadImage(startPosition, lastPosition);
				}
			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {
				return Singletons.getMarketService().getEvaluationAppList(pNum,
						context);

			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				// 首次加载替换列表，加载更多时追加到列表
				List<App> mList = (List<App>) list;
				// The first page refills the list the adapter holds, or sets it before an adapter
				// exists. Load-more appends to it, so a first page must already have set the list.
				if (isFirst) {
					List<App> curList = getCurList();
					// The curList != mList check matters: if both were the same object, clear()
					// would empty it before addAll could copy anything.
					if (getCurAdapter() != null && curList != null && mList != null && curList != mList) {
						// The adapter keeps the list it was created with, so refill that list.
						curList.clear();
						curList.addAll(mList);
					} else {
						setCurList(mList);
					}
				} else {

					getCurList().addAll(mList);

				}
				showList();
			}
		};
	}

	private MoreListViewManager getCurMoreListManager() {
		return mMoreListManager;
	}

	private List<App> getCurList() {
		return list;
	}

	private void setCurList(List<App> list) {
		this.list = list;
	}

	private void setCurAdapter(EvaluationListAdapter adapter) {
		this.adapter = adapter;
	}

	private EvaluationListAdapter getCurAdapter() {
		return this.adapter;
	}

	private void loadApps(boolean isFirst) {
		getCurMoreListManager().loadItemList(isFirst);
	}

	/**
	 * On the first call, the list passed to the new adapter is whatever the first page set.
	 */
	private void showList() {
		List<App> list = getCurList();
		EvaluationListAdapter adapter = getCurAdapter();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new EvaluationListAdapter(context, list);
			setCurAdapter(adapter);
			getCurMoreListManager().setAdapter(adapter);
			// Image loading is started only when the adapter is created; later pages rely on the
			// manager's loadImage callback.
			adapter.sendMessageLoadImage();
		}
	}

}
