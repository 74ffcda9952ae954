/*
 * Pages through integral records for one ticket id and shows them through an IntegralAdapter.
 * Init(), which the constructor calls, builds a MoreListViewManager subclass that fetches pages
 * with tiketid and passes them to loadItemListOver. That callback appends the first page through
 * setInlist and later pages directly, then calls showlist. show(isfast) either clears the list and
 * reloads, or loads only when there is nothing to show. The first showlist tells the handler
 * whether the list is empty, then creates the adapter and starts image loading; later calls only
 * fire a data change. Unlike the other list managers, this one has no type gating.
 */
package com.melsanix.main.ui.widgetmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.Integral;
import com.melsanix.main.ui.adapter.IntegralAdapter;
import com.melsanix.main.ui.widget.MoreListViewManager;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;

import java.util.ArrayList;
import java.util.List;

public class IntegralExpiryManager {
	private Activity context;
	/**
	 * Receives a message with what set to 1 and a Boolean obj that is true when the list being
	 * displayed for the first time is empty.
	 */
	private Handler mhandler;
	private List<Integral> mlist;
	private IntegralAdapter madapter;
	/**
	 * Sent with each page request from getItemList.
	 */
	public int tiketid;
	private MoreListViewManager morelistmanager;
	public View view_0;
	
	public IntegralExpiryManager(Activity context,View view_0,int tiketid,Handler mhandler)
	{
		this.context=context;
		this.mhandler=mhandler;
		this.view_0=view_0;
		this.tiketid=tiketid;
		Init();
	}
	
	public void show(boolean isfast)
	{
		// Clearing in place before the reload is required, because setInlist appends the first
		// page rather than replacing the list.
		if(isfast)
		{
			List<Integral> ilist=getIntegralList();		//获取队列
			if(ilist!=null)
			{
				ilist.clear();
			}
			loadIntegral(true);
		}
		else{
		List<Integral> ilist=getIntegralList();		//获取队列
		// Unlike the type-gated managers, an empty list here also triggers a new first-page load.
		if(ilist==null||ilist.isEmpty())
		{
			loadIntegral(true);			//发送网络请求，返回队列
		}
		else{
			showlist();
		}
		}
	}
	
	public void showlist()
	{   
		IntegralAdapter madapter=getAdapter();
		if(madapter!=null)
		{
			madapter.fireDataChanged();
		}
		else{
			List<Integral> list=getIntegralList();
			HoLog.i("lkl", "list的长度"+list.size());
			// 通知handler列表是否为空
			if(list.size()==0){
				HoLog.i("lkl", "发送消息");
				Message message=Message.obtain();
				message.what=1;
				message.obj=true;
				mhandler.sendMessage(message);
			}
			else{
				Message message=Message.obtain();
				message.what=1;
				message.obj=false;
				mhandler.sendMessage(message);
			}
			madapter=new IntegralAdapter(context,list);
			setAdapter(madapter);
			morelistmanager.setAdapter(madapter);
			madapter.sendMessageLoadImage();
		}
	}
	public IntegralAdapter getAdapter()
	{
		return madapter;
	}
	
	public void setAdapter(IntegralAdapter adapter)
	{
		madapter=adapter;	
	}
	
	public void loadIntegral(boolean isFirst)
	{
		// Init runs in the constructor, so the manager is already set for any caller after
		// construction.
		if(morelistmanager!=null)
			morelistmanager.loadItemList(isFirst);
		
	}
	/**
	 * The list is created when first needed and always appended to, so it keeps its object
	 * identity across reloads.
	 */
	public void setInlist(List<Integral> list)
	{
		if(mlist==null)
		{
			mlist=new ArrayList<Integral>();
		}
		mlist.addAll(list);
	}
	public List<Integral> getIntegralList()
	{
		return mlist;
		
	}
	//初始化函数
	public void Init()
	{
		// The item click listener is null, so tapping a row does nothing here.
		morelistmanager=new MoreListViewManager(context,view_0,null){

			@Override
			public void loadItemListOver(boolean isFirst, List<?> list) {
				List<Integral> ilist=(List<Integral>)list;
				if(isFirst==true)
				{
					//设置list
					setInlist(ilist);
					
				}
				else{//上拉拉取更多信息
					// A load-more page that arrives before any first page is dropped without
					// redisplay.
					if(mlist==null)
					{
						return;
					}
					mlist.addAll(ilist);
				}
				showlist();	//将列表显示出来
				
			}

			@Override
			public void loadImage(int startPosition, int lastPosition) {
				IntegralAdapter adapter=getAdapter();//获取适配器
                if(adapter!=null)
                {
                	adapter.LoadImage(startPosition, lastPosition);
                }
				
			}

			@Override
			public Object getItemList(int pNum) throws ServiceException,
					NetworkException {
				return Singletons.getMarketService().GetIntegralList(pNum,context,tiketid);
			}};
				
	
	}
	

}
