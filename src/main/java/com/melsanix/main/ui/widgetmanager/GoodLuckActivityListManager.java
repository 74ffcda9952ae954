/*
 * Pages through activity events and opens a lottery or detail screen when a row is tapped. The
 * list, adapter and manager can be reached only while curType is "type_0". For any other type the
 * getters return null and the setters ignore their argument, so show(type) has to set the type
 * before anything else. A first page replaces the list reference and a later page is appended to
 * it. Then showActivityList creates the ActivityAdapter once, registers it with the manager and
 * starts image loading, and afterwards only fires a data change.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.ui.adapter.ActivityAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.List;

public class GoodLuckActivityListManager {
	Activity context;
	/**
	 * 当前展示的父view
	 */
	View view;
	/**
	 * 当前展示的列表的类型
	 */
	String curType;

	MoreListViewManager mMoreListManager;
	List<ActivitiesEvent> activitylist;
	ActivityAdapter ActAdapter;// 活动列表
	

	int pageNum = 0;
	boolean mark = true;

	public GoodLuckActivityListManager(Activity context, View view) {
		this.context = context;
		this.view = view;
		init();
	}

	/**
	 * 外部调用展示方法前，需设置类型；当获取到结果后，会执行对应的loadItemListOver方法
	 * 
	 * @param type 列表类型
	 */
	public void show(String type) {
		// curType has to be set first, because getActList and the other accessors check it.
		this.curType = type;
		List<ActivitiesEvent> alist = getActList();

		// A list that exists but is empty matches neither branch, so show() then neither loads nor
		// redisplays.
		if (alist == null) {
			loadApps(true);
		} else if (alist != null && alist.size() > 0) {
			showActivityList();
		}
	}

	private void showActivityList() {
		ActivityAdapter aAdapter = getActAdapter();
		if (aAdapter != null) {
			// Once the adapter exists, new pages are shown only through fireDataChanged; the
			// adapter is not rebuilt.
			aAdapter.fireDataChanged();
		} else {
			List<ActivitiesEvent> list = getActList();
			HoLog.i("lkl", "list里面数据条数=" + list.size());
			ActivityAdapter adapter = new ActivityAdapter(context, list);
			setActAdapter(adapter);
			getCurMoreListManager().setAdapter(adapter);
			adapter.sendMessageLoadImage();
		}
	}

	final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With curType other than type_0 the list is null and the click is ignored.
			List<ActivitiesEvent> actlist = getActList();
			ActivitiesEvent activity = null;
			if (actlist != null) {
				activity = actlist.get(position);
			} else {
				return;
			}
			if (activity != null) {
				// actid为-888的条目打开抽奖页面
				if (activity.getActid()==-888) {
					Util.startLotteryActivity(context);
				} else  {
					Util.startActivitiesEventDetailActivity(context, activity);
				}
			}
		}
	};

	/**
	 * The adapter is stored only for type_0, so for any other type getActAdapter keeps returning
	 * null.
	 */
	private void setActAdapter(ActivityAdapter adapter) {
		if ("type_0".equals(curType)) {
			this.ActAdapter = adapter;
		}
	}

	private ActivityAdapter getActAdapter() {
		return "type_0".equals(curType) ? this.ActAdapter : null;
	}

	private List<ActivitiesEvent> getActList() {
		return "type_0".equals(curType) ? this.activitylist : null;
	}

	private void setActList(List<ActivitiesEvent> list) {
		if ("type_0".equals(curType)) {
			activitylist = list;
		}
	}

	private void init() {
		

		mMoreListManager = new MoreListViewManager(context, mOnItemClickListener) {

			@Override
			public void loadImage(int startPosition, int lastPosition) {
				ActivityAdapter act = getActAdapter();
				if (act != null) {
					act.LoadImage(startPosition, lastPosition);
				}
			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {

				// Each request passes the page value pNum that the manager supplies.
				return Singletons.getMarketService().getActivityList(10, pNum,
						context);

			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				List<ActivitiesEvent> alist = (List<ActivitiesEvent>) list;
				Log.i("lkl", "在loadItemListOver"+list.size()+isFirst);
				if (isFirst) {
					// The first page replaces the list reference with the returned list object.
					setActList(alist);
				} else {// 上拉加载
					// A load-more result that arrives when no first page is stored, or when the
					// type is not type_0, is dropped without redisplay.
					if (getActList() == null) {
						return;
					}
					getActList().addAll(alist);// 最新活动的添加
					
				}
				showActivityList();// 显示活动列表
			}
		};

	}





	/**
	 * Returns the manager only for type_0, so loadApps requires curType to be type_0.
	 */
	private MoreListViewManager getCurMoreListManager() {
		return "type_0".equals(curType) ? mMoreListManager : null;
	}

	private void loadApps(boolean isFirst) {
		getCurMoreListManager().loadItemList(isFirst);
	}

}
