package com.melsanix.main.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.melsanix.main.downloadmgr.DownloadTask;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.EvaluationDetail;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.ThreadDownloadInfo;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// MarketDB 是本地数据库数据交换类
public class MarketDB {
	// Field variable
	private static DBHelper dbHelper;
	
	// Function

	public synchronized static void UpdateAppDetailTable() {
		SQLiteDatabase db = null;
		if (dbHelper == null) {
			return;
		} else {
			db = dbHelper.getWritableDatabase();
			if (db == null) {
				return;
			} else {
				// Delete All app Detail info From App Detail Table
				try {
					// A null where clause removes every row of zytx_appdetail.
					db.delete("zytx_appdetail", null, null);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}
	}
	
/**
 * 从自己线程下载表里面删除应用aid对应的条目
 * @param appaid 应用aid
 */
public synchronized static void DeleteRecordFromMutiThreadDownloadTable(int  appaid) {
	SQLiteDatabase db = null;
	
	// Every thread row of the app is removed, whatever its thread id.
	String where = "app_aid=?";
	String[] whereValue = { String.valueOf(appaid) };
	
	if (dbHelper == null){
		return;
	} else {
		db = dbHelper.getWritableDatabase();
		if (db== null) {
			return;
		}else {
			try {
				db.delete("zytx_mutithreaddownload", where,
						whereValue);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}

/**
 * 1 将应用aid插入自己维护的下载表 2 同时将应用的的起始点、结束点、下载长度插入该表
 *
 * @param appaid 应用aid
 * @param myMap  线程id到线程下载信息的映射
 */
private synchronized static void AddRecordToMutiThreadDownloadTable(int appaid,
		Map<Integer, ThreadDownloadInfo> myMap) {
	// A null or empty map writes nothing, so no row exists for the app and the next
	// UpdateThreadRecord call takes the insert path again.
	if ((dbHelper == null) || (myMap == null) || (myMap.isEmpty())) {
		return;
	}

	SQLiteDatabase db = dbHelper.getWritableDatabase();
	if (db == null) {
		return;
	}

	ContentValues cv = new ContentValues();
	if (cv == null) {
		return;
	}

	try {
		db.beginTransaction();

		// All thread rows of one app are inserted inside a single transaction, so they commit
		// together.
		for (Iterator<Map.Entry<Integer, ThreadDownloadInfo>> it = myMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Integer, ThreadDownloadInfo> map = (Map.Entry<Integer, ThreadDownloadInfo>) it
					.next();

			// One ContentValues is reused for every entry. All five keys are put again on each
			// pass, so each insert carries only the current entry's values.
			cv.put("app_aid", appaid);

			cv.put("app_threadid",
					map.getKey());

			cv.put("app_startposition",
					map.getValue().StartPosition);

			cv.put("app_endposition",
					map.getValue().EndPosition);

			cv.put("app_downloadedlength",
					map.getValue().ThreadProgress);

			db.insert("zytx_mutithreaddownload", null, cv);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (db != null) {
			db.close();
		}
	}
}

/**
 * true 表示存在该记录,否则表示数据库没有该记录
 * @param appaid 应用aid
 */	
public synchronized static boolean IsRecordInMutiThreadDownloadTable(int appaid) {
	SQLiteDatabase db = null;
	Cursor c = null;
	
	boolean bReturn = false;
	String where = "app_aid=?";
	String[] whereValue = { String.valueOf(appaid) };
	
	if (dbHelper ==null) {
		return bReturn;
	}
	
	try {
		db = dbHelper.getReadableDatabase();
		// A null column list selects every column. Only the row count is used.
		c = db.query("zytx_mutithreaddownload", null,  where, whereValue, null, null, null);
		// The count covers every thread row of the aid. One row is enough to return true.
		if (c.getCount()>0){
			bReturn = true;
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (c != null) {
			c.close();
		}
		if (db != null) {
			db.close();
		}
	}
	
	return bReturn;
}

/**
 *  采取先查询再插入更新的方法
 * @param appaid 应用aid
 * @param myMap  线程id到线程下载信息的映射
 */
public synchronized static void UpdateThreadRecord(int appaid,
		Map<Integer, ThreadDownloadInfo> myMap) {
		// Any stored row for the aid selects the update path, and that path only rewrites rows
		// whose app_threadid matches a map key. A thread id with no stored row is not inserted
		// there.
		if (IsRecordInMutiThreadDownloadTable(appaid)) {
				UpdateRecordToMutiThreadDownloadTable(appaid, myMap);
		} else {
			AddRecordToMutiThreadDownloadTable(appaid, myMap);
		}
}

/**
 * 将应用appaid对应的线程信息更新进数据库
 * @param appaid 应用aid
 * @param myMap  线程id到线程下载信息的映射
 */
private synchronized static void  UpdateRecordToMutiThreadDownloadTable(int appaid, Map<Integer, ThreadDownloadInfo> myMap) {
	SQLiteDatabase db = null;
	
	if (dbHelper ==null) {
		return ;
	}
	
	db = dbHelper.getWritableDatabase();
	
	if (db == null) {
		return ;
	} 
    
	ContentValues cv = new ContentValues();
	if (cv == null) {
		return ;
	}
	
    try {
    	db.beginTransaction();
    	
		for (Iterator<Map.Entry<Integer, ThreadDownloadInfo>> it = myMap.entrySet().iterator(); it.hasNext();){
			Map.Entry<Integer,ThreadDownloadInfo > map = (Map.Entry<Integer, ThreadDownloadInfo>) it.next();
			
			// Each entry targets the single row matched by both aid and thread id. A count of 0
			// from update is not checked.
			String where = "app_aid=? and app_threadid=?";
			String[] whereValue = { String.valueOf(appaid), String.valueOf(map.getKey()) };
			
	    	cv.put("app_startposition", map.getValue().StartPosition);
	    	
	    	cv.put("app_endposition",map.getValue().EndPosition);
	    	
	    	cv.put("app_downloadedlength",map.getValue().ThreadProgress);
	    	
	    	db.update("zytx_mutithreaddownload", cv, where, whereValue);
		}	
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}  catch (Exception e) {
			e.printStackTrace();
	} finally {
			if (db != null) {
				db.close();
			}
	}
}

/**
 * 将应用aid对应的线程信息更新到map之中
 * @param appaid 应用aid
 * @param myMap  用于接收线程下载信息的映射
 */
public synchronized static void GetRecordFromMutiThreadDownloadTable(int appaid, Map<Integer, ThreadDownloadInfo> myMap){
	SQLiteDatabase db = null;
	Cursor c = null;
	
	String where = "app_aid=?";
	String[] whereValue = { String.valueOf(appaid) };
	
	String[] column = {"app_threadid", "app_startposition",
			"app_endposition", "app_downloadedlength"};
	
	if (dbHelper == null) {
		return ;
	} else {
		try {
			db = dbHelper.getReadableDatabase();
			c = db.query("zytx_mutithreaddownload", 
					column ,where,whereValue, null, null, null);
			
			if (c.getCount()>0){
				ThreadDownloadInfo myThread = null;
				while (c.moveToNext()) {
					myThread = new ThreadDownloadInfo();
					myThread.StartPosition = c.getLong(1);
					myThread.EndPosition = c.getLong(2);
					myThread.ThreadProgress = c.getLong(3);
					
					// Column indexes 0 to 3 follow the order of the column array. For example, the
					// row (2, 1000, 1999, 500) becomes entry 2 with start 1000, end 1999 and
					// progress 500. An entry with the same thread id is overwritten; other entries
					// in myMap stay.
					myMap.put(c.getInt(0), myThread);				
					myThread = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c !=null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}	
	 }
}

	/*
	 * get downloading app and downloaded app and download paused app from
	 * database
	 */
	private static List<App> getDownloadTaskListFromTableApp() {
		List<App> myList = new ArrayList<App>();
		// The lists are joined in the order downloading, paused, downloaded.
		List<App> myDownloadingList = getDownloadingAppList();
		List<App> myDownloadPausedList = getDownloadPauseAppList();
		List<App> myDownloadedList = getDownloadedAppList();

		if (myList == null) {
			return null;
		} else {
			if ((myDownloadingList != null) && !myDownloadingList.isEmpty()) {
				myList.addAll(myDownloadingList);
			}
			if ((myDownloadPausedList != null) && !myDownloadPausedList.isEmpty()) {
				myList.addAll(myDownloadPausedList);
			}
			if ((myDownloadedList != null) && !myDownloadedList.isEmpty()) {
				myList.addAll(myDownloadedList);
			}
		}
		return myList;
	}
	
/**
 * 从zytx_app表里面把状态为下载中、暂停、下载完成应用添加到下载任务列表中，
 *  去zytx_mutithreaddownload表里面获取每个下载任务的线程列表，并根据每个
 *  应用的状态重新设置每个下载任务相应的状态；
 *  最后，将下载任务放入缓存myCache之中
 * @param myCache 应用aid到下载任务的映射
 */
public static void InitDownloadTaskList(Map<Integer, DownloadTask> myCache) {
	// 从zytx_app表里面把状态为下载中、暂停、下载完成应用添加到下载任务列表中
	List<App> myDownloadListFromTableApp = getDownloadTaskListFromTableApp();
	
	// Only an empty or missing list clears the cache. Otherwise old entries stay and are replaced
	// per aid.
	if ((myDownloadListFromTableApp == null) || myDownloadListFromTableApp.isEmpty()) {
		myCache.clear();
		return;
	} else {
		DownloadTask downloadTask = null;
		// The loop runs from the end, so downloaded apps go into the cache first. If one aid
		// appears in more than one list, the entry from the earlier list is put last and replaces
		// it.
		for (int i = myDownloadListFromTableApp.size() - 1; i >= 0; i--) {
			App myApp = myDownloadListFromTableApp.get(i);	
			if (myApp != null) {
				downloadTask = new DownloadTask(myApp);
				
				if (downloadTask != null && downloadTask.MutiThreadMap != null) {
					// 去zytx_mutithreaddownload表里面获取每个下载任务的线程列表
					MarketDB.GetRecordFromMutiThreadDownloadTable(myApp.getAid(),
							downloadTask.MutiThreadMap);
					
					// This runs after the map is filled from the table, so the task length
					// reflects the stored thread progress.
					downloadTask.SetDownloadTaskProcessLength(
							downloadTask.MutiThreadMap);

					// 根据每个应用的状态重新设置每个下载任务相应的状态，
					// 状态1的任务改为状态5并写回数据库
					int downloadStatus = myApp.getStatus();
					if (downloadStatus == 1) {
						downloadTask.SetDownloadTaskStatus(5);
						MarketDB.updateAppStatus(myApp,5);
					} else {
						downloadTask.SetDownloadTaskStatus(downloadStatus);
					}	

					myCache.put(myApp.getAid(), downloadTask);
					
					HoLog.i("MarketDB"," app = "+ myApp.getRn());
				}
			}
		}
	}
}


/************************评论本地数据库操作函数***************************************/

/**
 * 根据csid判断应用评论评论列表项（应用评论明细）是否已经存在于数据库之中
 *
 * @param csid 可以唯一确定一个评论
 */
public static boolean isInEvaluationDetailDB(long csid) {
	boolean bExist = false;

	SQLiteDatabase db = null;
	Cursor c = null;

	String where = "evaluation_detail_csid=?";
	String[] whereValue = { String.valueOf(csid) };

	if (dbHelper != null) {
		try {
			db = dbHelper.getReadableDatabase();
			c = db.query("zytx_evaluation", null, where, whereValue, null, null,
					null);
			if (c.getCount() > 0) {
				bExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	return bExist;
}

/**
 * 根据csid从数据库里面获取一个EvaluationDetail对象，没有则返回null
 *
 * @param csid 可以唯一确定一个评论
 */
public synchronized static EvaluationDetail getEvaluationDetailByCsid(long csid) {
	EvaluationDetail evaluationDetail = null;

	SQLiteDatabase db = null;
	Cursor c = null;

	String condition = "evaluation_detail_csid=?";
	String[] conditionValue = { String.valueOf(csid) };

	if (dbHelper != null) {
		try {
			// 打开数据库链接
			db = dbHelper.getReadableDatabase();
			// 根据csid查询
			c = db.query("zytx_evaluation", null, condition,
					conditionValue, null, null, null);
			// 获取相应的记录个数
			if (c.getCount() > 0) {
				// 获取第一个对象
				c.moveToFirst();

				// 解析数据库数据类
				evaluationDetail = toEvaluationDetail(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭游标、数据库
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	return evaluationDetail;
}

/**
 * 从Cursor指向的数据里面获取一个EvaluationDetail
 * @param c 指向当前记录的游标
 */
private static EvaluationDetail toEvaluationDetail(Cursor c) {
// Columns are looked up by name, so the table's column order does not matter. A missing column
// gives index -1, and the getter then throws. The caller catches this and returns null.
EvaluationDetail evaluationDetail = new EvaluationDetail();
if (evaluationDetail == null) {
	return null;
} else {
	evaluationDetail.setRn(c.getString(c.getColumnIndex("evaluation_detail_rn")));
	evaluationDetail.setRtype(c.getInt(c.getColumnIndex("evaluation_detail_rtype")));
	evaluationDetail.setAid(c.getInt(c.getColumnIndex("evaluation_detail_aid")));
	evaluationDetail.setRurl(c.getString(c.getColumnIndex("evaluation_detail_rurl")));
	evaluationDetail.setRsize(c.getString(c.getColumnIndex("evaluation_detail_rsize")));
	evaluationDetail.setRcn(c.getString(c.getColumnIndex("evaluation_detail_rcn")));
	evaluationDetail.setIcon(c.getString(c.getColumnIndex("evaluation_detail_icon")));
	evaluationDetail.setProvider(c.getString(c.getColumnIndex("evaluation_detail_provider")));
	evaluationDetail.setDcount(c.getInt(c.getColumnIndex("evaluation_detail_dcount")));
	evaluationDetail.setVcode(c.getInt(c.getColumnIndex("evaluation_detail_vcode")));
	evaluationDetail.setVname(c.getString(c.getColumnIndex("evaluation_detail_vname")));
	evaluationDetail.setEname(c.getString(c.getColumnIndex("evaluation_detail_ename")));
	evaluationDetail.setEpic(c.getString(c.getColumnIndex("evaluation_detail_epic")));
	evaluationDetail.setEc(c.getString(c.getColumnIndex("evaluation_detail_ec")));
	evaluationDetail.setCsid(c.getLong(c.getColumnIndex("evaluation_detail_csid")));
	
	return evaluationDetail;
}
}

/**
 * 将EvaluationDetail内容插入数据库中
 * insertEvaluationDetail 应用评论项		
 * @param evaluationDetail 为null时不做处理
 * @return void 
 */
public synchronized static void insertEvaluationDetail(EvaluationDetail evaluationDetail) {

	if ((dbHelper == null) || (evaluationDetail == null)) {
		return;
	}

	SQLiteDatabase db = dbHelper.getWritableDatabase();
	if (db == null) {
		return;
	}

	ContentValues cv = new ContentValues();
	if (cv == null) {
		return;
	}
	
	String rn = evaluationDetail.getRn();
	cv.put("evaluation_detail_rn", rn);

	cv.put("evaluation_detail_rtype", evaluationDetail.getRtype());

	cv.put("evaluation_detail_aid", evaluationDetail.getAid());

	String rurl = evaluationDetail.getRurl();

	cv.put("evaluation_detail_rurl", rurl);

	String rsize = evaluationDetail.getRsize();

	cv.put("evaluation_detail_rsize", rsize);

	String rcn = evaluationDetail.getRcn();
	cv.put("evaluation_detail_rcn", rcn);

	String icon = evaluationDetail.getIcon();
	cv.put("evaluation_detail_icon", icon);

	String provider = evaluationDetail.getProvider();
	cv.put("evaluation_detail_provider", provider);

	cv.put("evaluation_detail_dcount", evaluationDetail.getDcount());
	cv.put("evaluation_detail_vcode", evaluationDetail.getVcode());

	String vname = evaluationDetail.getVname();
	cv.put("evaluation_detail_vname", vname);

	String ename = evaluationDetail.getEname();
	cv.put("evaluation_detail_ename", ename);

	String epic = evaluationDetail.getEpic();
	cv.put("evaluation_detail_epic", epic);

	String ec = evaluationDetail.getEc();	
	cv.put("evaluation_detail_ec", ec);

	cv.put("evaluation_detail_csid", evaluationDetail.getCsid());

	try {
		// No existence check is made here, so this method alone does not prevent a second row with
		// the same csid.
		db.insert("zytx_evaluation", null, cv);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (db != null) {
			db.close();
		}
	}
}

/******************************推荐周边数据库操作函数*****************************************/
public static synchronized boolean RecommendedItemListInsert(
		List<RecommendedItem> ItemList, int type) {
	if (dbHelper == null) {
		return false;
	}

	if ((ItemList == null)) {
		return false;
	}

	SQLiteDatabase db = dbHelper.getWritableDatabase();
	if (db == null) {
		return false;
	}
	// One timestamp is taken for the whole batch, so every row from this call shares the same time
	// value.
	long simulate_time = System.currentTimeMillis();
	ArrayList<App> applist = new ArrayList<App>();
	ArrayList<Topic> topiclist = new ArrayList<Topic>();
	ArrayList<Category> catlist = new ArrayList<Category>();
	ArrayList<ActivitiesEvent> actlist = new ArrayList<ActivitiesEvent>();
	
	if (applist == null || topiclist == null ) {
		return false;
	}
	
	db.beginTransaction();
	ContentValues cv = new ContentValues();
	if (cv == null) {
		return false;
	}

	for (RecommendedItem item : ItemList) {
		if (item == null) {
			continue;
		}
		HoLog.i("lkl",item.getItemType()+"");
		switch (item.getItemType()) {
		// 应用
		case 1:
		{
			App app = item.getApp();
			if (app == null) {
				continue;
			}
			// Id columns not used by this item type are written as 0.
			cv.put("recomweekly_type",
					item.getItemType());
			cv.put("time", simulate_time);
			cv.put("app_aid",app.getAid());
			cv.put("Topic_tid",0);
			cv.put("type", type);
			cv.put("category_rcid",0);
			applist.add(app);
			break;
		}
		// 专题
		case 2:
		{
			Topic topic = item.getTopic();
			if (topic == null) {
				continue;
			}
			cv.put("recomweekly_type",
					item.getItemType());
			cv.put("time", simulate_time);
			cv.put("app_aid", 0);
			cv.put("Topic_tid",
					topic.getTid());
			cv.put("category_rcid", 0);
			cv.put("type",type);
			topiclist.add(topic);
			break;
		}
		// 精品
		case 3:
		{
			Category mcat = item.getCategory();
			if (mcat == null) {
				continue;
			}
			cv.put("recomweekly_type",
					item.getItemType());
			cv.put("time", simulate_time);
			cv.put("app_aid", 0);
			cv.put("Topic_tid", 0);
			cv.put("category_rcid",
					mcat.getRcid());
			cv.put("type", type);
			catlist.add(mcat);
			break;
		}
		// 抽奖
		case 4:
		{
			// Lottery items are stored only in zytx_recommendedweekly. No related table is filled
			// for them.
			Lottery lottery = item.getLottery();
			if (lottery == null) {
				continue;
			}
			cv.put("recomweekly_type",
					item.getItemType());
			cv.put(
					"recomweekly_lottery_icon",
					lottery.getIcon());
			cv.put(
					"recomweekly_lottery_title",
					lottery.getTitle());
			cv.put("app_aid", 0);
			cv.put("Topic_tid", 0);
			cv.put("category_rcid", 0);
			cv.put("time", simulate_time);
			cv.put("type", type);

			break;
		}
		// 活动
		case 5:
		{
			ActivitiesEvent activity = item.getActivity();
			if (activity == null) {
				continue;
			}
			cv.put("recomweekly_type",
					item.getItemType());
			cv.put("activitiesevent_actid",
					activity.getActid());
			cv.put("app_aid", 0);
			cv.put("Topic_tid", 0);
			cv.put("category_rcid", 0);
			cv.put("time", simulate_time);
			cv.put("type", type);

			actlist.add(activity);
			break;
		}
		// Unknown item types are skipped without an insert.
		default:
			continue;
		}
		// A failed insert is only logged, and the loop moves on to the next item.
		try {
			long rows = db.insert(
					"zytx_recommendedweekly",
					null, cv);
			if (rows > 0) {
				HoLog.i("DB","RecommendedItemListInsert success,rows="+rows);
			} else {
				HoLog.i("DB","RecommendedItemListInsert failed,rows="+rows);
				continue;
			}
		} catch (Exception e) {
			e.printStackTrace();
			continue;
		}
	}
	
	try {
		// The transaction is marked successful whatever the individual inserts returned, so rows
		// that did insert are kept.
		db.setTransactionSuccessful();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   
	db.endTransaction();
	if (db != null) {
		db.close();
	}

	// Apps are always stored with type 1, not with the type argument. Only a failure in that step
	// returns false; the results of the other three writes are ignored.
	if (!insertAppListByType(applist, 1)) {
		return false;
	}
	insertToCategory(catlist,type);
	insertTopic(topiclist,type);
	ActivitiesEventAddItemList(actlist,type);
	return true;
}

public static synchronized boolean RecommendedItemListDelete(int type) {
	boolean bReturn = false;

	String where = "type=?";
	String[] whereValue = { String.valueOf(type) };

	SQLiteDatabase db = dbHelper.getWritableDatabase();
	if (db == null) {
		return false;
	}
   try {
	    int rows = db.delete(
			"zytx_recommendedweekly", where,
			whereValue);
	    if (rows > 0) {
		   bReturn = true;
	       }
	   // Topic and app rows of the same type are removed as well. The return value reflects only
	   // rows deleted from zytx_recommendedweekly.
	   deleteTopicByType(type);
	   deleteAppListByType(type);
    } catch (Exception e) {
	   e.printStackTrace();
    } finally {
	   if (db != null){
		db.close();
	   }
    }
	return bReturn;
}

}
