package com.melsanix.main.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.SearchKeyWord;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

/*
 * Static helpers that store, read, delete and timestamp cached app, category, topic, activity
 * and search keyword rows in the local SQLite database.
 */
public class MarketDB {

	/**
	 * Every method checks this first and returns its default (false, 0, null or nothing) while it
	 * is null. All methods are synchronized on the class, so they run one at a time, and each one
	 * closes the database it opened before returning.
	 */
	private static DBHelper dbHelper;

	/**
	 * Writes each app as one row of zytx_applist in a single transaction. Returns false only when
	 * the helper, the list or the database is missing; an empty list still returns true.
	 */
	public synchronized static boolean insertAppListByType(
			List<App> applist, int type, int id) {
		boolean result = false;
		if (dbHelper == null || applist == null) {
			return result;
		}
		// The stamp is taken once, so every row of the batch gets the same time, and the
		// getTimeByType methods can read it back from whichever row comes first.
		long time = System.currentTimeMillis();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return result;
		}

		db.beginTransaction();

		// One ContentValues is reused for every row. Each pass overwrites the same keys, and the
		// conditional keys depend only on type, which is fixed for the call.
		ContentValues cv = new ContentValues();
		if (null == cv) {
			return result;
		}

		for (App app : applist) {
			cv.put("app_rtype", app.getRtype());
			cv.put("app_aid", app.getAid());
			cv.put("app_rn", app.getRn());
			cv.put("app_rurl", app.getRurl());
			cv.put("app_jumpurl", app.getJumpurl());
			cv.put("app_icon", app.getIcon());
			cv.put("app_rsize", app.getRsize());
			cv.put("app_rcn", app.getRcn());
			cv.put("app_provider", app.getProvider());
			cv.put("app_dcount", app.getDcount());
			cv.put("app_vcode", app.getVcode());
			cv.put("app_vname", app.getVname());
			cv.put("app_ename", app.getEname());
			cv.put("app_epic", app.getEpic());
			cv.put("time", time);
			cv.put("type", type);
			cv.put("app_week", app.getWeek());
			cv.put("app_dym", app.getDym());
			cv.put("app_dd", app.getDd());
			cv.put("app_yy", app.getYy());
			cv.put("app_picurl", app.getPicurl());
			cv.put("app_tags", app.getTags());
			cv.put("app_csid", app.getCsid());
			cv.put("app_cn", app.getCn());
			cv.put("app_evt", app.getEvt());
			cv.put("app_bc", app.getBc());
			cv.put("app_tn", app.getTn());
			cv.put("app_ftimes", app.getFtimes());
			cv.put("app_classifyType", app.getClassifyType());
			cv.put("app_status", app.getStatus());
			cv.put("app_total_size", app.getTotalSize());
			cv.put("app_apkp", app.getApkp());
			cv.put("app_download_size", app.getDownloadSize());
			// The id is stored in app_tid for type 11 and in app_rcid for type 12. For any other
			// type it is not stored.
			if (type == 11) {
				cv.put("app_tid", id);
			}
			if (type == 12) {
				cv.put("app_rcid", id);
			}
			// Each insert has its own catch, so a failing row is logged and the remaining rows are
			// still inserted in the same transaction.
			try {
				long rows = db.insert("zytx_applist", null, cv);
				if (rows > 0) {
					HoLog.i("DB", "insertAppListByType success,rows=" + rows);
				} else {
					HoLog.i("DB", "insertAppListByType failed,rows=" + rows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The transaction was marked successful above, so ending it commits every row that was
		// inserted.
		db.endTransaction();
		db.close();
		// The result does not reflect individual insert failures.
		result = true;
		return result;
	}

	/**
	 * Returns the time of the first matching row. Returns 0 when no row matches, the helper is
	 * missing or the query throws. Only types 11 and 12 set a selection, matching tid against
	 * app_tid or app_rcid respectively.
	 */
	public synchronized static long getTimeByType(int type, int tid) {
		long time = 0;
		String selection = null;
		switch (type) {
			case 11:
				selection = "app_tid = ? ";
				break;
			case 12:
				selection = "app_rcid = ? ";
				break;
		}
		String[] selectionArgs = {
			String.valueOf(tid)
		};
		String[] column = {
			"time"
		};
		if (dbHelper == null) {
			return time;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_applist", column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return time;
	}

	/**
	 * Returns the first stored time for rows with this type. Returns 0 when no row matches, the
	 * helper is missing or the query throws.
	 */
	public synchronized static long getTimeByType(int type) {
		long time = 0;
		String tableName = "zytx_applist";
		String selection = "type = ? ";
		String[] selectionArgs = {
			String.valueOf(type)
		};
		String[] column = {
			"time"
		};
		if (dbHelper == null) {
			return time;
		}
		// Type 1 is read from zytx_recommendedweekly. The same type filter is still applied there.
		if (type == 1) {
			tableName = "zytx_recommendedweekly";
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tableName, column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return time;
	}

	/**
	 * Removes the rows linked to tid: through app_tid for type 11 and through app_rcid for type
	 * 12. Returns true only if at least one row was deleted. Exceptions are printed and the method
	 * returns false.
	 */
	public synchronized static boolean deleteAppByType(int type, int tid) {
		boolean ret = false;
		String whereClause = null;
		switch (type) {
			case 11:
				whereClause = "app_tid=?  ";
				break;
			case 12:
				whereClause = "app_rcid=?  ";
				break;
		}
		int rows = 0;
		String[] whereArgs = {
			String.valueOf(tid)
		};
		if (dbHelper == null) {
			return ret;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return ret;
		}
		try {
			rows = db.delete("zytx_applist", whereClause, whereArgs);
			if (rows > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
			return ret;
		}
	}

	/**
	 * appdetail is dereferenced before any other check, so it must not be null. Returns true only
	 * when at least one row matching both type and aid was removed.
	 */
	public synchronized static boolean deleteAppDetailByType(AppDetail appdetail, int type) {
		boolean ret = false;
		String whereClause = "type=? AND app_aid=?";
		int rows = 0;
		String[] whereArgs = {
			String.valueOf(type), String.valueOf(appdetail.getAid())
		};
		if (dbHelper == null) {
			return ret;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return ret;
		}
		try {
			rows = db.delete("zytx_appdetail", whereClause, whereArgs);
			if (rows > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
			return ret;
		}
	}

	/**
	 * Removes every zytx_applist row of this type. Failures are printed and not reported to the
	 * caller.
	 */
	public synchronized static void deleteAppListByType(int type) {
		String whereClause = "type=?";
		String[] whereArgs = {
			String.valueOf(type)
		};
		if (dbHelper == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return;
		}
		try {
			db.delete("zytx_applist", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * The cursor must include all the Topic_ columns. getTopic queries with a null projection, so
	 * every column is present.
	 */
	private static Topic toTopic(Cursor cursor) {
		Topic topic = new Topic();
		if (topic == null) {
			return null;
		}
		topic.setTn(cursor.getString(cursor.getColumnIndex("Topic_tn")));
		topic.setTid(cursor.getInt(cursor.getColumnIndex("Topic_tid")));
		topic.setBrief(cursor.getString(cursor.getColumnIndex("Topic_brief")));
		topic.setIcon(cursor.getString(cursor.getColumnIndex("Topic_icon")));
		topic.setFtimes(cursor.getInt(cursor.getColumnIndex("Topic_ftimes")));
		topic.setTags(cursor.getString(cursor.getColumnIndex("Topic_tags")));
		return topic;
	}

	/**
	 * Stores each category as a zytx_category row tagged with type. All rows in the batch share
	 * one time stamp.
	 */
	public synchronized static void insertToCategory(List<Category> clist, int type) {
		if(dbHelper == null || clist==null){
			return;
		}
		long time=System.currentTimeMillis();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(null==db){
			return;
		}
		try{
			db.beginTransaction();
			ContentValues cv=new ContentValues();
			if(cv==null){
				return;
			}
			for(Category category:clist){
				cv.put("category_rcn", category.getRcn());
				cv.put("category_icon", category.getIcon());
				cv.put("category_rcid", category.getRcid());
				cv.put("category_hot", category.getIshot());
				cv.put("type", type);
				cv.put("time", time);

				db.insert("zytx_category", null, cv);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
				db=null;
			}
		}
		
	}

	/**
	 * Returns null when the helper is missing. Returns an empty list when no row matches or the
	 * query throws, so callers must handle both.
	 */
	public synchronized static List<Category> getToCategory(int type) {
		List<Category> clist = new ArrayList<Category>();
		if(clist==null){
			return null;
		}
		String selection = "type = ? ";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		if(dbHelper == null){
			return null;
		}
		
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db=dbHelper.getReadableDatabase();
			cursor = db.query("zytx_category", null, selection, selectionArgs, null, null, null);
			
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Category category=toCategory(cursor);
					if(category!=null)clist.add(category);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}

		}
		return clist;
	}

	/**
	 * The cursor needs every category_ column, which the null projection in getToCategory
	 * provides.
	 */
	private static Category toCategory(Cursor cursor) {
		Category category =new Category();
		if (category != null) {
			category.setRcn(cursor.getString(cursor.getColumnIndex("category_rcn")));
			category.setIcon(cursor.getString(cursor.getColumnIndex("category_icon")));
			category.setRcid(cursor.getInt(cursor.getColumnIndex("category_rcid")));
			category.setIshot(cursor.getInt(cursor.getColumnIndex("category_hot")));
		}else{
			category=null;
		}

		return category;
	}

	/**
	 * The cursor must include all the activitiesevent_ columns read here.
	 */
	private static ActivitiesEvent toActivity(Cursor cursor) {
		ActivitiesEvent activi = new ActivitiesEvent();
		if (activi != null) {
			activi.setActid(cursor.getInt(cursor.getColumnIndex("activitiesevent_actid")));
			activi.setPic(cursor.getString(cursor.getColumnIndex("activitiesevent_pic")));
			activi.setTitle(cursor.getString(cursor.getColumnIndex("activitiesevent_title")));
			activi.setSdate(cursor.getString(cursor.getColumnIndex("activitiesevent_sdate")));
			activi.setEdate(cursor.getString(cursor.getColumnIndex("activitiesevent_edate")));
			activi.setFlag(cursor.getInt(cursor.getColumnIndex("activitiesevent_flag")));

			activi.setFlagd(cursor.getString(cursor.getColumnIndex("activitiesevent_flagd")));
			activi.setPartinum(cursor.getInt(cursor.getColumnIndex("activitiesevent_partinum")));
		}else{
			activi=null;
		}

		return activi;
	}

	/**
	 * Returns the first stored time for categories of this type, or 0 if there is none.
	 */
	public synchronized static long getCategoryTimeByType(int type) {
		long time = 0;
		String selection = "type = ? ";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		String[] column = {
				"time"
		};
		if(dbHelper==null){
			return time;
		}
		SQLiteDatabase db=null;
		Cursor cursor = null;
		try {
			db=dbHelper.getReadableDatabase();
			cursor = db.query("zytx_category", column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null){
				cursor.close();
				cursor = null;
			}
			if(db!=null){
				db.close();
				db=null;
			}
			
		}

		return time;
	}

	/**
	 * Deletes all categories of this type. Errors are printed and not returned.
	 */
	public synchronized static void deleteCategoryByType(int type) {
		String selection = "type=?";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		if (dbHelper != null) {
			SQLiteDatabase db=null;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete("zytx_category", selection, selectionArgs);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
					db = null;
				}

			}
		}
	}

	/**
	 * Stores each topic as a zytx_Topic row tagged with type. All rows in the batch share one time
	 * stamp.
	 */
	public synchronized static void insertTopic(List<Topic> topicList, int type) {
		if (dbHelper == null || topicList == null) {
			return;
		}
		long time = System.currentTimeMillis();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(db==null){
			return;
		}			
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			if (cv == null) {
				return;
			}
			for (Topic topic : topicList) {
				cv.put("Topic_tn", topic.getTn());
				cv.put("Topic_tid", topic.getTid());
				cv.put("Topic_brief", topic.getBrief());
				cv.put("Topic_icon", topic.getIcon());
				cv.put("Topic_ftimes", topic.getFtimes());
				cv.put("Topic_tags", topic.getTags());
				cv.put("type", type);
				cv.put("time", time);
				db.insert("zytx_Topic", null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null){
				db.close();
				db=null;
			}
			
		}
		
	}

	/**
	 * Returns null when the helper is missing. Otherwise returns a list, which is empty when there
	 * are no rows or the query fails.
	 */
	public synchronized static List<Topic> getTopic(int type) {
		List<Topic> clist = new ArrayList<Topic>();
		if (clist == null) {
			return null;
		}
		String selection = "type = ? ";
		String[] selectionArgs = { String.valueOf(type) };
		if (dbHelper == null) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_Topic", null, selection, selectionArgs, null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Topic topic = toTopic(cursor);
					if (topic != null)
						clist.add(topic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return clist;
	}

	/**
	 * Returns the first stored time for topics of this type, or 0 if there is none.
	 */
	public synchronized static long getTopicTimeByType(int type) {
		long time = 0;
		String selection = "type = ? ";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		String[] column = {
				"time"
		};
		if (dbHelper == null) {
			return time;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_Topic", column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return time;
	}

	/**
	 * The lookup matches on both type and aid. Returns 0 when there is no such row.
	 */
	public synchronized static long getAppDetailTimeByType(int aid, int type) {
		long time = 0;
		String selection = "type = ? AND app_aid = ? ";
		String[] selectionArgs = {
				String.valueOf(type), String.valueOf(aid)
		};
		String[] column = {
				"time"
		};
		if (dbHelper == null) {
			return time;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_appdetail", column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return time;
	}

	/**
	 * Deletes all topics of this type. Errors are printed and not returned.
	 */
	public synchronized static void deleteTopicByType(int type) {
		String selection = "type=?";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		if (dbHelper != null) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getReadableDatabase();
				db.delete("zytx_Topic", selection, selectionArgs);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
					db = null;
				}

			}
		}

	}

	/**
	 * Only the keyword text is read back from the row.
	 */
	private synchronized static SearchKeyWord toSearchKeyWord(Cursor cursor) {
		SearchKeyWord skw = new SearchKeyWord();
		if (skw == null) {
			return null;
		}
		skw.setKw(cursor.getString(cursor.getColumnIndex("keyword_kw")));
		return skw;
	}

	/**
	 * Stores each keyword tagged with type. Unlike the other inserts, no time value is written
	 * with these rows.
	 */
	public synchronized static void insertSearchKeyWord(List<SearchKeyWord> svlist, int type) {
		if (dbHelper == null || svlist == null) {
			return;
		}
		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			if (cv == null) {
				return;
			}
			for (SearchKeyWord skw : svlist) {
				cv.put("keyword_kw", skw.getKw());
				cv.put("type", type);
				db.insert("zytx_searchkeyword", null, cv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
	}

	/**
	 * Returns null when the helper is missing. Otherwise returns a list, possibly empty, in the
	 * order the query yields the rows.
	 */
	public synchronized static List<SearchKeyWord> getSearchKeyWord(int type) {
		List<SearchKeyWord> clist = new ArrayList<SearchKeyWord>();
		if (clist == null) {
			return null;
		}
		String selection = "type = ? ";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		if (dbHelper == null) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_searchkeyword", null, selection, selectionArgs, null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					SearchKeyWord app = toSearchKeyWord(cursor);
					if (app != null)
						clist.add(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return clist;
	}

	/**
	 * Returns the time column of the first row of this type. Returns 0 when no row exists or the
	 * read throws.
	 */
	public synchronized static long getSearchKeyWordTimeByType(int type) {
		long time = 0;
		String selection = "type = ? ";
		String[] selectionArgs = {
				String.valueOf(type)
		};
		String[] column = {
				"time"
		};
		if (dbHelper == null) {
			return time;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_searchkeyword", column, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return time;
	}

}
