/*
 * Shows the apps of one category in a paged grid and loads further pages when the user scrolls to
 * the bottom. Results are cached per category id in three maps: the apps fetched, the next page to
 * request, and whether more pages exist. curList is the single list the adapter and the item-click
 * handler read. Switching categories copies cached apps into curList, or starts a first-page load.
 * Background tasks fill the caches, and show() redraws from curList.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.ui.adapter.CategoryAppListAdapter;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAppListManager {

	GridView mGridView;
	Activity context;
	CategoryAppListAdapter adapter;
	/**
	 * All three maps are keyed by Category.getRcid(), so returning to a category reuses its
	 * fetched pages and paging position.
	 */
	private Map<Integer, List<App>> allAppList = new HashMap<Integer, List<App>>();
	private Map<Integer, Integer> allPageNumList = new HashMap<Integer, Integer>();
	private Map<Integer, Boolean> allHasNext = new HashMap<Integer, Boolean>();
	/**
	 * Never replaced, only cleared and refilled, because the adapter and click listener hold this
	 * exact object.
	 */
	List<App> curList = new ArrayList<App>();
	Category curCategory;
	/**
	 * True while the last grid item is visible; checked when scrolling stops to decide whether to
	 * fetch the next page.
	 */
	private boolean isRefreshFoot = false;
	/**
	 * Stops a second "load more" from starting while one is running; cleared in onPostExecute for
	 * non-first loads.
	 */
	private boolean isLoadingMore = false;

	public CategoryAppListManager(Activity c) {
		context = c;
	}

	/**
	 * Every call refreshes the grid; only the first call creates the adapter and listeners, so
	 * they are never attached twice.
	 */
	public void show() {
		mGridView = (GridView) context.findViewById(R.id.categoryAppGridID);
		final View progress = (View) context.findViewById(R.id.waitingID);
		// Hides the spinner and reveals the grid after 300 ms rather than at once.
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}, 300L);
		if (adapter != null) {
			adapter.fireDataChangedAndLoadImage();
		} else {
			adapter = new CategoryAppListAdapter(context, curList);
			mGridView.setAdapter(adapter);
			adapter.sendMessageLoadImage();
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: with 20 items, first visible 14 and 6 visible, 14 + 6 = 20 means
					// the bottom has been reached.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						isRefreshFoot = true;
					} else {
						isRefreshFoot = false;
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						int start = view.getFirstVisiblePosition();
						int end = view.getLastVisiblePosition();
						// Paging is triggered only when scrolling comes to rest at the bottom, not
						// on every scroll event.
						if (isRefreshFoot) {
							if (checkHasNext()) {
								getMore();
							}
						}
						if (adapter != null) {
							// Images are loaded only for the visible range once scrolling stops.
							adapter.LoadImage(start, end);
						}
					}
				}
			});
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes curList directly because the adapter was built on that same
					// list.
					Util.startAppActivity(context, curList.get(position), true, MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST);
				}
			});
		}
	}

	/**
	 * Stops pending image loads for the old category before curList is overwritten.
	 */
	public void showAppList(Category c) {
		if (adapter != null) {
			adapter.stopLoadImage();
		}
		curCategory = c;
		List<App> list = allAppList.get(c.getRcid());
		if (list != null && list.size() > 0) {
			curList.clear();
			curList.addAll(list);
			show();
		} else {
			curList.clear();
			// curList is cleared before loading, so the grid does not show the previous category
			// while the first page loads.
			loadApps(c, true);
		}
	}

	/**
	 * Uses curCategory, so it must only be called after showAppList has set it.
	 */
	private void getMore() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		loadApps(curCategory, false);
	}

	/**
	 * Copies the category's cached apps, now including the appended page, into curList and
	 * redraws.
	 */
	private void getMoreOver() {
		List<App> list = allAppList.get(curCategory.getRcid());
		if (list != null && list.size() > 0) {
			curList.clear();
			curList.addAll(list);
			show();
		}
		show();
	}

	private void showEmptyView() {
		show();
	}

	/**
	 * An unknown category counts as having more pages; only an empty page response sets it to
	 * false.
	 */
	private boolean checkHasNext() {
		Boolean b = allHasNext.get(curCategory.getRcid());
		return b == null ? true : b.booleanValue();
	}

	private void setHasNoNext() {
		allHasNext.put(curCategory.getRcid(), false);
	}

	private void loadApps(Category category, boolean isFirst) {
		AsyncLoadApp asyncLoadApp = new AsyncLoadApp(category, isFirst);
		if (asyncLoadApp != null) {
			asyncLoadApp.execute();
		}
	}

	private class AsyncLoadApp extends AsyncTask<Void, Void, Object> {
		Category category;
		boolean isFirst;
		RelativeLayout relativelayout;
		int appListPageNum;

		public AsyncLoadApp(Category category, boolean isFirst) {
			this.category = category;
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			// A first load resets paging to page 1 and covers the grid with the full waiting view.
			// Later loads show only the footer spinner and continue from the stored page.
			if (isFirst) {
				appListPageNum = 1;
				allPageNumList.put(category.getRcid(), appListPageNum);
				TextView rltv = (TextView) context.findViewById(R.id.waitingTipsID);
				rltv.setText(Constants.WaitingTipsArray[(int) (Math.random() * Constants.WaitingTipsArray.length)]);
				relativelayout = (RelativeLayout) context.findViewById(R.id.waitingID);
				View grid = (View) context.findViewById(R.id.categoryAppGridID);
				grid.setVisibility(View.GONE);
			} else {
				relativelayout = (RelativeLayout) context.findViewById(R.id.listAppFootViewID);
				appListPageNum = allPageNumList.get(category.getRcid());
			}
			relativelayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Void... params) {
			// The service result or the caught exception is returned as one Object, and
			// onPostExecute tells them apart with instanceof.
			Object result;

			try {
				result = Singletons.getMarketService().getCategoryAppList(category.getRcid(), appListPageNum, context);
			} catch (ServiceException e) {
				result = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				result = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!isFirst) {
				isLoadingMore = false;
			}
			if (result == null) {
				relativelayout.setVisibility(View.GONE);
				if (!isFirst) {
					getMoreOver();
				}
			} else {
				if (result instanceof List) {
					List<App> list = (List<App>) result;
					// An empty page ends paging; a non-empty one advances it. For example, page 1
					// with 20 apps stores 2, so the next scroll to the bottom requests page 2.
					if (list.isEmpty()) {
						setHasNoNext();
					} else {
						appListPageNum++;
						allPageNumList.put(category.getRcid(), appListPageNum);
					}
					if (isFirst) {
						if (list == null || list.isEmpty()) {
							showEmptyView();
						} else {
							// Caching before calling showAppList means that call finds the list
							// and displays it, instead of loading again.
							allAppList.put(category.getRcid(), list);
							showAppList(category);
						}
					} else {
						// The new page is appended to the cached list for the category;
						// getMoreOver then copies it into curList.
						allAppList.get(category.getRcid()).addAll(list);
						relativelayout.setVisibility(View.GONE);
					}
				} else if (result instanceof ServiceException) {
					relativelayout.setVisibility(View.GONE);
					Toast.makeText(context, ServiceException.ERROR, Toast.LENGTH_SHORT).show();
				} else if (result instanceof NetworkException) {
					relativelayout.setVisibility(View.GONE);
					Toast.makeText(context, NetworkException.ERROR, Toast.LENGTH_SHORT).show();
				}
				if (!isFirst) {
					getMoreOver();
				}
			}
		}
	}

}
