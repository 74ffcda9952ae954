/*
 * Runs a paged app search. loadApps stores the key, empties the results and asks a
 * MoreListViewManager for page one. That manager calls getItemList to query the market service
 * with the stored key and page number, then calls loadItemListOver to merge the page. An empty
 * first page shows the no-result view instead. A single AppListAdapter, created on the first
 * showList, wraps the list field, so results are changed in place rather than by replacing the
 * list.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.adapter.AppListAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.Singletons;

import java.util.ArrayList;
import java.util.List;

public class SearchAppListManager {
	Activity context;

	List<App> list = new ArrayList<App>();
	AppListAdapter adapter;
	MoreListViewManager mMoreListManager;
	/**
	 * Read on every page request, so a new loadApps call changes the key for all later pages.
	 */
	String curKey;

	TJServiceInterface downloadService;

	public SearchAppListManager(BaseActivity context, TJServiceInterface downloadService) {
		this.context = context;
		this.downloadService = downloadService;
		init();
	}

	public void fireDataChanged(){
		AppListAdapter adapter=getCurAdapter();
		if(adapter!=null){
			adapter.fireDataChanged();
		}
	}
	public void checkDownloadCallback() {
		AppListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.checkDownloadCallback();
		}
	}

	public void fireDataChangedAndLoadImage() {
		AppListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.fireDataChangedAndLoadImage();
		}
	}


	private void init() {
		mMoreListManager = new MoreListViewManager(context, null) {

			@Override
			public void loadImage(int startPosition, int lastPosition) {
				AppListAdapter adapter = getCurAdapter();
				if (adapter != null) {
					adapter.LoadImage(startPosition, lastPosition);
				}
			}
			@Override
			public Object getItemList(int pNum) throws ServiceException, NetworkException {
				return Singletons.getMarketService().search(curKey, pNum, SearchAppListManager.this.context);
			}
			
			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				List<App> mList = (List<App>) list;
				if (isFirst) {
					// An empty first page shows a toast and the empty view, then returns before
					// the list or adapter is touched.
					if (mList.isEmpty()) {
						Toast.makeText(SearchAppListManager.this.context, R.string.search_result_is_empty,
								Toast.LENGTH_SHORT).show();
						showEmptyResult();
						return;
					} else {
						setCurList(mList);
					}
				} else {
					// Later pages are appended as they are, so an empty later page leaves the list
					// unchanged.
					getCurList().addAll(mList);
				}
				SearchAppListManager.this.context.findViewById(R.id.ll_search_progress).setVisibility(View.GONE);
				showList();

			}
		};
	}

	private List<App> getCurList() {
		return list;
	}

	/**
	 * The list is cleared and refilled rather than reassigned, so the adapter created over it sees
	 * the new rows.
	 */
	private void setCurList(List<App> list) {
		if (this.list == null) {
			this.list = new ArrayList<App>();
		}
		this.list.clear();
		this.list.addAll(list);
	}

	private void setCurAdapter(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	private AppListAdapter getCurAdapter() {
		return adapter;
	}

	private MoreListViewManager getCurMoreListManager() {
		return mMoreListManager;
	}
	
	/**
	 * The old results are cleared and redrawn before page one is requested, so stale apps vanish
	 * at once. The progress view is then shown and the no-result view hidden until the page
	 * arrives.
	 */
	public void loadApps(String key) {
		this.curKey = key;
		list.clear();
		showList();

		getCurMoreListManager().loadItemList(true);
		((FrameLayout)context.findViewById(R.id.fl_alert_result_search_null)).setVisibility(View.GONE);
		context.findViewById(R.id.ll_search_progress).setVisibility(View.VISIBLE);
	}

	public void showEmptyResult() {
		context.findViewById(R.id.ll_search_progress).setVisibility(View.GONE);
		((FrameLayout)context.findViewById(R.id.fl_alert_result_search_null)).setVisibility(View.VISIBLE);
	}

	/**
	 * The first call creates the adapter over the shared list and registers it with the list
	 * manager. Later calls only refresh download state, rows and images.
	 */
	private void showList() {
		List<App> list = getCurList();
		AppListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.checkDownloadCallback();
			adapter.fireDataChangedAndLoadImage();
		} else {
			adapter = new AppListAdapter(context, true,
					MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST, list, downloadService);
			setCurAdapter(adapter);
			getCurMoreListManager().setAdapter(adapter);
			adapter.checkDownloadCallback();
			adapter.sendMessageLoadImage();
		}

	}

}
