/*
 * Shows the apps of one topic in a paged list. A MoreListViewManager subclass fetches each page
 * for the topic's tid through the market service and passes it to loadItemListOver, which merges
 * it into the current list and calls showList. The first showList builds an AppListAdapter on that
 * list and attaches it to the manager; later calls only refresh that adapter. Image loading and
 * stopping are forwarded to the adapter and skipped while no adapter exists.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.adapter.AppListAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.Singletons;

import java.util.List;

/**
 * 应用专题中的应用
 *
 */
public class SpecialTopicAppListManager {

	AppListAdapter adapter;
	MoreListViewManager mMoreListManager;
	Activity context;

	Topic topic;
	List<App> list;
	TJServiceInterface downloadService;

	public SpecialTopicAppListManager(BaseActivity context, Topic ptopic,
			TJServiceInterface downloadService) {
		this.context = context;
		this.topic = ptopic;
		this.downloadService = downloadService;
		// init() has to run here so that mMoreListManager exists before show() or any other call
		// reaches it.
		init();
	}

	public void show() {
		loadApps(true);
	}

	/**
	 * 取消的时候，停止图片的加载
	 */
	public void stopLoadImage() {

		AppListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.stopLoadImage();
		}
	}

	/**
	 * 界面重走的时候，重新加载图片
	 */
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
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {

				// pNum is the page number supplied by MoreListViewManager, and the topic's tid
				// selects which topic's apps come back.
				return Singletons.getMarketService().getTopicAppList(
						SpecialTopicAppListManager.this.topic.getTid(), pNum,
						SpecialTopicAppListManager.this.context);
			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> pList) {

				List<App> pAppList = (List<App>) pList;

				// isFirst replaces the whole list; otherwise the page is appended. Appending needs
				// an earlier load to have set the list.
				if (isFirst && getCurList() != null && getCurList() != pAppList) {
					// Refill the list the adapter already holds.
					getCurList().clear();
					getCurList().addAll(pAppList);
				} else if (isFirst) {
					// With no list yet, or the same list object returned again, the page itself
					// becomes the list, and the adapter built later in showList holds this same
					// reference.
					setCurList(pAppList);
				} else {
					getCurList().addAll(pAppList);
				}
				showList();
			}
		};
	}

	private List<App> getCurList() {
		return list;
	}

	private void setCurList(List<App> pList) {
		list = pList;
	}

	private void setCurAdapter(AppListAdapter pAdapter) {
		adapter = pAdapter;
	}

	private AppListAdapter getCurAdapter() {
		return adapter;
	}

	private MoreListViewManager getCurMoreListManager() {
		return mMoreListManager;
	}

	private void loadApps(boolean clean) {
		getCurMoreListManager().loadItemList(clean);
	}

	private void showList() {
		AppListAdapter adapter = getCurAdapter();
		if (adapter != null) {
			adapter.checkDownloadCallback();
			adapter.notifyDataSetChanged();
		} else {
			List<App> list = getCurList();

			// The adapter is built on the current list object, which is why loadItemListOver
			// refills that list in place instead of replacing it once an adapter exists.
			AppListAdapter appListAdapter = new AppListAdapter(context, true,
					MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST, list, downloadService);
			setCurAdapter(appListAdapter);
			getCurMoreListManager().setAdapter(appListAdapter);
			appListAdapter.checkDownloadCallback();

			// A new adapter starts its first image load here; after that, loading goes through
			// loadImage for the ranges the manager reports.
			appListAdapter.sendMessageLoadImage();
		}
	}
}
