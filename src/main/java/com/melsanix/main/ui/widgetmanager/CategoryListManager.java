/*
 * Builds a left-hand column with one clickable label per game category, fetched in the background,
 * and drives a CategoryAppListManager that shows the selected category's apps. show() builds rows
 * only once hasLoaded_game is true. Otherwise it starts the category fetch, and that task calls
 * show() again when it finishes. One label, held in curCategory, is highlighted, and clicking
 * another moves the highlight and switches the app grid. mcat, when given, picks which category
 * starts out selected.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;

import java.util.List;

public class CategoryListManager {

	Activity context;
	LinearLayout root;
	ScrollView leftScrollView;
	LinearLayout leftRoot;
	LinearLayout leftEmpty;
	LayoutInflater mInflater;
	List<Category> mList;
	/**
	 * Background of the selected label; defaultColor is used for every other label.
	 */
	int curColor;
	int defaultColor;

	TextView curCategory;
	CategoryAppListManager appMag;
	/**
	 * Set only after a successful non-empty fetch; errors leave it false, so the next show()
	 * fetches again.
	 */
	boolean hasLoaded_game = false;
	Category mcat;

	/**
	 * Labels carry their Category as the view tag, which is how a click maps back to a category.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Category newCg = (Category) v.getTag();
			System.out.println(newCg+"!!!!!!!!!!!!");
			Category curCg = (Category) curCategory.getTag();
			// Clicking the label that is already selected does nothing, because the tags compare
			// equal.
			if (newCg != null && curCg != null && !newCg.equals(curCg)) {
				appMag.showAppList(newCg);
				curCategory.setBackgroundColor(defaultColor);
				curCategory = (TextView) v;
				curCategory.setBackgroundColor(curColor);
			}
		}
	};

	// 指定根view 指定显示的内容mcat
	public CategoryListManager(Activity c, LinearLayout r, Category cat) {
		context = c;
		root = r;
		mcat = cat;
		mInflater = LayoutInflater.from(c);
		leftEmpty = (LinearLayout) root.findViewById(R.id.categoryListEmptyViewID);
		leftScrollView = (ScrollView) root.findViewById(R.id.categoryListScrollViewID);
		leftRoot = (LinearLayout) root.findViewById(R.id.categoryListRootID);

		curColor = context.getResources().getColor(R.color.tblack);
		defaultColor = context.getResources().getColor(R.color.white);

		appMag = new CategoryAppListManager(c);
	}

	public void show() {
		// Returns false and starts the fetch when categories are not loaded yet, so no rows are
		// built on that call.
		if(getGameList()){
			int i = 0;
			int ii = 0;
			Category cat = null;
			View firstRow = null;
			HoLog.i("mlist = ",""+mList);
			for (Category t : mList) {
				View tmp = getView(i, t);
				if (i == 0) {
					firstRow = tmp;
				}
				leftRoot.addView(tmp);
				// Once a row matches mcat, ii is non-zero and later rows no longer reset cat. For
				// example, if the third row matches, cat becomes mcat; with no match or no mcat,
				// cat stays the first category.
				if (mcat != null && t.getRcid() == mcat.getRcid()) {
					cat = mcat;
					ii++;
				} else {
					if (ii == 0) {
						cat = mList.get(0);
					}
				}
				i++;
			}
			// No row matched mcat: the first row is opened, so it becomes curCategory.
			if (curCategory == null && firstRow != null) {
				curCategory = (TextView) firstRow.findViewById(R.id.labelID);
				curCategory.setBackgroundColor(curColor);
			}
			// Loads the apps of the chosen category into the grid.
			appMag.showAppList(cat);
		}
	}

	/**
	 * Inflates one label row, tags it with its category and colours hot categories. It highlights
	 * the row matching mcat, or the first row when there is no mcat, and records that label as
	 * curCategory.
	 */
	private View getView(int position, Category item) {
		View result = mInflater.inflate(R.layout.category_item, null);
		TextView category_ = (TextView) result.findViewById(R.id.labelID);
		category_.setText(item.getRcn());
		category_.setTag(item);
HoLog.i("ishot", "item.getIshot()="+item.getIshot());
		if (item.getIshot() == 1) {
			category_.setTextColor(context.getResources().getColor(R.color.texthot));
		}
		final TextView tmp =  category_ ;
		category_.setOnClickListener(mOnClickListener);
		if (mcat != null) {
			if (item.getRcid() == mcat.getRcid()) {
				tmp.setBackgroundColor(context.getResources().getColor(R.color.tblack));
				curCategory = tmp;
			}
		} else {
			if (position == 0) {
				tmp.setBackgroundColor(context.getResources().getColor(R.color.tblack));
				curCategory = tmp;
			}
		}
		return result;
	}

	/**
	 * Reports whether categories are already loaded, and starts the background fetch when they are
	 * not.
	 */
	private boolean getGameList() {
		boolean result = false;
		if (hasLoaded_game) {
			result = true;
		} else {
			AsyncLoadCategoryList asyncLoadCategoryList = new AsyncLoadCategoryList(context);
			if (asyncLoadCategoryList != null) {
				asyncLoadCategoryList.execute();
			}
		}
		return result;
	}

	private class AsyncLoadCategoryList extends AsyncTask<Void, Void, Object> {
		Context ctx;

		/**
		 * Shows the empty view and hides the list when the task is constructed, before execute()
		 * runs, so the placeholder is visible during the fetch.
		 */
		public AsyncLoadCategoryList(Context ctx) {
			this.ctx = ctx;
			if (leftEmpty != null) {
				leftEmpty.setVisibility(View.VISIBLE);
			}
			if (leftScrollView != null) {
				leftScrollView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result;

			try {
				result = Singletons.getMarketService().getGameCategoryList(ctx);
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

			// The placeholder is removed on every outcome, including errors and an empty list.
			if (leftEmpty != null) {
				leftEmpty.setVisibility(View.GONE);
			}
			if (leftScrollView != null) {
				leftScrollView.setVisibility(View.VISIBLE);
			}
			if (result != null) {
				if (result instanceof List) {
					List<Category> list = (List<Category>) result;
					if (list != null && !list.isEmpty()) {
						// An empty or null list changes nothing here, so the previous mList and
						// loaded state remain.
						mList = list;
						show();
						hasLoaded_game = true;
					}
				} else if (result instanceof ServiceException) {
					Toast.makeText(context, ServiceException.ERROR, Toast.LENGTH_SHORT).show();
					hasLoaded_game = false;
				} else if (result instanceof NetworkException) {
					Toast.makeText(context, NetworkException.ERROR, Toast.LENGTH_SHORT).show();
					hasLoaded_game = false;
				}
			}
		}
	}

}
