/*
 * Fetches a list of recommended apps through the shared market service and shows them in a
 * ListView, reusing a single adapter across calls. Subclasses supply the background work. getApps
 * is the blocking fetch. shwoInferLove is the display step: it builds and attaches the adapter on
 * the first non-empty map and afterward only refreshes it.
 */
package com.melsanix.main.ui.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.ui.adapter.AppListAdapter;
import com.melsanix.main.util.Singletons;

import java.util.List;
import java.util.Map;

public abstract class InferLoveThrad extends AsyncTask<Void, Void, List<App>>{
	
	
	/**
	 * Set by the first shwoInferLove call and kept afterward; once it is non-null, later maps are
	 * not read, only used as a signal to refresh.
	 */
	AppListAdapter adapter;

	//获取猜你喜欢列表的app
	public List<App> getApps(Context context) throws NetworkException,ServiceException {
		return Singletons.getMarketService().getInferLove(context);
	}
	
	
	 /**
	  * The map must hold the keys context, isResponse, sourcetype, apps, listView and
	  * downloadService; a null isResponse fails when it is unboxed to boolean.
	  */
	 public void shwoInferLove(Map<String, Object> inferLoveMap){
			if(inferLoveMap!=null&&!inferLoveMap.isEmpty()){
			   if(adapter==null){
				  Context context=(Context)inferLoveMap.get("context");
				  boolean isResponse=(Boolean)inferLoveMap.get("isResponse");
				  MarketURL.SOURCE_TYPE sourcetype=(MarketURL.SOURCE_TYPE)inferLoveMap.get("sourcetype");
				  List<App>apps=(List<App>)inferLoveMap.get("apps");
				  ListView lv=(ListView)inferLoveMap.get("listView");
				  TJServiceInterface downloadService=(TJServiceInterface)inferLoveMap.get("downloadService");
				  adapter = new AppListAdapter(context,isResponse, sourcetype, apps, downloadService);
				  lv.setAdapter(adapter);
				  adapter.checkDownloadCallback();
				  adapter.sendMessageLoadImage();
			   }else{
				  adapter.checkDownloadCallback();
				  adapter.notifyDataSetChanged();   
			   } 
			}
		}
	
	
	
}
