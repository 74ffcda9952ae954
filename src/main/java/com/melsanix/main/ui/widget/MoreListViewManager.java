/*
 * Drives a paged ListView: a subclass supplies getItemList, loadItemListOver and loadImage, and
 * this class decides when to call them. setAdapter wires a scroll listener. When scrolling stops
 * with the last row on screen, that listener loads images for the visible range and asks
 * loadItemList for the next page. loadItemList runs AsyncLoadItemList, which shows a loading tip
 * and fetches page pageNum off the UI thread. It then hides the tip and either hands the list to
 * loadItemListOver or shows an error toast. isLoading, hasNext and pageNum are shared across these
 * steps, and setAdapter must run before any scroll-driven load can happen.
 */
package com.melsanix.main.ui.widget;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;

import java.util.List;

public abstract class MoreListViewManager {
	// 滚动事件的属性
	private boolean isRefreshFoot = false;
	/**
	 * True while a task is in flight; it is cleared only in onPostExecute.
	 */
	private boolean isLoading = false;
	/**
	 * Turned off by an empty page or by forbidGetMore(true); while false, scrolling requests no
	 * pages, though loadItemList can still be called directly.
	 */
	private boolean hasNext = true;

	// 获取更多应用的属性
	private int pageNum;

	private ListView listView;

	private Activity context;
	private View root;

	private AdapterView.OnItemClickListener listener;

	/**
	 * root scopes the view lookups; the second constructor leaves it null, so ids are then found
	 * in the activity.
	 */
	public MoreListViewManager(Activity context, View root,
			AdapterView.OnItemClickListener listener) {
		this.context = context;
		this.root = root;
		this.listener = listener;
	}

	public MoreListViewManager(Activity context,
			AdapterView.OnItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * isFirst true marks a first load: the page resets to 1 and the full loading tip shows. false
	 * shows the footer tip for the next page.
	 */
	public void loadItemList(boolean isFirst) {
		// Calls made while a load runs are dropped, so repeated idle scrolls produce a single
		// fetch.
		if (!isLoading) {
			isLoading = true;
			AsyncLoadItemList mAsyncLoadItemList = new AsyncLoadItemList(
					isFirst);
			if (mAsyncLoadItemList != null) {
				mAsyncLoadItemList.execute();
			}
		}
	}

	public void setAdapter(BaseAdapter baseAdapter) {
		HoLog.e("lkk", "setAdapter***********");
		listView = (ListView) findViewById(R.id.ApplicationList);
		listView.setAdapter(baseAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For example, with first visible row 10, 5 rows visible and 15 in total, 10 + 5
				// >= 15, so the footer has been reached.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Images and pages are requested only when scrolling goes idle, not on every
				// scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int startPosition = view.getFirstVisiblePosition();
					int lastPosition = view.getLastVisiblePosition();
					loadImage(startPosition, lastPosition);

					if (isRefreshFoot && hasNext) {
						loadItemList(false);
					}
				}

			}

		});

		if (listener != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	public void forbidGetMore(boolean forbid) {
		if (forbid) {
			hasNext = false;
		} else {
			hasNext = true;
		}
	}

	/**
	 * Runs on the background thread; onPostExecute acts on a List or on one of the two exceptions,
	 * and ignores any other result, including null.
	 */
	public abstract Object getItemList(int pageNum) throws ServiceException,
			NetworkException;

	public abstract void loadItemListOver(boolean isFirst, List<?> list);

	public abstract void loadImage(int firstVisibleItem, int lastVisibleItem);

	private View findViewById(int id) {
		if (root != null)
			return root.findViewById(id);
		else
			return context.findViewById(id);
	}

	private class AsyncLoadItemList extends AsyncTask<Void, Void, Object> {
		boolean isFirst;
		RelativeLayout relativelayout;

		public AsyncLoadItemList(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {

			// A first load restarts paging and fills the full loading tip with a randomly chosen
			// entry from WaitingTipsArray.
			if (isFirst) {
				pageNum = 1;
				TextView waitingTips = (TextView) findViewById(R.id.waitingTips);
				waitingTips
						.setText(Constants.WaitingTipsArray[(int) (Math.random() * Constants.WaitingTipsArray.length)]);
				relativelayout = (RelativeLayout) findViewById(R.id.loadingTips);
			} else {
				relativelayout = (RelativeLayout) findViewById(R.id.loadMoreTips);
			}
			relativelayout.setVisibility(RelativeLayout.VISIBLE);
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Exceptions are returned as the result so that onPostExecute, which runs on the UI
			// thread, can show the toast.
			Object result = null;
			try {
				result = getItemList(pageNum);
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
			isLoading = false;
			if (relativelayout != null) {
				relativelayout.setVisibility(RelativeLayout.GONE);
			}

			if (result != null) {
				if (result instanceof List) {
					List<?> list = (List<?>) result;
					// An empty page ends scroll-driven paging, but pageNum still advances and the
					// empty list is still passed on.
					if (list.size() <= 0) {
						hasNext = false;
					}
					pageNum++;

					loadItemListOver(isFirst, list);
				} else if (result instanceof ServiceException) {
					Toast.makeText(context, ServiceException.ERROR,
							Toast.LENGTH_SHORT).show();
				} else if (result instanceof NetworkException) {
					Toast.makeText(context, NetworkException.ERROR,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
