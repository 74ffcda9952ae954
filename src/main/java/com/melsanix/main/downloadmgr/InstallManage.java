/*
 * Keeps an in-memory map, keyed by package name, of installed apps built from PackageManager data,
 * and hands it out as lists. The constructor fills the map by a device scan; later
 * getInstalledList copies from the map unless it is empty, in which case it scans again.
 * addAppToInstalledList and removeAppFromInstalledList update single packages in the map, and
 * sortInstalledListByType passes the list to Util sorters. Every stored App carries status 3, its
 * PackageInfo, the APK file size and a label.
 */
package com.melsanix.main.downloadmgr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.pojo.App;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallManage {

	private Map<String,App> InstalledMap = null;   // 本地已安装应用缓存, 以包名为键

	public InstallManage(Context context){
		if(InstalledMap == null){
			InstalledMap = new HashMap<String,App>();
			// The returned list is discarded; the call is made to fill InstalledMap from the
			// device.
			getInstalledList(context);
		}

	}
	
	/**
	 *   增加应用到本地可以更新列表
	 * @param context   上下文
	 * @param app       需要增到本地可更新列表的应用数据
	 */
	public void addAppToInstalledList(Context context,App app){
		
		if(app == null || InstalledMap == null){
			return ;
		}
		PackageManager pm = context.getPackageManager();
		
		if(pm != null){
			try {
				
				// A package that is not installed throws NameNotFoundException, which is printed
				// and leaves the map unchanged.
				PackageInfo pakInfo=pm.getPackageInfo(app.getApkp(),PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

				if(pakInfo == null){
					return ;
				}
				
				ApplicationInfo appInfo = pakInfo.applicationInfo;
				// A fresh App is built from device data; of the passed app only its package name
				// is used.
				App mApp = new App();
			 
				 if(appInfo == null || mApp == null)
					 return ;

				 mApp.setStatus(3);
		                mApp.setPackageInfo(pakInfo);
		                File file = new File(pakInfo.applicationInfo.sourceDir);
		                
		                if(file == null){
		                	
		                	return ;
		                }
		                
		                // The size is the byte length of the APK at sourceDir.
		                mApp.setTotalSize(file.length());
					if(mApp.getRn() == null){
						
							String label = (String) appInfo.loadLabel(pm);
							mApp.setRn(label);
						
					}

		              // put replaces any entry already stored under the same key.
		              InstalledMap.put(mApp.getApkp(), mApp);
			    
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HoLog.i("InstallManage", "InstalledMap  = " + InstalledMap.toString());
		}
	
	}
	
	/**
	 *  从本地列表中移除应用
	 * @param packageName    安装包 
	 */
	public void removeAppFromInstalledList(String packageName){
		if(InstalledMap!= null && !InstalledMap.isEmpty()){
			HoLog.i("InstallManage", "removeAppFromInstalledList");
			// Removing a package that is not in the map changes nothing.
			InstalledMap.remove(packageName);
		}
	
	}
	
	/**
	 *  获取本地应用
	 * @param packageName   apk包名
	 * @return  -- 获取包名应用的实体
	 */
	public App getAppFromInstalledList(String packageName){
		// null is returned for a null name, an empty map or an unknown package.
		if(packageName == null ||InstalledMap == null || InstalledMap.isEmpty()){
			return null ;
		}else{
			return InstalledMap.get(packageName);
		}
		
	}
	
	/**
	 *  获取本地可更新列表 -- 本地安装的应用 
	 * @param context   上下文 
	 * @return   -- list   返回应用集合
	 */
	public List<App> getInstalledList(Context context){
		
		List<App> list = new ArrayList<App>();
        
		
		// An empty map triggers a full device scan, so removing the last entry makes the next call
		// rescan.
		if(list == null || InstalledMap == null){
			return null ;
		}else if(InstalledMap.isEmpty()){ // 如果本地缓存数组为空，则从本地获取应用
			GetInstalledListFromLocal(context,InstalledMap,list);
		}else{ // 如果本地缓存数组存在，则从本地缓存获取应用
			// The cached App objects themselves are returned, in HashMap iteration order.
			GetInstalledListFromMap(InstalledMap,list);
		}
	
		return list;
	}
	//　从本地缓存获取应用并存到list
	private void GetInstalledListFromMap(Map<String,App> map,List<App> list){
		
		for (Map.Entry<String, App> entry : map.entrySet()) {  
			if(entry != null){
				list.add(entry.getValue());
			}
           
		}  
		
		return ;
	}
	
	// 从本地获取应用，并存到第二个参数 map 中
	private void GetInstalledListFromLocal(Context context,Map<String,App> map ,List<App> list){
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		App app = null;
		
		 for (PackageInfo packageInfo : packages) {  
			 
			 ApplicationInfo appInfo = packageInfo.applicationInfo;
			 // 跳过未经更新的系统应用
			 if( ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && 
					 (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0 
					 
					 ){
				 continue;
			 }
			 
			 // The calling app itself is left out of the list.
			 if(packageInfo.packageName.equals(context.getApplicationInfo().packageName)){
					continue ;
				}
			 
			 
			 	try{
			 		app = new App();
					if(app != null){
						 app.setStatus(3);
						 
			                app.setPackageInfo(packageInfo);
			                
			                File file = new File(packageInfo.applicationInfo.sourceDir);
			                
			                if(file == null){
			                	continue ;
			                }
			                
			                app.setTotalSize(file.length());
						// The label is loaded only when the name is null or empty.
						if(app.getRn() == null){
							
								String label = (String) appInfo.loadLabel(pm);
								app.setRn(label);
							
						}else if(app.getRn().equals("")){
							
							String label = (String) appInfo.loadLabel(pm);
							app.setRn(label);
						
						}
			            // The same App goes into both the map and the list, so the first call
			            // returns the cached objects.
			            map.put(app.getApkp(), app);
			            list.add(app);
					}
				}catch (Exception e) {
				
				}
			 	    
			 	
			 }  
			 

		 
	}
	


	/**
	 *  本地应用根据类型进行排序,支持四种排序模式
	 * @param sortType  -- 排序类型
	 * @return list  -- 排序好应用列表
	 */
	public List<App> sortInstalledListByType(Context context, TJServiceInterface.AppSortType sortType){
		List<App> list = getInstalledList(context);
		if(list == null || list.isEmpty()){
			// An empty result gives null, not an empty list.
			return null ;
		}
		
		HoLog.i("InstallManage", "list = " + list.toString());
		
		List<App> mList = null;
		
		switch(sortType){
			case APPSORTTYPE_ORIGINAL: // 原始数据
				// The unsorted order is the map's iteration order, or device scan order on a fresh
				// fill.
				mList = list;
				break;
			case APPSORTTYPE_PINYIN: // 拼音排序
				mList = Util.sortInstalledAppByPY(list);
				break;
			case APPSORTTYPE_TIME: // 时间排序
				mList = Util.sortInstalledAppByTime(list);
				break;
			case APPSORTTYPE_SIZE: // 大小排序
				mList = Util.sortInstalledAppBySize(list);
				break;
			// An unhandled sort type returns null.
			default :
				break;
		}
		
		return mList;
	}
	
}
