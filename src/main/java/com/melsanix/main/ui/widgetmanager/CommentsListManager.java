/*
 * Loads the comments of one app id page by page and shows them in a list. The comments live in a
 * static list that every instance shares, and the static saveAid records which app id that list
 * belongs to, so showing the same app again reuses the list without a request. show() and reLoad()
 * go through loadApps, which either redisplays the cached list or asks the MoreListViewManager
 * subclass built in init() to fetch a page. Its loadItemListOver switches between the empty view
 * and the list view, then showList creates the adapter once and afterwards only notifies it.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsanix.main.R;
import com.melsanix.main.network.MarketService;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.Comment;
import com.melsanix.main.ui.BaseActivity;
import com.melsanix.main.ui.adapter.CommentsAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

public class CommentsListManager {
	Activity context;
	/**
	 * 当前展示的父view
	 */
	View root;
	/**
	 * 查看评论列表的appid
	 */
	int aid;
	/**
	 * 当前展示的评论列表
	 */
	static List<Comment> list = new ArrayList<Comment>();
	/**
	 * 评论列表的adapter
	 */
	CommentsAdapter adapter;

	/**
	 * 上次展示的评论列表所属的appid
	 */
	static int saveAid;

	/**
	 * Built in init() with no item click listener; its getItemList, loadItemListOver and loadImage
	 * callbacks are defined there.
	 */
	MoreListViewManager mMoreListManager;

	public CommentsListManager(final BaseActivity context, View root, int aid) {
		this.context = context;
		this.root = root;
		this.aid = aid;
		init();

	}

	public void show() {
		loadApps(true);

	}

	/**
	 * The shared list must be cleared before loadApps, or the cache check there would redisplay
	 * the old comments instead of requesting new ones; forbidGetMore(false) lets paging continue
	 * again after a previous end.
	 */
	public void reLoad() {
		list.clear();
		getCurMoreListManager().forbidGetMore(false);
		loadApps(true);

	}

	private void init() {

		mMoreListManager = new MoreListViewManager(context, null) {

			@Override
			public void loadImage(int startPosition, int lastPosition) {

			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {
				// Requests use this instance's aid, which can differ from the app id that owns the
				// shared static list.
				return MarketService.getCommentList(aid, pNum, context);

			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				// 加载完毕后把数据交给adapter展示，首次加载为空时显示空页面
				List<Comment> mList = (List<Comment>) list;
				ImageView emptyDate = (ImageView) root
						.findViewById(R.id.emptyLayout);
				RelativeLayout listLayout = (RelativeLayout) root
						.findViewById(R.id.listLayout);

				// An empty first page returns before showList, so no adapter is made and saveAid
				// is not updated, and the next show() requests again.
				if (isFirst) {
					if (mList == null || mList.isEmpty()) {
						if (listLayout != null) {
							listLayout.setVisibility(View.GONE);
						}
						if (emptyDate != null) {
							emptyDate.setVisibility(View.VISIBLE);
						}
						return;
					}
					// setCurList copies the page into the shared static list instead of replacing
					// the reference.
					setCurList(mList);
				} else {
					if (mList != null && !mList.isEmpty()) {
						getCurList().addAll(mList);
					}
				}
				if (listLayout != null) {
					listLayout.setVisibility(View.VISIBLE);
				}
				if (emptyDate != null) {
					emptyDate.setVisibility(View.GONE);
				}
				showList();
			}
		};

	}

	private List<Comment> getCurList() {
		return list;
	}

	/**
	 * Clearing and refilling keeps the same static list object in place, so any adapter built over
	 * it is working on the current contents.
	 */
	private void setCurList(List<Comment> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	private void setCurAdapter(CommentsAdapter adapter) {
		this.adapter = adapter;
	}

	private CommentsAdapter getCurAdapter() {
		return this.adapter;
	}

	private MoreListViewManager getCurMoreListManager() {
		HoLog.i("More_", "获取管理");
		return mMoreListManager;
	}

	/**
	 * For example, if aid 5 was shown last with 20 comments, a new instance for aid 5 gets isFirst
	 * true, size 20 and saveAid 5, so it only redisplays; an instance for aid 7 fails the check
	 * and requests a page.
	 */
	private void loadApps(boolean isFirst) {
		// 同一个appid的评论已加载过时直接展示，不再重新请求
		if (isFirst && list.size() > 0 && aid == saveAid) {
			showList();
		} else {
			getCurMoreListManager().loadItemList(isFirst);
		}
	}

	private void showList() {
		// saveAid is set only here, so only a list that reached display counts as cached for that
		// app id.
		saveAid = aid;
		List<Comment> list = getCurList();
		CommentsAdapter adapter = getCurAdapter();

		// The adapter belongs to each instance while the list is static, so a new instance makes
		// its own adapter over the shared list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CommentsAdapter(context, list);
			setCurAdapter(adapter);
			getCurMoreListManager().setAdapter(adapter);
		}
	}

}
