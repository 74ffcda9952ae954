/*
 * Pages through winning results for the "type_3" list, which holds expired records. As in the
 * other type-gated managers, the list, adapter and manager can be reached only while curType is
 * "type_3". show(type, isload) either clears the list and reloads, or loads only when no list
 * exists yet and otherwise redisplays. First pages are appended to a list that is created when
 * first needed, so a reload depends on the clear in show. When the adapter is first created,
 * showExpiryList first tells the handler whether the list is empty, then builds the ExpiryAdapter,
 * registers it and starts image loading.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.WinningResult;
import com.melsanix.main.ui.adapter.ExpiryAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;

import java.util.ArrayList;
import java.util.List;

public class GoodluckExpiryManager {
	Activity context;
	/**
	 * Receives a message with what set to 2 and a Boolean obj that is true when the list being
	 * displayed for the first time is empty.
	 */
	Handler mhandler;
	/**
	 * 当前展示的父view
	 */
	View view;
	/**
	 * 当前展示的列表的类型
	 */
	String curType;

	MoreListViewManager mMoreListManager;
	List<WinningResult> expirylist;		//已过期记录
	ExpiryAdapter ActAdapter;			//已过期适配器

	int pageNum = 0;

	public GoodluckExpiryManager(Activity context, View view,Handler mhandler) {
		this.context = context;
		this.view = view;
		this.mhandler = mhandler;
		init();
	}

	/**
	 * 外部调用展示方法前，需设置类型；当获取到结果后，会执行对应的loadItemListOver方法
	 * 
	 * @param type 列表类型
	 * @param isload 是否清空后重新加载
	 */
	public void show(String type,boolean isload)
	{
		this.curType = type;
		List<WinningResult> alist = getActList();
		// A forced reload clears the existing list, because setActList appends, and loads it again.
		if(isload){
			if(alist!=null)
			{
				// The list is emptied in place rather than set to null, so the refreshed first
				// page fills the same object that the existing adapter was given.
				alist.clear();
			}
			loadApps(true);
		}
		else{
			if (alist == null) {
				loadApps(true);
			} else if (alist != null && alist.size() > 0) {
				showExpiryList();
			}
		}
	}

	private void showExpiryList() {
		ExpiryAdapter aAdapter = getActAdapter();
		if (aAdapter != null) {
			// When the adapter already exists, new data only fires a data change, and the handler
			// gets no message.
			aAdapter.fireDataChanged();
		} else {
			List<WinningResult> list = getActList();
			HoLog.i("lkl", "list的长度"+list.size());
			// 通知handler列表是否为空
			if(list.size()==0){
				HoLog.i("lkl", "发送消息");
				Message message=Message.obtain();
				message.what=2;
				message.obj=true;
				mhandler.sendMessage(message);
			}
			else{
				Message message=Message.obtain();
				message.what=2;
				message.obj=false;
				mhandler.sendMessage(message);
			}
			ExpiryAdapter adapter = new ExpiryAdapter(context, list);
			setActAdapter(adapter);
			getCurMoreListManager().setAdapter(adapter);
			adapter.sendMessageLoadImage();
		}
	}

	/**
	 * Tapping a row has no effect, because this listener's body is empty.
	 */
	final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	private void setActAdapter(ExpiryAdapter adapter) {
		if ("type_3".equals(curType)) {
			this.ActAdapter = adapter;
		}
	}

	private ExpiryAdapter getActAdapter() {
		return "type_3".equals(curType) ? this.ActAdapter : null;
	}

	private List<WinningResult> getActList() {
		return "type_3".equals(curType) ? this.expirylist : null;
	}

	/**
	 * Unlike the activity manager, this setter appends, so reloading a first page without the
	 * clear in show would add duplicates.
	 */
	private void setActList(List<WinningResult> list) {
		if ("type_3".equals(curType)) {
			if(expirylist==null)
			{
				expirylist=new ArrayList<WinningResult>();
			}
			expirylist.addAll(list);
		}
	}

	private void init() {
		

		// This constructor also passes the parent view to MoreListViewManager.
		mMoreListManager = new MoreListViewManager(context, view,mOnItemClickListener) {

			@Override
			public void loadImage(int startPosition, int lastPosition) {
				ExpiryAdapter act = getActAdapter();
				if (act != null) {
					act.LoadImage(startPosition, lastPosition);
				}
			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {
				HoLog.i("lkl", "getItemList里面*********");
				return Singletons.getMarketService().LotteryGetWinningResultList(pNum,
						context);

			}

			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				List<WinningResult> alist = (List<WinningResult>) list;
				Log.i("lkl", "在loadItemListOver"+list.size()+isFirst);
				if (isFirst) {
					setActList(alist);
				} else {// 上拉加载
					// A load-more result that arrives with no stored list, or when the type is not
					// type_3, is dropped.
					if (getActList() == null) {
						return;
					}
					getActList().addAll(alist);
					
				}
				showExpiryList();// 显示已过期列表
			}
		};

	}

	/**
	 * Null for any type but type_3, so loadApps requires curType to be type_3.
	 */
	private MoreListViewManager getCurMoreListManager() {
		return "type_3".equals(curType) ? mMoreListManager : null;
	}

	private void loadApps(boolean isFirst) {
		getCurMoreListManager().loadItemList(isFirst);
	}

}
