package com.melsanix.main.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.melsanix.main.R;
import com.melsanix.main.UserActionRecord;
import com.melsanix.main.downloadmgr.DownloadTask;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.EvaluationDetail;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.Pic;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.SearchKeyWord;
import com.melsanix.main.pojo.ThreadDownloadInfo;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.pojo.Wap;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketDB {
	/**
	 * Shared by every static method and replaced by each constructor call, so the Context passed
	 * last backs all later calls. It is null until the first MarketDB is built, which is why most
	 * methods start by checking it.
	 */
	private static DBHelper dbHelper;
	public static long mainFavor_updateTime = 0;
	public static int sameCount = 0;

	/**
	 * Installs a new helper, then counts the zytx_appupdate rows into Constants.updateCount. The
	 * order matters, because getAppUpdateInfoListCount returns 0 while the helper is null. That
	 * first count also opens the database, so SQLiteOpenHelper runs DBHelper.onCreate or onUpgrade
	 * here when the file is new or its stored version is older.
	 */
	public MarketDB(Context context) {
		dbHelper = new DBHelper(context);
		Constants.updateCount = getAppUpdateInfoListCount();
	}

	/**
	 * app_status = 1;下载中
	 * app_status = 2;已下载
	 * app_status = 5;下载暂停
	 * app_status = 7;已取消
	 */

	// -------------------------------下载 更新 管理 接口
	/**
	 * 获取下载中的列表
	 */
	public synchronized static List<App> getDownloadingAppList() {
		// Delegates to getAppListByStatus with status 1; the result is empty when nothing matches
		// and null only when the helper is missing.
		return getAppListByStatus(1);
	}

	/**
	 * 获取下载成功的列表
	 */
	public synchronized static List<App> getDownloadedAppList() {
		return getAppListByStatus(2);
	}
	/**
	 * 获取下载暂停的列表
	 */
	public synchronized static List<App> getDownloadPauseAppList() {
		return getAppListByStatus(5);
	}

	/**
	 * Overwrites only app_jumpurl in the zytx_app row whose app_aid matches. update never adds a
	 * row, so with no stored row for the aid nothing is saved. insertApp leaves app_jumpurl null,
	 * which makes this the writer that fills it for download rows.
	 */
	public synchronized static void saveAppJumpURL(App app) {
		if(dbHelper==null){
			return;
		}
		// The database is taken from the helper, used once and closed in finally below, so no
		// connection is carried into the next call.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return;
		}
		String where = "app_aid=?";
		// Selection arguments are strings; because app_aid is an integer column, SQLite applies
		// its affinity to the bound text, so the string form of 42 still matches a stored 42.
		String[] whereValue = { String.valueOf(app.getAid()) };
		ContentValues cv = new ContentValues();
		if (null == cv) {
			return;
		}
		cv.put("app_jumpurl", app.getJumpurl());
		try {
			db.update("zytx_app", cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	/**
	 * Same keyed update as saveAppJumpURL, but for app_total_size. It is the only method here that
	 * writes that column in zytx_app, and getAppTotalSize reads it back there when an App carries
	 * no size of its own.
	 */
	public synchronized static void saveAppLength(App app) {
		if(dbHelper==null){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return;
		}
		String where = "app_aid=?";
		String[] whereValue = { String.valueOf(app.getAid()) };
		ContentValues cv = new ContentValues();
		if (null == cv) {
			return;
		}
		cv.put("app_total_size", app.getTotalSize());
		try {
			db.update("zytx_app", cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	/**
	 * @param app
	 * @return jumpurl
	 */
	public synchronized static String getAppJumpURL(App app) {
		// Prefers the URL already on the App and queries zytx_app only when it is null or empty. A
		// non-empty stored value is copied onto the App, so the next call with the same object
		// returns without a query. With no stored row an empty URL comes back unchanged, while a
		// stored null turns the result into null.
		if (null == app) {
			return null;
		}
		String jumpurl = app.getJumpurl();
		// An empty string counts as missing, so a blank URL on the App still triggers the lookup.
		if (jumpurl == null || "".equals(jumpurl)) {
			if(dbHelper==null){
				return null;
			}
			String[] columns = { "app_jumpurl" };
				String selection = "app_aid=?";
				String[] selectionArgs = { String.valueOf(app.getAid()) };

				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					db = dbHelper.getReadableDatabase();

					cursor = db.query("zytx_app", columns, selection, selectionArgs, null, null, null);
					// app_aid is the primary key of zytx_app, so at most one row comes back and
					// the loop sets jumpurl once at most.
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							jumpurl = cursor.getString(cursor.getColumnIndex("app_jumpurl"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					if (null != db) {
						db.close();
					}
				}
				if(jumpurl != null && !"".equals(jumpurl)){
					app.setJumpurl(jumpurl);
				}
		}
		return jumpurl;
	}

	/**
	 * Reads every zytx_app row with the given app_status and maps each with toApp. An error during
	 * the query or mapping is printed and the rows mapped so far are returned; null comes back
	 * only when the helper is missing.
	 */
	private synchronized static List<App> getAppListByStatus(int app_status) {
		List<App> appList = null;
		appList = new ArrayList<App>();
		if (null == appList) {
			return null;
		}
		String selection = "app_status=?";
		String[] selectionArgs = { String.valueOf(app_status) };
		if(dbHelper==null){
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			// A null column list selects all columns, which toApp needs because it looks up each
			// app_ column by name.
			cursor = db.query("zytx_app", null, selection, selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					App app = toApp(cursor);
					if (app != null)
						appList.add(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}

		return appList;
	}

	/**
	 * Creates the zytx_app row for a new download from the App's descriptive fields, classify type
	 * and status; jump URL, sizes and display fields such as app_week stay null until other
	 * writers fill them. app_aid is the primary key, so a second insert for the same aid is
	 * rejected by insert, which returns -1 rather than throwing, and the first row stays.
	 * downloadApp avoids that by asking isInDB first.
	 */
	private synchronized static void insertApp(App app) {
		if(dbHelper==null){
			return;
		}
		if (null == app) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return;
		}

		ContentValues cv = new ContentValues();
		if (null == cv) {
			return;
		}
		cv.put("app_rtype", app.getRtype());
		cv.put("app_aid", app.getAid());
		cv.put("app_rn", app.getRn());
		cv.put("app_rurl", app.getRurl());
		cv.put("app_icon", app.getIcon());
		cv.put("app_rsize", app.getRsize());
		cv.put("app_rcn", app.getRcn());
		cv.put("app_provider", app.getProvider());
		cv.put("app_dcount", app.getDcount());
		cv.put("app_vcode", app.getVcode());
		cv.put("app_vname", app.getVname());
		cv.put("app_ename", app.getEname());
		cv.put("app_epic", app.getEpic());
		cv.put("app_apkp", app.getApkp());

		cv.put("app_classifyType", app.getClassifyType());
		cv.put("app_status", app.getStatus());

		try {
			db.insert("zytx_app", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	/**
	 * Counts zytx_app rows for the App's aid. It is not synchronized itself, but its one caller,
	 * downloadApp, already holds the class lock. A failed query leaves the count at 0 and so
	 * reports false, which sends downloadApp down the insert path.
	 */
	private static boolean isInDB(App app) {
		boolean isInDB = false;
		String selection = "app_aid=?";
		String[] selectionArgs = { String.valueOf(app.getAid()) };

		int cncount = 0;
		if(dbHelper==null){
			return isInDB;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("zytx_app", null, selection, selectionArgs, null, null, null);
			cncount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		if (cncount > 0) {
			isInDB = true;
		}
		return isInDB;
	}

	/**
	 * Changes app_status of the aid's zytx_app row and nothing else: the App object keeps its old
	 * status, and an aid with no stored row stays absent, because update never inserts.
	 */
	public synchronized static void updateAppStatus(App app, int newStatus) {
		if(dbHelper==null){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return;
		}
		String where = "app_aid=?";
		String[] whereValue = { String.valueOf(app.getAid()) };

		ContentValues cv = new ContentValues();
		if (null == cv) {
			return;
		}
		cv.put("app_status", newStatus);
		try {
			db.update("zytx_app", cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}

	/**
	 * 查询应用包名
	 * 
	 * @param app
	 * @return packageName
	 */
	public synchronized static String getPackageName(App app) {
		// Reads app_apkp for the App's aid from zytx_app instead of using the App's own getApkp
		// value. Returns null when the App, helper, row or column value is missing, or when the
		// query throws.
		String packageName = null;
		if (null == app) {
			return null;
		}
		String[] columns = { "app_apkp" };
		String selection = "app_aid=?";
		String[] selectionArgs = { String.valueOf(app.getAid()) };
		if(dbHelper==null){
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("zytx_app", columns, selection, selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					packageName = cursor.getString(cursor.getColumnIndex("app_apkp"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}

		return packageName;
	}

	// 文件大小缓存
	private static Map<Integer, Integer> sizeMap = new HashMap<Integer, Integer>();

	/**
	 * Finds a size in three steps: the App's own total size when positive, then a non-zero cached
	 * entry for its aid, then app_total_size from zytx_app, which is cached and set on the App. An
	 * App with status 0 stops at 0 before the cache or database is consulted. For example, an App
	 * with size 0, status 5 and no cached entry triggers the query; a stored 4096 is cached, set
	 * on the App and returned, and later calls answer from the App's own field.
	 */
	public synchronized static int getAppTotalSize(App app) {
		int totalSize = 0;
		if (null == app) {
			return 0;
		}
		// The App holds the size as a long; it is narrowed to int here for the positive check and
		// the return value.
		totalSize = (int) app.getTotalSize();
		
		
		if (totalSize > 0) {
			return totalSize;
		}
		if(app.getStatus() == 0){
			return 0;
		}
		if(sizeMap==null){
			return 0;
		}
		// sizeMap keeps sizes already read from zytx_app per aid, so repeated calls for an App
		// without a size skip the query. Entries are added and overwritten but never removed, and
		// the != 0 test treats a cached 0 as a miss.
		Integer total = sizeMap.get(app.getAid());
		if (total != null && total != 0) {
			totalSize = total;
		} else {
			String[] columns = { "app_total_size" };
			String selection = "app_aid=?";
			String[] selectionArgs = { String.valueOf(app.getAid()) };
			if(dbHelper==null){
				return 0;
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dbHelper.getReadableDatabase();

				cursor = db.query("zytx_app", columns, selection, selectionArgs, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						totalSize = cursor.getInt(cursor.getColumnIndex("app_total_size"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				if (null != db) {
					db.close();
				}
			}
			// Cached even when it is 0, which happens when no row or value was found; the check
			// above then sends the next call back to the database.
			sizeMap.put(app.getAid(), totalSize);
		}
		app.setTotalSize(totalSize);
		return totalSize;
	}

	/**
	 * Marks an app as downloading: an existing zytx_app row only gets status 1 and keeps its
	 * stored jump URL and size, while a new App is inserted with the status it already carries.
	 * The nested synchronized calls re-enter the class lock this method already holds, and each
	 * opens and closes the database itself.
	 */
	public synchronized static void downloadApp(App app) {
		if (isInDB(app)) {
			updateAppStatus(app, 1);
		} else {
			insertApp(app);
		}
	}

	public synchronized static void downloadSuccess(App app) {
		action(app, 2);
	}

	public synchronized static void pauseDownload(App app) {
		action(app, 5);
	}

	public synchronized static void cancelDownload(App app) {
		action(app, 7);
	}

	/**
	 * Shared body of downloadSuccess with 2, pauseDownload with 5 and cancelDownload with 7; all
	 * three only change app_status, so they do nothing for an aid that downloadApp never stored.
	 */
	private static void action(App app, int status) {
		updateAppStatus(app, status);
	}

	/**
	 * Maps the cursor's current row to an App by column name, so the table being read must declare
	 * every column used here; zytx_app, zytx_applist and zytx_favorites do. A missing column makes
	 * getColumnIndex return -1 and the getter throw, which the calling query's catch prints,
	 * ending that read with the rows mapped so far.
	 */
	private static App toApp(Cursor c) {
		App app = new App();
		if (null == app) {
			return null;
		}
		app.setRtype(c.getInt(c.getColumnIndex("app_rtype")));
		app.setAid(c.getInt(c.getColumnIndex("app_aid")));
		app.setRn(c.getString(c.getColumnIndex("app_rn")));
		app.setApkp(c.getString(c.getColumnIndex("app_apkp")));
		app.setRurl(c.getString(c.getColumnIndex("app_rurl")));
		// 跳转
		app.setJumpurl(c.getString(c.getColumnIndex("app_jumpurl")));
		app.setIcon(c.getString(c.getColumnIndex("app_icon")));
		app.setRsize(c.getString(c.getColumnIndex("app_rsize")));
		app.setRcn(c.getString(c.getColumnIndex("app_rcn")));
		app.setProvider(c.getString(c.getColumnIndex("app_provider")));
		app.setDcount(c.getInt(c.getColumnIndex("app_dcount")));
		app.setVcode(c.getInt(c.getColumnIndex("app_vcode")));
		app.setVname(c.getString(c.getColumnIndex("app_vname")));
		app.setEname(c.getString(c.getColumnIndex("app_ename")));
		app.setEpic(c.getString(c.getColumnIndex("app_epic")));
		app.setStatus(c.getInt(c.getColumnIndex("app_status")));
		app.setWeek(c.getString(c.getColumnIndex("app_week")));
		app.setDym(c.getString(c.getColumnIndex("app_dym")));
		app.setDd(c.getString(c.getColumnIndex("app_dd")));
		app.setYy(c.getString(c.getColumnIndex("app_yy")));
		app.setPicurl(c.getString(c.getColumnIndex("app_picurl")));
		app.setTags(c.getString(c.getColumnIndex("app_tags")));
		app.setRicd(c.getInt(c.getColumnIndex("app_rcid")));
		app.setCsid(c.getInt(c.getColumnIndex("app_csid")));
		app.setCn(c.getString(c.getColumnIndex("app_cn")));
		app.setEvt(c.getString(c.getColumnIndex("app_evt")));
		app.setBc(c.getInt(c.getColumnIndex("app_bc")));
		app.setTn(c.getString(c.getColumnIndex("app_tn")));
		app.setTid(c.getInt(c.getColumnIndex("app_tid")));
		app.setFtimes(c.getInt(c.getColumnIndex("app_ftimes")));
		app.setClassifyType(c.getInt(c.getColumnIndex("app_classifyType")));
		app.setStatus(c.getInt(c.getColumnIndex("app_status")));

		// 文件大小
		app.setTotalSize(c.getLong(c.getColumnIndex("app_total_size")));
		app.setDownloadSize(c.getLong(c.getColumnIndex("app_download_size")));

		return app;
	}

	/**
	 * Maps a zytx_activitieseventdetail row. The linked AppDetail is not part of that table;
	 * ActivitiesEventDetailGetItem attaches it afterwards, using the aid set here.
	 */
	private static ActivitiesEventDetail toActivitiesEventDetail(Cursor c) {
		ActivitiesEventDetail actdetail = new ActivitiesEventDetail();
		if (null == actdetail) {
			return null;
		}
		actdetail.setActid(c.getInt(c.getColumnIndex("activitieseventdetail_actid")));
		actdetail.setUrl(c.getString(c.getColumnIndex("activitieseventdetail_url")));
		actdetail.setRtype(c.getInt(c.getColumnIndex("activitieseventdetail_rtype")));
		actdetail.setAid(c.getInt(c.getColumnIndex("activitieseventdetail_aid")));
		actdetail.setRn(c.getString(c.getColumnIndex("activitieseventdetail_rn")));
		actdetail.setRurl(c.getString(c.getColumnIndex("activitieseventdetail_rurl")));
		return actdetail;
	}

	/**
	 * insert application list
	 * 
	 * @param appList
	 * @param type
	 * @return true 成功,false 失败
	 */
	public synchronized static boolean insertAppListByType(List<App> appList, int type) {
		// Appends one zytx_applist row per App under the given type in a single transaction, all
		// with the same time. Rows already stored for the type stay, so replacing a cached list
		// needs deleteAppListByType first. An empty list still commits and returns true.
		boolean isSuccess = false;
		if(dbHelper==null){
			return isSuccess;
		}
		if (null == appList) {
			return isSuccess;
		}
		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return isSuccess;
		}
		// Wrapping the loop in one transaction makes all rows commit together at endTransaction
		// instead of one commit per insert.
		db.beginTransaction();
		// One ContentValues is reused for all Apps; each pass puts the same keys, so each row is
		// built entirely from the current App's values.
		ContentValues cv = new ContentValues();
		if (null == cv) {
			return isSuccess;
		}

		long rows = -1;
		for (App app : appList) {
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
			// A single time for the whole batch: getTimeByType reads it back from the first
			// matching row as the age of the cached list.
			cv.put("time", time);
			cv.put("type", type);

			cv.put("app_week", app.getWeek());
			cv.put("app_dym", app.getDym());
			cv.put("app_dd", app.getDd());
			cv.put("app_yy", app.getYy());
			cv.put("app_picurl", app.getPicurl());
			cv.put("app_tags", app.getTags());
			cv.put("app_rcid", app.getRicd());
			cv.put("app_csid", app.getCsid());
			cv.put("app_cn", app.getCn());
			cv.put("app_evt", app.getEvt());
			cv.put("app_bc", app.getBc());
			cv.put("app_tn", app.getTn());
			cv.put("app_tid", app.getTid());
			cv.put("app_ftimes", app.getFtimes());

			cv.put("app_classifyType", app.getClassifyType());
			cv.put("app_status", app.getStatus());

			// 文件大小
			cv.put("app_total_size", app.getTotalSize());
			cv.put("app_apkp", app.getApkp());
			cv.put("app_download_size", app.getDownloadSize());

			try {
				rows = db.insert("zytx_applist", null, cv);
				if (rows > 0) {
					HoLog.i("DB", "insertAppListByType success,rows=" + rows);
				} else {
					HoLog.i("DB", "insertAppListByType failed,rows=" + rows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Kept in its own try so a failure here still reaches endTransaction and close; without
		// the success mark, endTransaction rolls the batch back.
		try {
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
		db.close();
		// true reports that the batch ran, not that every row was stored; rows that insert
		// rejected only show in the log above.
		isSuccess = true;
		return isSuccess;
	}

	/**
	 * get application list
	 * 
	 * @param type
	 * @param id
	 * @return List<App>
	 */
	public synchronized static List<App> getAppListByType(int type, int id) {
		// Reads the zytx_applist rows saved for a type and id and maps each with toApp; empty when
		// none match, null only when the helper is missing. For type 12 and id 7 the query becomes
		// app_rcid = 7 and type = 12, matching the rows the three-argument insertAppListByType
		// stored with those values.
		List<App> appList = null;
		appList = new ArrayList<App>();
		if (null == appList) {
			return null;
		}
		String selection = null;
		// 11 filters on app_tid and 12 on app_rcid, each within its own type. Only these two types build a selection.
		switch (type) {
		case 11: // 按 app_tid 查询
			selection = "app_tid = ? and type = ?";
			break;

		case 12: // 按 app_rcid 查询
			selection = "app_rcid = ? and type = ?";
			break;

		default:
			break;
		}
		// type is bound a second time to fill the type = ? half of the selection.
		String[] selectionArgs = { String.valueOf(id), String.valueOf(type) };
		if(dbHelper==null){
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("zytx_applist", null, selection, selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					App app = toApp(cursor);
					if (app != null)
						appList.add(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}

		return appList;
	}

	/**
	 * get application list
	 * 
	 * @param type
	 * @return List<App>
	 */
	public synchronized static List<App> getAppListByType(int type) {

		// Returns every zytx_applist row of the type, whatever its app_tid or app_rcid, in no set
		// order since no ORDER BY is given.
		List<App> appList = null;
		appList = new ArrayList<App>();
		if (null == appList) {
			return null;
		}
		String selection = "type = ? ";

		String[] selectionArgs = { String.valueOf(type) };
		if(dbHelper==null){
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.query("zytx_applist", null, selection, selectionArgs, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					App app = toApp(cursor);
					if (app != null)
						appList.add(app);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}

		return appList;
	}


	/*
	 * Static helpers that store, read, delete and timestamp cached app, category, topic, activity
	 * and search keyword rows in the local SQLite database.
	 */


	public synchronized static boolean insertAppListByType(
			List<App> applist, int type, int id) {
		// Batch append like the two-argument form, but tied to an id: type 11 stores it in app_tid
		// and type 12 in app_rcid, so getAppListByType, getTimeByType and deleteAppByType with the
		// same type and id find the batch again. The App's own tid and rcid are not written here,
		// so for any other type both columns stay null.
		boolean result = false;
		if (dbHelper == null || applist == null) {
			return result;
		}
		long time = System.currentTimeMillis();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return result;
		}

		db.beginTransaction();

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
			// With type 11 and id 42, every row of the batch gets app_tid 42 and app_rcid stays
			// null; type is fixed for the call, so the reused ContentValues holds the same id for
			// all rows.
			if (type == 11) {
				cv.put("app_tid", id);
			}
			if (type == 12) {
				cv.put("app_rcid", id);
			}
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

		db.endTransaction();
		db.close();
		result = true;
		return result;
	}

	/**
	 * Returns the time of the first matching row. Returns 0 when no row matches, the helper is
	 * missing or the query throws. Only types 11 and 12 set a selection, matching tid against
	 * app_tid or app_rcid respectively, among the rows of that type.
	 */
	public synchronized static long getTimeByType(int type, int tid) {
		long time = 0;
		String selection = null;
		switch (type) {
			case 11:
				selection = "app_tid = ? and type = ?";
				break;
			case 12:
				selection = "app_rcid = ? and type = ?";
				break;
		}
		String[] selectionArgs = {
			String.valueOf(tid), String.valueOf(type)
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
			// Rows of one batch share a time, so the first row stands for the whole batch.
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
	 * Returns the stored batch time for a type, or 0 when nothing is cached or the query fails.
	 * Type 1 is read from zytx_recommendedweekly instead of zytx_applist;
	 * RecommendedItemListInsert stamps those index rows, while the apps it saves go into
	 * zytx_applist under type 1 with a time of their own.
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
		// Both tables have type and time columns, so only the table name has to change.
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
	 * 12, among the rows of that type. Returns true only if at least one row was deleted. Exceptions are printed and the method
	 * returns false.
	 */
	public synchronized static boolean deleteAppByType(int type, int tid) {
		boolean ret = false;
		String whereClause = null;
		switch (type) {
			case 11:
				whereClause = "app_tid=? and type=?";
				break;
			case 12:
				whereClause = "app_rcid=? and type=?";
				break;
		}
		int rows = 0;
		String[] whereArgs = {
			String.valueOf(tid), String.valueOf(type)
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
	 * Deletes the zytx_appdetail row for the detail's aid only if it was stored under this type.
	 * app_aid is that table's primary key, so at most one row goes, and true means it did.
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
	 * Clears every zytx_applist row of the type, whatever id it was tied to; failures are only
	 * printed and the caller gets no result.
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
	 * Maps a zytx_Topic row; type and time stay in the table and are not copied.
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
	 * Appends one zytx_category row per Category under the type, all with the same time, in one
	 * transaction. Existing rows of the type stay unless deleteCategoryByType runs first, and
	 * getCategoryTimeByType reads the shared time back.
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
			// All inserts share this transaction and become visible together once it is marked
			// successful and ended.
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
	 * Returns the zytx_category rows stored under the type, mapped by toCategory; an empty list
	 * when none, null only when the helper is missing.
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
	 * Maps name, icon, rcid and the hot flag from a zytx_category row; type and time are not
	 * copied.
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
	 * Maps a zytx_activitiesevent row; callers position the cursor first, with moveToFirst or
	 * moveToNext.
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
	 * Time of the first zytx_category row for the type, which insertToCategory sets equal for a
	 * whole batch; 0 means none stored or the query failed.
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
	 * Removes all zytx_category rows of the type; errors are printed only.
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
	 * Appends one zytx_Topic row per Topic under the type with one shared time, reusing a
	 * ContentValues whose keys every topic overwrites.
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
	 * Returns the zytx_Topic rows of the type mapped by toTopic; empty when none, null only when
	 * the helper is missing.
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
	 * Batch time of the type's topic rows, taken from the first one; 0 when none or on error.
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
	 * Queries the time column of the zytx_appdetail row for aid and type and returns the first
	 * value; 0 when no row matches, the helper is missing or the query throws.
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
	 * Removes all zytx_Topic rows of the type; errors are printed only.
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
	 * Copies only keyword_kw; type and time are not copied.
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
	 * Stores each keyword tagged with type. All rows in the batch share one time stamp.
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
				cv.put("time", time);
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
	 * Returns the stored keywords of the type, each mapped by toSearchKeyWord; null only when the
	 * helper is missing.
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
	 * Time of the first keyword row of the type; 0 when none or on error.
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


    
    /**
     * Removes every keyword row of the type, so a fresh insertSearchKeyWord batch does not pile
     * onto old ones.
     */
    public static synchronized void deleteSearchKeyWordByType(int searchtype)
    {
        String whereClause = "type=?";
        String[] whereArgs = { String.valueOf(searchtype) };
        if (null == dbHelper)
        {
            return;
        }
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            db.delete("zytx_searchkeyword", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    /**
     * Maps a zytx_appupdate row; the type column is not read, and text columns that
     * insertAppUpdateInfoList left out come back as null.
     */
    private static UpdateInfo toAppUpdateInfo(Cursor cursor)
    {
        UpdateInfo info = new UpdateInfo();
        if (info == null)
        {
            return null;
        }
        
        info.setApkp(cursor.getString(cursor.getColumnIndex("AppUpdate_apkp")));
        info.setNewv(cursor.getInt(cursor.getColumnIndex("AppUpdate_newv")));
        info.setOaid(cursor.getInt(cursor.getColumnIndex("AppUpdate_oaid")));
        info.setAid(cursor.getInt(cursor.getColumnIndex("AppUpdate_aid")));
        info.setRn(cursor.getString(cursor.getColumnIndex("AppUpdate_rn")));
        info.setRsize(cursor.getString(cursor.getColumnIndex("AppUpdate_rsize")));
        info.setIcon(cursor.getString(cursor.getColumnIndex("AppUpdate_icon")));
        info.setUinfo(cursor.getString(cursor.getColumnIndex("AppUpdate_uinfo")));
        info.setOldv(cursor.getInt(cursor.getColumnIndex("AppUpdate_oldv")));
        info.setNewvn(cursor.getString(cursor.getColumnIndex("AppUpdate_newvn")));
        info.setOldvn(cursor.getString(cursor.getColumnIndex("AppUpdate_oldvn")));
        info.setBkurl(cursor.getString(cursor.getColumnIndex("AppUpdate_bkurl")));
        info.setPicurl(cursor.getString(cursor.getColumnIndex("AppUpdate_picurl")));
        return info;
    }
    
    /**
     * Appends one zytx_appupdate row per UpdateInfo in a single transaction; nothing is deleted
     * first, so replacing the list takes deleteAppUpdateInfoList beforehand. Text fields are
     * stored only when non-null and non-empty, otherwise the column stays SQL NULL, while aid,
     * oaid and both version numbers are put on every pass.
     */
    public static synchronized void insertAppUpdateInfoList(List<UpdateInfo> infoList)
    {
        if (null == dbHelper || null == infoList)
        {
            return;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        
        ContentValues values = new ContentValues();
        if (null == values)
        {
            return;
        }
        
        try
        {
            db.beginTransaction();
            for (UpdateInfo info : infoList)
            {
                // Clearing at the top of each pass is what keeps skipped text fields NULL; without
                // it a field this info lacks would keep the previous info's text.
                values.clear();
                values.put("AppUpdate_aid", info.getAid());
                String temp = info.getApkp();
                // temp is reused for each optional text field so one null-and-empty check guards
                // each put.
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_apkp", temp);
                }
                
                temp = info.getIcon();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_icon", temp);
                }
                
                values.put("AppUpdate_newv", info.getNewv());
                values.put("AppUpdate_oaid", info.getOaid());
                
                temp = info.getRn();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_rn", temp);
                }
                
                temp = info.getRsize();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_rsize", temp);
                }
                
                temp = info.getUinfo();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_uinfo", temp);
                }
                
                values.put("AppUpdate_oldv", info.getOldv());
                
                temp = info.getNewvn();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_newvn", temp);
                }
                
                temp = info.getOldvn();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_oldvn", info.getOldvn());
                }
                
                temp = info.getBkurl();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_bkurl", temp);
                }
                
                temp = info.getPicurl();
                if ((null != temp) && (!temp.equals("")))
                {
                    values.put("AppUpdate_picurl", temp);
                }
                db.insert("zytx_appupdate", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    /**
     * Returns every zytx_appupdate row in no set order; null only when the helper is missing.
     */
    public static synchronized List<UpdateInfo> getAppUpdateInfoList()
    {
        List<UpdateInfo> list = new ArrayList<UpdateInfo>();
        if ((null == dbHelper) || (null == list))
        {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("zytx_appupdate", null, null, null, null, null, null);
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    UpdateInfo info = toAppUpdateInfo(cursor);
                    if (null != info)
                    {
                        list.add(info);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        return list;
    }
    
    /**
     * Counts by running a full query and reading the cursor's count; 0 without a helper or on
     * error. The constructor and deleteAppUpdateByPackageName store the result in
     * Constants.updateCount.
     */
    public static synchronized int getAppUpdateInfoListCount()
    {
        int count = 0;
        if (null == dbHelper)
        {
            return count;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("zytx_appupdate", null, null, null, null, null, null);
            count = cursor.getCount();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        return count;
    }
    
    /**
     * Empties zytx_appupdate; a null where clause matches every row.
     */
    public static synchronized void deleteAppUpdateInfoList()
    {
        if (null == dbHelper)
        {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        try
        {
            db.delete("zytx_appupdate", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    /**
     * Deletes the update rows for one package name, then recounts the table into
     * Constants.updateCount.
     */
    public static synchronized void deleteAppUpdateByPackageName(String packageName)
    {
        String whereClause = "AppUpdate_apkp=?";
        String[] whereArgs = { packageName };
        if (null == dbHelper)
        {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        try
        {
            db.delete("zytx_appupdate", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
        
        // The recount opens its own handle, which is why it runs after the finally above has
        // closed this one; it runs even when the delete failed.
        Constants.updateCount = getAppUpdateInfoListCount();
    }
    
    /**
     * Adds a zytx_useraction row with the action's aid and ts and
     * UserActionRecord.newTimeString_userAction as useraction_ymd. The value from
     * Util.getSystemTime only gates the insert: a null result skips it, but the string itself is
     * not stored.
     */
    public static synchronized void insertUserAction(UserAction userAction)
    {
        if ((null == dbHelper) || (null == userAction))
        {
            return;
        }
        String newTimeString = Util.getSystemTime();
        if (null == newTimeString)
        {
            return;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        
        ContentValues values = new ContentValues();
        if (null == values)
        {
            return;
        }
        
        values.put("useraction_aid", userAction.getAid());
        values.put("useraction_ts", userAction.getTs());
        values.put("useraction_ymd", UserActionRecord.newTimeString_userAction);
        
        try
        {
            db.insert("zytx_useraction", null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    /**
     * Keeps one row per aid and time string: when a row for this aid and
     * UserActionRecord.newTimeString_userAction exists, record_action 0 raises its useraction_ts
     * by one and any other value changes nothing; otherwise the action is inserted with its own
     * ts.
     */
    public static synchronized void recordUserAction(Context context, int record_action, UserAction userAction)
    {
        if (true == isInUserActionDB(userAction, UserActionRecord.newTimeString_userAction))
        {
            switch (record_action)
            {
                case 0:
                    updateUserActionTimes(userAction, "useraction_ts");
                    break;
            }
        }
        else
        {
            insertUserAction(userAction);
        }
    }
    
    /**
     * Raises the named counter column by one inside the UPDATE itself, so no read is needed first.
     * times is joined into the SQL as a column name, and the aid and the shared time string are
     * joined in as they are; for aid 12 and useraction_ts the statement sets
     * useraction_ts=(useraction_ts+1) where useraction_aid=12 and useraction_ymd equals that
     * string.
     */
    private static synchronized void updateUserActionTimes(UserAction userAction, String times)
    {
        if (null == dbHelper)
        {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        try
        {
            String sql = "update zytx_useraction set " + times + "=(" + times + "+1)" + " where useraction_aid="
                    + userAction.getAid() + " and useraction_ymd=" + UserActionRecord.newTimeString_userAction;
            HoLog.e("UserAction", sql);
            db.execSQL(sql);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    /**
     * True when a zytx_useraction row matches both aid and time string; a failed query leaves
     * false, which sends recordUserAction down the insert path.
     */
    private static boolean isInUserActionDB(UserAction userAction, String time)
    {
        boolean isIn = false;
        String selection = "useraction_aid=? AND useraction_ymd=?";
        HoLog.e("UserAction", selection);
        String[] selectionArgs = { String.valueOf(userAction.getAid()), time };
        
        if (null == dbHelper)
        {
            return false;
        }
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("zytx_useraction", null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0)
            {
                isIn = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        HoLog.e("UserAction", "isIn" + isIn);
        return isIn;
    }
    
    /**
     * Maps aid, ts and ymd; ymd is read as a long to match its bigint column.
     */
    private static UserAction toUserAction(Cursor cursor)
    {
        UserAction UA = new UserAction();
        if (UA == null)
        {
            return null;
        }
        UA.setAid(cursor.getInt(cursor.getColumnIndex("useraction_aid")));
        UA.setTs(cursor.getInt(cursor.getColumnIndex("useraction_ts")));
        UA.setYmd(cursor.getLong(cursor.getColumnIndex("useraction_ymd")));
        return UA;
    }
    
    /**
     * Returns the action rows whose useraction_ymd equals time. After the count check, moveToFirst
     * and the do-while read each row once; the early return inside try still runs finally, so
     * cursor and database are closed.
     */
    public static synchronized List<UserAction> getUserAction(String time)
    {
        List<UserAction> list = new ArrayList<UserAction>();
        if (null == list)
        {
            return null;
        }
        String selection = "useraction_ymd = ? ";
        String[] selectionArgs = new String[] { time };
        
        if (null == dbHelper)
        {
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("zytx_useraction", null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() <= 0)
            {
                return list;
            }
            
            cursor.moveToFirst();
            do
            {
                UserAction useraction = toUserAction(cursor);
                if (useraction != null)
                {
                    list.add(useraction);
                }
            }
            while (cursor.moveToNext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
        }
        return list;
    }
    
    /**
     * Deletes every action row stored for the given time string.
     */
    public static synchronized void deleteUserAction(String time)
    {
        String whereClause = "useraction_ymd=?";
        String[] whereArgs = { time };
        
        if (null == dbHelper)
        {
            return;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return;
        }
        
        try
        {
            db.delete("zytx_useraction", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
    }
    
    // 添加收藏项目
    public static synchronized boolean FavoritesAddItem(String account, App item, int type)
    {
        // Appends a zytx_favorites row with the App's fields, the account, the type and the
        // current time. No existing row is looked up, so adding the same aid twice for one account
        // stores two rows. Returns true only when insert gave a positive row id.
        if ((null == dbHelper) || (null == item) || null == account)
        {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return false;
        }
        
        // The transaction wraps one insert; the success mark is skipped only when insert throws,
        // and endTransaction then rolls back.
        db.beginTransaction();
        
        ContentValues values = new ContentValues();
        if (null == values)
        {
            return false;
        }
        
        values.put("app_rtype", item.getRtype());
        values.put("app_aid", item.getAid());
        values.put("app_rn", item.getRn());
        values.put("app_rurl", item.getRurl());
        values.put("app_jumpurl", item.getJumpurl());
        values.put("app_icon", item.getIcon());
        values.put("app_rsize", item.getRsize());
        values.put("app_rcn", item.getRcn());
        values.put("app_provider", item.getProvider());
        values.put("app_dcount", item.getDcount());
        values.put("app_vcode", item.getVcode());
        values.put("app_vname", item.getVname());
        values.put("app_ename", item.getEname());
        values.put("app_epic", item.getEpic());
        values.put("time", currentTime);
        values.put("type", type);
        
        values.put("app_week", item.getWeek());
        values.put("app_dym", item.getDym());
        values.put("app_dd", item.getDd());
        values.put("app_yy", item.getYy());
        values.put("app_picurl", item.getPicurl());
        
        values.put("app_tags", item.getTags());
        
        values.put("app_rcid", item.getRicd());
        values.put("app_csid", item.getCsid());
        values.put("app_cn", item.getCn());
        values.put("app_evt", item.getEvt());
        values.put("app_bc", item.getBc());
        
        values.put("app_tn", item.getTn());
        values.put("app_tid", item.getTid());
        values.put("app_ftimes", item.getFtimes());
        values.put("app_classifyType", item.getClassifyType());
        values.put("app_status", item.getStatus());
        
        values.put("app_total_size", item.getTotalSize());
        values.put("app_apkp", item.getApkp());
        values.put("app_download_size", item.getDownloadSize());
        values.put("user_account", account);
        boolean bAdded = false;
        
        try
        {
            long rows = db.insert("zytx_favorites", null, values);
            if (rows > 0)
            {
                HoLog.i("DB", "FavoritesAddItem success,rows=" + rows);
                bAdded = true;
            }
            else
            {
                HoLog.i("DB", "FavoritesAddItem failed,rows=" + rows);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.endTransaction();
        db.close();
        return bAdded;
    }
    
    // 根据应用ID删除相应的收藏项目
    public static synchronized boolean FavoritesDeleteItem(String account, App item, int type)
    {
        // Deletes favorites matching type, aid and account; duplicate rows all match, so they all
        // go. True when at least one row was removed; a null or empty account returns false before
        // any query.
        if ((null == account) || account.equals("") || null == dbHelper)
        {
            return false;
        }
        boolean flag = false;
        String whereClause = "type=? AND app_aid=? AND user_account=?";
        String[] whereArgs = { String.valueOf(type), String.valueOf(item.getAid()), account };
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return false;
        }
        try
        {
            int rows = db.delete("zytx_favorites", whereClause, whereArgs);
            if (rows > 0)
            {
                flag = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
        return flag;
    }
    
    // 根据ID查找收藏信息
    public static synchronized boolean FavoritesCheckItem(String account, App item)
    {
        // Checks only rows stored with type 9 for the aid and account, so an item that
        // FavoritesAddItem saved under another type reads as absent here. A null or empty account
        // gives false.
        if ((null == account) || account.equals("") || null == dbHelper)
        {
            return false;
        }
        boolean flag = false;
        String selection = "type=? AND app_aid=? AND user_account=?";
        String[] selectionArgs = { String.valueOf(9), String.valueOf(item.getAid()), account };
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db)
        {
            return false;
        }
        try
        {
            Cursor cur = db.query("zytx_favorites", null, selection, selectionArgs, null, null, null);
            if (cur.getCount() > 0)
            {
                flag = true;
            }
            cur.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != db)
            {
                db.close();
            }
        }
        return flag;
    }
    
    // 获取所有收藏项目
    public static synchronized List<App> FavoritesGetItemList(String account)
    {
        // Returns the account's type 9 favorites mapped by toApp; null only when the helper is
        // missing. The returns inside try still run finally, closing cursor and database.
        List<App> list = new ArrayList<App>();
        if (null == list)
        {
            return null;
        }
        
        String selection = "type=? AND user_account=?";
        String[] selectionArgs = new String[] { String.valueOf(9), account };
        if (null == dbHelper)
        {
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("zytx_favorites", null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() <= 0)
            {
                return list;
            }
            
            while (cursor.moveToNext())
            {
                App item = toApp(cursor);
                if (null != item)
                {
                    list.add(item);
                }
            }
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
            if (null != db)
            {
                db.close();
            }
            
        }
        return list;
    }
    
    /**
     * Appends one zytx_activitiesevent row per event under the type with one shared time. A row
     * that insert rejects by returning -1 is only logged and the loop goes on; a thrown error is
     * handled by the finally block below. Returns true once the loop completes.
     */
    public static synchronized boolean ActivitiesEventAddItemList(List<ActivitiesEvent> actlist, int type)
    {
        if ((null == dbHelper) || null == actlist)
        {
            return false;
        }
        boolean bError = false;
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            return false;
        }
        
        db.beginTransaction();
        
        ContentValues values = new ContentValues();
        if (null == values)
        {
            db.close();
            return false;
        }
        
        for (ActivitiesEvent item : actlist)
        {
            values.put("activitiesevent_actid", item.getActid());
            values.put("activitiesevent_pic", item.getPic());
            values.put("activitiesevent_title", item.getTitle());
            values.put("activitiesevent_sdate", item.getSdate());
            values.put("activitiesevent_edate", item.getEdate());
            values.put("activitiesevent_flag", item.getFlag());
            values.put("activitiesevent_flagd", item.getFlagd());
            values.put("activitiesevent_partinum", item.getPartinum());
            values.put("time", currentTime);
            values.put("type", type);
            
            try
            {
                long rows = db.insert("zytx_activitiesevent", null, values);
                if (rows > 0)
                {
                    HoLog.i("DB", "ActivitiesEventAddItemList success,rows=" + rows);
                }
                else
                {
                    HoLog.i("DB", "ActivitiesEventAddItemList failed,rows=" + rows);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                bError = true;
            }
            finally
            {
                // a failed insert aborts the whole batch without committing
                if (bError)
                {
                    db.endTransaction();
                    db.close();
                    return false;
                }
            }
        }
        
        try
        {
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.endTransaction();
        db.close();
        
        return true;
    }
    


    /**
     * 根据提供的广告活动type值删除相应的广告活动列表
     */
    public static synchronized boolean ActivitiesEventDeleteItemList(int type) {
        boolean bRet = false;
        // 删除条件
        String whereClause = "type=?";
        String[] whereArgs = {String.valueOf(type)};

        if (dbHelper == null) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        try {
            db.delete("zytx_activitiesevent", whereClause, whereArgs);
            // True means the delete ran, even when no row of the type existed.
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return bRet;
    }

    /**
     * 根据广告活动type和活动ID，从DB中获取ActivitiesEvent对象
     */
    public static synchronized ActivitiesEvent ActivitiesEventGetItemById(
            int type, int actid) {
        ActivitiesEvent aeve = null;
        String whereClause = "type=? AND activitiesevent_actid=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(actid)};
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitiesevent", null, whereClause, whereArgs,
                    null, null, null);
            // Only the first match is mapped; further rows with the same type and actid are
            // ignored.
            if (c.getCount() > 0) {
                c.moveToFirst();
                aeve = toActivity(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return aeve;
    }

    /**
     * 根据广告活动type获取广告活动列表
     */
    public static synchronized List<ActivitiesEvent> ActivitiesEventGetItemList(
            int type) {
        // Returns the events stored under the type in no set order; empty when none, null only
        // when the helper is missing.
        List<ActivitiesEvent> lst = new ArrayList<ActivitiesEvent>();
        if (lst == null) {
            return null;
        }

        String whereClause = "type=?";
        String[] whereArgs = {String.valueOf(type)};
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitiesevent", null, whereClause, whereArgs,
                    null, null, null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    ActivitiesEvent aeve = toActivity(c);
                    if (aeve != null) {
                        lst.add(aeve);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return lst;
    }

    /**
     * 根据活动类型和活动ID，从DB中获取指定的广告ActivitiesEvent对象信息
     */
    public static synchronized ActivitiesEvent ActivitiesEventGetItem(int type,
                                                                      int actid) {
        String whereClause = "type=? AND activitiesevent_actid=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(actid)};

        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitiesevent", null, whereClause, whereArgs,
                    null, null, null);
            if (c.getCount() > 0 && c.moveToFirst()) {
                // Returning here still runs finally, which closes the cursor; toActivity has
                // already copied the values, so the returned object stays valid.
                return toActivity(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return null;
    }

    /**
     * 根据广告活动的typw值，获取其内部缓存时间
     */
    public static synchronized long ActivitiesEventGetTimebyType(int type) {
        // Time of the first event row of the type, stamped by ActivitiesEventAddItemList; 0 when
        // none or on error.
        long CacheTime = 0;
        String whereClause = "type = ? ";
        String[] whereArgs = {String.valueOf(type)};
        String[] column = {"time"};
        if (dbHelper == null) {
            return 0;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitiesevent", column, whereClause,
                    whereArgs, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();// 将指针移到结果集的第一行
                CacheTime = c.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return CacheTime;
    }

    /**
     * 设置指定的广告活动其ActivitiesEvent对象信息到DB
     */
    public static synchronized boolean ActivitiesEventDetailAddItem(
            ActivitiesEventDetail actdetail) {
        boolean bRet = false;
        if (dbHelper == null || actdetail == null) {
            return bRet;
        }

        // This single time stamp is the value ActivitiesEventDetailGetTimebyId reads back for the
        // actid.
        long currentMillis = System.currentTimeMillis();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return bRet;
        }

        db.beginTransaction(); // 事务开始
        ContentValues values = new ContentValues();
        if (values == null) {
            if (db != null) {
                db.endTransaction();
                db.close();
            }

            return bRet;
        }

        values.put("activitieseventdetail_actid", actdetail.getActid());
        values.put("activitieseventdetail_url", actdetail.getUrl());
        values.put("activitieseventdetail_rtype", actdetail.getRtype());
        values.put("activitieseventdetail_aid", actdetail.getAid());
        values.put("activitieseventdetail_rn", actdetail.getRn());
        values.put("activitieseventdetail_rurl", actdetail.getRurl());
        values.put("time", currentMillis);
        // Detail rows are stored under type 14 and their AppDetail under the same type below;
        // ActivitiesEventDetailDeleteItem removes the AppDetail by that type.
        values.put("type", 14);

        try {
            long rows = db.insert("zytx_activitieseventdetail", null, values);
            if (rows > 0) {
                HoLog.i("DB", "ActivitiesEventDetailAddItem success,rows="
                        + rows);
            } else {
                HoLog.i("DB", "ActivitiesEventDetailAddItem failed,rows="
                        + rows);
            }
            db.setTransactionSuccessful();// 设置事务的标志为True
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.endTransaction();// 事务结束
        db.close();

        // The AppDetail is written after the detail transaction has ended, through its own handle;
        // insertAppDetail ignores null, and an aid already in zytx_appdetail keeps its old row
        // because app_aid is that table's key. True is returned whatever either insert did.
        insertAppDetail(actdetail.getAppdetail(), 14);

        bRet = true;
        return bRet;
    }


    /**
     * 删除指定的广告活动ActivitiesEvent对象信息
     */
    public static synchronized boolean ActivitiesEventDetailDeleteItem(int actid) {
        boolean bRet = false;
        String whereClause = "activitieseventdetail_actid=?";
        String[] whereArgs = {String.valueOf(actid)};
        if (dbHelper == null) {
            return bRet;
        }

        // Loads the detail first to learn its AppDetail; ActivitiesEventDetailGetItem returns null
        // when either part is missing, and then nothing is deleted, not even the detail row.
        ActivitiesEventDetail aedetail = ActivitiesEventDetailGetItem(actid);
        if (aedetail == null) {
            return bRet;
        }

        AppDetail appdetail = aedetail.getAppdetail();
        if (appdetail != null) {
            // Only an AppDetail stored with type 14 is removed; a row of another type for the same
            // aid stays.
            deleteAppDetailByType(appdetail, 14);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return bRet;
        }

        try {
            db.delete("zytx_activitieseventdetail", whereClause, whereArgs);
            bRet = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return bRet;
    }

    /**
     * 根据提供的广告活动ID，返回对应的活动信息ActivitiesEventDetail对象
     */
    public static synchronized ActivitiesEventDetail ActivitiesEventDetailGetItem(
            int actid) {
        ActivitiesEventDetail aedetail = null;
        String whereClause = "activitieseventdetail_actid=?";
        String[] whereArgs = {String.valueOf(actid)};

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitieseventdetail", null, whereClause,
                    whereArgs, null, null, null);
            // The first detail row for the actid is used.
            if (c.getCount() > 0 && c.moveToFirst()) {
                aedetail = toActivitiesEventDetail(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        if (aedetail == null) {
            return null;
        }

        // The AppDetail is found by aid alone, whatever its type. A detail without one is returned
        // as null, so callers get both parts or nothing.
        AppDetail appdetail = getAppDetailByAppAid(aedetail.getAid());
        if (appdetail == null) {
            return null;
        }

        aedetail.setAppdetail(appdetail);

        return aedetail;
    }

    /**
     * 根据提供的活动ID，依次获取对应的缓存时间
     */
    public static synchronized long ActivitiesEventDetailGetTimebyId(int actid) {
        // Time stamp that ActivitiesEventDetailAddItem wrote for the actid, from the first
        // matching row; 0 when none or on error.
        long CacheTime = 0;
        String whereClause = "activitieseventdetail_actid = ? ";
        String[] whereArgs = {String.valueOf(actid)};
        String[] column = {"time"};
        if (dbHelper == null) {
            return 0;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_activitieseventdetail", column, whereClause,
                    whereArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();// 将指针移到结果集的第一行
                CacheTime = c.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return CacheTime;
    }


    /**
     * 存放AppDetail对象到DB中
     */
    public synchronized static void insertAppDetail(AppDetail appDetail, int type) {
        HoLog.e("marshal==>", "marshal==>insertAppDetail===" + appDetail);
        if (dbHelper == null || appDetail == null) {
            HoLog.e("marshal==>", "marshal==>insertAppDetail===[2]");
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        if (values == null) {
            HoLog.e("marshal==>", "marshal==>insertAppDetail===[3]");
            return;
        }
        HoLog.e("marshal==>", "marshal==>insertAppDetail===[4]");
        // type records which writer stored the row; ActivitiesEventDetailAddItem passes 14 and
        // deleteAppDetailByType matches on it.
        values.put("type", type);
        values.put("app_aid", appDetail.getAid());

        String tmpString;

        // 应用包名
        tmpString = appDetail.getApkp();
        values.put("app_apkp", tmpString);

        // 应用版本名
        tmpString = appDetail.getVname();
        values.put("app_vname", tmpString);

        // 应用版本号
        values.put("app_vcode", appDetail.getVcode());

        values.put("app_bc", appDetail.getBc());

        // 应用 分类 名
        tmpString = appDetail.getCn();
        values.put("app_cn", tmpString);

        values.put("app_csid", appDetail.getCsid());

        values.put("app_dcount", appDetail.getDcount());

        tmpString = appDetail.getDd();
        values.put("app_dd", tmpString);

        values.put("app_download_size", appDetail.getDownloadSize());

        tmpString = appDetail.getDym();
        values.put("app_dym", tmpString);

        tmpString = appDetail.getEname();
        values.put("app_ename", tmpString);

        tmpString = appDetail.getEpic();
        values.put("app_epic", tmpString);

        tmpString = appDetail.getEvt();
        values.put("app_evt", tmpString);

        values.put("app_ftimes", appDetail.getFtimes());

        tmpString = appDetail.getIcon();
        values.put("app_icon", tmpString);

        values.put("app_installTime", appDetail.getInstallTime());

        tmpString = appDetail.getPicurl();
        values.put("app_picurl", tmpString);

        tmpString = appDetail.getProvider();
        values.put("app_provider", tmpString);

        tmpString = appDetail.getRcn();
        values.put("app_rcn", tmpString);

        values.put("app_rcid", appDetail.getRicd());

        tmpString = appDetail.getRn();
        values.put("app_rn", tmpString);

        tmpString = appDetail.getRsize();
        values.put("app_rsize", tmpString);

        values.put("app_rtype", appDetail.getRtype());

        tmpString = appDetail.getRurl();
        values.put("app_rurl", tmpString);

        tmpString = appDetail.getJumpurl();
        values.put("app_jumpurl", tmpString);

        values.put("app_classifyType", appDetail.getClassifyType());

        values.put("app_status", appDetail.getStatus());

        tmpString = appDetail.getTags();
        values.put("app_tags", tmpString);

        values.put("app_tid", appDetail.getTid());

        tmpString = appDetail.getTn();
        values.put("app_tn", tmpString);

        values.put("app_total_size", appDetail.getTotalSize());

        tmpString = appDetail.getWeek();
        values.put("app_week", tmpString);

        tmpString = appDetail.getYy();
        values.put("app_yy", tmpString);

        tmpString = appDetail.getCreatedate();
        values.put("appDetail_createdate", tmpString);

        // The snapshot list is stored as one string built by genPicsJSonString; toAppDetail hands
        // that string to parsePicsJSonString to rebuild it.
        tmpString = appDetail.genPicsJSonString();
        values.put("appDetail_pic", tmpString);

        tmpString = appDetail.getRtag();
        values.put("appDetail_rtag", tmpString);

        tmpString = appDetail.getShareurl();
        values.put("appDetail_shareurl", tmpString);

        tmpString = appDetail.getUpinfo();
        values.put("appDetail_upinfo", tmpString);

        tmpString = appDetail.getBrief();
        values.put("appDetail_brief", tmpString);

        // app_aid is the table's primary key, so inserting an aid that is already stored is
        // rejected by insert and the old row, with its type, stays; deleteAppDetailByType or
        // UpdateAppDetailTable has to clear it first.
        try {
            db.insert("zytx_appdetail", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 根据Aid，判定App是否在AppDetail表中有条目
     */
    public static synchronized boolean AppisInAppDetailDB(int appAid) {
        // True when any zytx_appdetail row has the aid, whatever its type.
        boolean bRet = false;

        // 查询条件
        String whereClause = "app_aid=?";
        String[] whereArgs = {String.valueOf(appAid)};

        if (dbHelper == null) {
            return false;
        }

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_appdetail", null, whereClause, whereArgs,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                bRet = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return bRet;
    }

    /**
     * 数据库c中的内容转化为AppDetail对象
     */
    private static AppDetail toAppDetail(Cursor c) {
        // Reverses insertAppDetail column by column; app_ftimes, app_installTime,
        // appDetail_shareurl and type are stored but not read back here.
        AppDetail appDetail = new AppDetail();
        if (appDetail == null) {
            return null;
        }

        appDetail.setTid(c.getInt(c.getColumnIndex("app_tid")));
        appDetail.setDcount(c.getInt(c.getColumnIndex("app_dcount")));
        appDetail.setRn(c.getString(c.getColumnIndex("app_rn")));
        appDetail.setApkp(c.getString(c.getColumnIndex("app_apkp")));
        appDetail.setVcode(c.getInt(c.getColumnIndex("app_vcode")));
        appDetail.setVname(c.getString(c.getColumnIndex("app_vname")));
        appDetail.setIcon(c.getString(c.getColumnIndex("app_icon")));
        appDetail.setAid(c.getInt(c.getColumnIndex("app_aid")));
        appDetail.setRsize(c.getString(c.getColumnIndex("app_rsize")));
        appDetail.setProvider(c.getString(c.getColumnIndex("app_provider")));
        appDetail.setStatus(c.getInt(c.getColumnIndex("app_status")));
        appDetail.setTotalSize(c.getInt(c.getColumnIndex("app_total_size")));
        appDetail.setDownloadSize(c.getLong(c.getColumnIndex("app_download_size")));
        appDetail.setRtag(c.getString(c.getColumnIndex("appDetail_rtag")));
        appDetail.setWeek(c.getString(c.getColumnIndex("app_week")));
        appDetail.setDym(c.getString(c.getColumnIndex("app_dym")));
        appDetail.setDd(c.getString(c.getColumnIndex("app_dd")));
        appDetail.setYy(c.getString(c.getColumnIndex("app_yy")));
        appDetail.setRtype(c.getInt(c.getColumnIndex("app_rtype")));
        appDetail.setPicurl(c.getString(c.getColumnIndex("app_picurl")));
        appDetail.setTags(c.getString(c.getColumnIndex("app_tags")));
        appDetail.setRurl(c.getString(c.getColumnIndex("app_rurl")));
        appDetail.setJumpurl(c.getString(c.getColumnIndex("app_jumpurl")));
        appDetail.setClassifyType(c.getInt(c.getColumnIndex("app_classifyType")));
        appDetail.setRcn(c.getString(c.getColumnIndex("app_rcn")));
        appDetail.setEname(c.getString(c.getColumnIndex("app_ename")));
        appDetail.setEpic(c.getString(c.getColumnIndex("app_epic")));
        appDetail.setRicd(c.getLong(c.getColumnIndex("app_rcid")));
        appDetail.setCsid(c.getLong(c.getColumnIndex("app_csid")));
        appDetail.setCn(c.getString(c.getColumnIndex("app_cn")));
        appDetail.setEvt(c.getString(c.getColumnIndex("app_evt")));
        appDetail.setBc(c.getInt(c.getColumnIndex("app_bc")));
        appDetail.setTn(c.getString(c.getColumnIndex("app_tn")));

        appDetail.setUpinfo(c.getString(c.getColumnIndex("appDetail_upinfo")));
        appDetail.setCreatedate(c.getString(c.getColumnIndex("appDetail_createdate")));
        appDetail.setBrief(c.getString(c.getColumnIndex("appDetail_brief")));

        List<Pic> pics = appDetail.parsePicsJSonString(c.getString(c.getColumnIndex("appDetail_pic")));
        appDetail.setSnapshot(pics);

        return appDetail;
    }

    /**
     * 根据提供的AppID，返回对应的AppDetail对象
     */
    public static synchronized AppDetail getAppDetailByAppAid(int appAid) {
        // Returns the row for the aid, at most one since app_aid is the key, or null when none
        // exists, the helper is missing or the query fails.
        AppDetail appdetail = null;

        // 查询条件
        String whereClause = "app_aid=?";
        String[] whereArgs = {String.valueOf(appAid)};

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_appdetail", null, whereClause, whereArgs,
                    null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                appdetail = toAppDetail(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return appdetail;
    }

    /**
     * 根据推荐类型和AppID，从推荐应用表中获取App对象
     */
    public static synchronized App getAppByTypeAndAidFromAppList(int type, int appAid) {
        // Finds the first zytx_applist row stored under the type for the aid.
        // RecommendedItemListGet and AdsListGet use it to turn an index row's app_aid back into an
        // App.
        App app = null;

        // 查询条件
        String whereClause = "type=? AND app_aid=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(appAid)};

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_applist", null, whereClause, whereArgs, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                app = toApp(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return app;
    }

    /**
     * 根据专题的推荐类型和专题的Tid值，获取专题信息
     */
    public static synchronized Topic getTopicByTypeAndTidFromTopicList(
            int type, int Tid) {
        // Finds the first zytx_Topic row with the type and tid; the index readers use it to
        // rebuild their topic entries.
        Topic Topic = null;

        // 查询条件
        String whereClause = "type=? AND Topic_tid=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(Tid)};

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_Topic", null, whereClause, whereArgs, null,
                    null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                Topic = toTopic(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return Topic;
    }

    /**
     * 分类推荐 : 根据应用的推荐类型和分类ID，获取应用信息
     */
    public static synchronized Category getCategoryByTypeAndRcid(
            int type, int rcid) {
        // Finds the first zytx_category row with the type and rcid; the index readers use it to
        // rebuild their category entries.
        Category mcat = null;

        // 查询条件
        String whereClause = "type=? AND category_rcid=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(rcid)};

        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = db.query("zytx_category", null, whereClause, whereArgs, null,
                    null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                mcat = toCategory(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return mcat;
    }

	// MarketDB 是本地数据库数据交换类
	// Field variable
	
	// Function

	public synchronized static void UpdateAppDetailTable() {
		// Deletes every zytx_appdetail row and adds nothing, so the next insertAppDetail for any
		// aid is accepted.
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
	// Removes all per-thread progress rows for the aid, so the next UpdateThreadRecord for it goes
	// down the insert path.
	SQLiteDatabase db = null;
	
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
	// Inserts one row per map entry in one transaction, storing the key as app_threadid with the
	// entry's start, end and progress. The table has no key, so running this twice for an aid
	// would double its rows; its only caller, UpdateThreadRecord, calls it only when none exist.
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

		for (Iterator<Map.Entry<Integer, ThreadDownloadInfo>> it = myMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Integer, ThreadDownloadInfo> map = it
					.next();

			// All five keys are put on each pass, so the reused ContentValues carries nothing over
			// from the previous thread.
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
		// Only the count decides the answer; no row is read.
		c = db.query("zytx_mutithreaddownload", null,  where, whereValue, null, null, null);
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
		// When rows already exist only the stored thread ids are updated; a thread id that is new
		// in the map gets no row on that path.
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
	// Updates each stored thread row by aid and thread id in one transaction; an entry with no
	// matching row changes nothing. The three keys are put on every pass, so the reused
	// ContentValues is fully rewritten.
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
			Map.Entry<Integer,ThreadDownloadInfo > map = it.next();
			
			String where = "app_aid=? and app_threadid=?";
			// Each thread row is found by aid plus thread id, the pair
			// AddRecordToMutiThreadDownloadTable wrote.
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
	// Fills the caller's map from stored rows keyed by app_threadid; entries already there under
	// other keys stay, and matching keys are replaced. The column array fixes the indexes 0 to 3
	// that the loop reads.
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
					// Indexes 1 to 3 follow the column array: start, end and downloaded length;
					// index 0, the thread id, becomes the map key.
					myThread.StartPosition = c.getLong(1);
					myThread.EndPosition = c.getLong(2);
					myThread.ThreadProgress = c.getLong(3);
					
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
		// Joins downloading, paused and downloaded apps in that order; each getter runs its own
		// query, and a null list from a missing helper is skipped.
		List<App> myList = new ArrayList<App>();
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
	
	// This method is not synchronized, so each database call inside takes the class lock on its
	// own and other threads can run between them. Only this branch empties myCache; when rows
	// exist, tasks are added or replaced by aid and entries for other aids stay.
	if ((myDownloadListFromTableApp == null) || myDownloadListFromTableApp.isEmpty()) {
		myCache.clear();
		return;
	} else {
		DownloadTask downloadTask = null;
		// The list is walked from its end, so downloaded apps are handled first; aid is the key of
		// zytx_app, so no aid appears twice in it.
		for (int i = myDownloadListFromTableApp.size() - 1; i >= 0; i--) {
			App myApp = myDownloadListFromTableApp.get(i);	
			if (myApp != null) {
				downloadTask = new DownloadTask(myApp);
				
				if (downloadTask != null && downloadTask.MutiThreadMap != null) {
					// 去zytx_mutithreaddownload表里面获取每个下载任务的线程列表
					MarketDB.GetRecordFromMutiThreadDownloadTable(myApp.getAid(),
							downloadTask.MutiThreadMap);
					
					// Progress is derived from the thread map just filled, so the read above has
					// to come first.
					downloadTask.SetDownloadTaskProcessLength(
							downloadTask.MutiThreadMap);

					// 根据每个应用的状态重新设置每个下载任务相应的状态，
					// 状态1的任务改为状态5并写回数据库
					int downloadStatus = myApp.getStatus();
					if (downloadStatus == 1) {
						downloadTask.SetDownloadTaskStatus(5);
						// Writing 5 back keeps zytx_app in step with the task, so
						// getDownloadingAppList leaves the app out until status 1 is written
						// again.
						MarketDB.updateAppStatus(myApp,5);
					} else {
						downloadTask.SetDownloadTaskStatus(downloadStatus);
					}	

					// Keyed by aid, so the cache holds one task per app.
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
public synchronized static boolean isInEvaluationDetailDB(long csid) {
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
			// evaluation_detail_csid is the table's primary key, so the count is 0 or 1.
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
	
	cv.put("evaluation_detail_rn", evaluationDetail.getRn());

	cv.put("evaluation_detail_rtype", evaluationDetail.getRtype());

	cv.put("evaluation_detail_aid", evaluationDetail.getAid());

	cv.put("evaluation_detail_rurl", evaluationDetail.getRurl());

	cv.put("evaluation_detail_rsize", evaluationDetail.getRsize());

	cv.put("evaluation_detail_rcn", evaluationDetail.getRcn());

	cv.put("evaluation_detail_icon", evaluationDetail.getIcon());

	cv.put("evaluation_detail_provider", evaluationDetail.getProvider());

	cv.put("evaluation_detail_dcount", evaluationDetail.getDcount());
	cv.put("evaluation_detail_vcode", evaluationDetail.getVcode());

	cv.put("evaluation_detail_vname", evaluationDetail.getVname());

	cv.put("evaluation_detail_ename", evaluationDetail.getEname());

	cv.put("evaluation_detail_epic", evaluationDetail.getEpic());

	cv.put("evaluation_detail_ec", evaluationDetail.getEc());

	cv.put("evaluation_detail_csid", evaluationDetail.getCsid());

	try {
		// evaluation_detail_csid is the primary key, so an already stored csid is rejected by
		// insert and the old row stays; isInEvaluationDetailDB tells a caller which case applies.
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
	// Stores one zytx_recommendedweekly index row per usable item, all under the type with one
	// time, then saves the linked objects: apps through insertAppListByType with type 1, and
	// categories, topics and activities under the caller's type. Returns false when the helper,
	// list or database is missing or the app list write fails; the other linked writes are not
	// checked.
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

	// Null items, items of an unknown type and items missing their payload are skipped before any
	// insert.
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
			// Lottery items keep their icon and title in the index row itself, since no table here
			// holds lottery objects.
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
		default:
			continue;
		}
		// A rejected row only logs; the transaction still commits the other rows.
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
		db.setTransactionSuccessful();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   
	db.endTransaction();
	if (db != null) {
		db.close();
	}

	// The linked lists are saved after the index transaction has ended, each in its own
	// transaction, so the index rows stay even when one of these writes fails. An empty applist
	// still returns true.
	if (!insertAppListByType(applist, 1)) {
		return false;
	}
	insertToCategory(catlist,type);
	insertTopic(topiclist,type);
	ActivitiesEventAddItemList(actlist,type);
	return true;
}

/**
 * Deletes the type's index rows, then the zytx_Topic and zytx_applist rows of the same type;
 * zytx_category and zytx_activitiesevent are not touched. Returns true only when index rows were
 * removed.
 */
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




	/**
	 * Rebuilds items from the index rows of the type: recomweekly_type picks the id column to read
	 * and the table to look it up in under the same type, and an item whose linked row is missing
	 * is dropped. Lottery rows are built from their own icon and title, and rows of any other item
	 * type are skipped.
	 */
	public static synchronized List<RecommendedItem> RecommendedItemListGet(
			int type) {
		List<RecommendedItem> ItemList = new ArrayList<RecommendedItem>();
		if (ItemList == null) {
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
			cursor = db.query("zytx_recommendedweekly", null,
					selection, selectionArgs, null, null, null);

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int ItemType = cursor.getInt(cursor
							.getColumnIndex("recomweekly_type"));

					if (ItemType == 1) {

						int itemId = cursor.getInt(cursor
								.getColumnIndex("app_aid"));

						App app = getAppByTypeAndAidFromAppList(type, itemId);

						if (app == null) {
							continue;
						}
						RecommendedItem item = new RecommendedItem();
						item.setItemType(ItemType);
						item.setApp(app);
						ItemList.add(item);

					} else if (ItemType == 2) {
						int itemId = cursor.getInt(cursor
								.getColumnIndex("Topic_tid"));
						Topic topic = getTopicByTypeAndTidFromTopicList(type,
								itemId);
						if (topic == null) {
							continue;
						}

						RecommendedItem item = new RecommendedItem();
						item.setItemType(ItemType);
						item.setTopic(topic);

						ItemList.add(item);

					} else if (ItemType == 3) {
						int itemid = cursor.getInt(cursor
								.getColumnIndex("category_rcid"));
						Category mcat = getCategoryByTypeAndRcid(
								type, itemid);
						if (mcat == null) {
							continue;
						}
						RecommendedItem item = new RecommendedItem();
						item.setItemType(ItemType);
						item.setCategory(mcat);

						ItemList.add(item);

					} else if (ItemType == 5) {
						int itemid = cursor.getInt(cursor
								.getColumnIndex("activitiesevent_actid"));
						ActivitiesEvent mact = ActivitiesEventGetItemById(
								type, itemid);
						if (mact == null) {
							continue;
						}
						RecommendedItem item = new RecommendedItem();
						item.setItemType(ItemType);
						item.setActivity(mact);

						ItemList.add(item);
					} else if (ItemType == 4) {
						cursor.getInt(cursor
								.getColumnIndex("activitiesevent_actid"));

						Lottery lottery = new Lottery();
						if (lottery == null) {
							continue;
						}

						String iconurl = cursor.getString(cursor
								.getColumnIndex("recomweekly_lottery_icon"));
						lottery.setIcon(iconurl);
						String title = cursor.getString(cursor
								.getColumnIndex("recomweekly_lottery_title"));
						lottery.setTitle(title);

						RecommendedItem item = new RecommendedItem();
						item.setItemType(ItemType);
						item.setLottery(lottery);

						ItemList.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return ItemList;
	}

	/**
	 * Stores one zytx_ads index row per usable Ads, then saves the linked apps, categories, topics
	 * and activities under the same Type. Type 0, unknown types and items missing their linked
	 * object are skipped; types 1 and 7 keep only picture and title, 2 adds the wap URL, and 3 to
	 * 6 record the linked id.
	 */
	public static synchronized boolean AdsListInsert(List<Ads> ItemList, int Type) {
		boolean bRet = false;
		if (dbHelper == null || ItemList == null) {
			return false;
		}

		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return bRet;
		}

		ArrayList<App> applist = new ArrayList<App>();
		ArrayList<Topic> topiclist = new ArrayList<Topic>();
		ArrayList<Category> catlist = new ArrayList<Category>();
		ArrayList<ActivitiesEvent> actlist = new ArrayList<ActivitiesEvent>();

		if (applist == null || topiclist == null || catlist == null
				|| actlist == null) {
			return bRet;
		}

		db.beginTransaction(); // 手动设置开始事务

		ContentValues cv = new ContentValues();
		if (cv == null) {
			return bRet;
		}

		for (Ads item : ItemList) {

			// a null item is skipped
			if (item == null) {
				continue;
			}
			if (item != null) {
				switch (item.getType()) {
				case 0:
					continue;
				case 1: {
					// Every case puts all ten columns, so the reused ContentValues carries nothing
					// over from the previous item.
					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", 0);
				}
					break;
				case 2: {
					Wap wap = item.getWap();
					if (wap == null) {
						continue;
					}

					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", wap.getUrl());
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", 0);
				}
					break;
				case 3: {
					App app = item.getApp();
					if (app == null) {
						continue;
					}

					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", app.getAid());
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", 0);
					applist.add(app);
				}
					break;
				case 4: {
					Topic topic = item.getTopic();
					if (topic == null) {
						continue;
					}

					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", topic.getTid());
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", 0);
					topiclist.add(topic);
				}
					break;
				case 5: {

					Category mcat = item.getCategory();
					if (mcat == null) {
						continue;
					}

					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", mcat.getRcid());
					cv.put("activitiesevent_actid", 0);
					catlist.add(mcat);
				}
					break;
				case 6: {
					ActivitiesEvent act = item.getAct();
					if (act == null) {
						continue;
					}

					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", act.getActid());
					actlist.add(act);
				}
					break;
				case 7: {
					cv.put("ads_restype", item.getType());
					cv.put("time", time);
					cv.put("ads_wapurl", "");
					cv.put("ads_icon", item.getPicurl());
					cv.put("ads_title", item.getTitle());
					cv.put("app_aid", 0);
					cv.put("Topic_tid", 0);
					cv.put("type", Type);
					cv.put("category_rcid", 0);
					cv.put("activitiesevent_actid", 0);
				}
					break;
				default:
					continue;
				}
			}

			try {
				// A rejected row only logs; the batch still commits.
				long rows = db.insert("zytx_ads", null, cv);
				if (rows > 0) {

					HoLog.i("DB", "AdsListInsert success,rows=" + rows);

				} else {

					HoLog.i("DB", "AdsListInsert failed,rows=" + rows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			db.setTransactionSuccessful(); // 设置事务成功执行
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();

		db.close();

		// The linked writes run after the ads transaction has ended; only the app list result
		// decides the return, and an empty list counts as success.
		if (!insertAppListByType(applist, Type)) {
			return false;
		}

		insertToCategory(catlist, Type);

		insertTopic(topiclist, Type);

		ActivitiesEventAddItemList(actlist, Type);

		bRet = true;
		return bRet;
	}

	/**
	 * Deletes the type's ads rows and then every zytx_Topic, zytx_applist, zytx_category and
	 * zytx_activitiesevent row of the same type, including rows other writers stored under that
	 * type. True only when ads rows were removed.
	 */
	public static synchronized boolean AdsListDelete(int type) {
		boolean bRet = false;
		String selection = "type=?";
		String[] selectionArgs = { String.valueOf(type) };
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db == null) {
			return bRet;
		}
		try {
			int rows = db.delete("zytx_ads", selection, selectionArgs);
			if (rows > 0) {
				bRet = true;
			}
			deleteTopicByType(type);
			deleteAppListByType(type);
			deleteCategoryByType(type);
			ActivitiesEventDeleteItemList(type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

		return bRet;
	}

	/**
	 * Rebuilds Ads from the zytx_ads rows of the type. The switch handles restypes 2 to 7, and a
	 * row of any other restype is read but not added; types 3 to 6 look their object up under the
	 * same type and drop the row when it is missing, while 2 and 7 need no lookup.
	 */
	public static synchronized List<Ads> AdsListGet(int type) {
		List<Ads> ItemList = new ArrayList<Ads>();
		if (ItemList == null) {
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
			cursor = db.query("zytx_ads", null, selection, selectionArgs,
					null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Ads ads = new Ads();
					String iconurl = cursor.getString(cursor
							.getColumnIndex("ads_icon"));
					ads.setPicurl(iconurl);

					String title = cursor.getString(cursor
							.getColumnIndex("ads_title"));
					ads.setTitle(title);

					int ItemType = cursor.getInt(cursor
							.getColumnIndex("ads_restype"));

					switch (ItemType) {
					case 2: {
						Wap wap = new Wap();

						iconurl = cursor.getString(cursor
								.getColumnIndex("ads_wapurl"));
						wap.setUrl(iconurl);
						ads.setType(ItemType);
						ads.setWap(wap);
						ItemList.add(ads);
					}
						break;
					case 3: {

						int itemId = cursor.getInt(cursor
								.getColumnIndex("app_aid"));

						App app = getAppByTypeAndAidFromAppList(type, itemId);
						if (app == null) {
							continue;
						}
						ads.setType(ItemType);
						ads.setApp(app);
						ItemList.add(ads);
					}
						break;
					case 4: {
						int itemId = cursor.getInt(cursor
								.getColumnIndex("Topic_tid"));
						Topic topic = getTopicByTypeAndTidFromTopicList(type,
								itemId);
						if (topic == null) {
							continue;
						}

						ads.setType(ItemType);
						ads.setTopic(topic);

						ItemList.add(ads);

					}
						break;
					case 5: {
						int itemid = cursor.getInt(cursor
								.getColumnIndex("category_rcid"));
						Category mcat = getCategoryByTypeAndRcid(
								type, itemid);
						if (mcat == null) {
							continue;
						}
						ads.setType(ItemType);
						ads.setCategory(mcat);

						ItemList.add(ads);

					}
						break;
					case 6: {
						int actid = cursor.getInt(cursor
								.getColumnIndex("activitiesevent_actid"));
						ActivitiesEvent act = ActivitiesEventGetItem(type,
								actid);
						if (act == null) {
							continue;
						}
						ads.setType(ItemType);
						ads.setAct(act);

						ItemList.add(ads);

					}
						break;
					case 7: {
						ads.setType(ItemType);
						ItemList.add(ads);

					}
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return ItemList;
	}

	/**
	 * Time of the first ads row of the type, from the batch stamp AdsListInsert writes; 0 when
	 * none or on error.
	 */
	public static synchronized long AdsListGetTimeByType(int type) {

		long itemtime = 0;

		String selection = "type = ? ";
		String[] selectionArgs = { String.valueOf(type) };
		String columns[] = { "time" };

		if (dbHelper == null) {
			return itemtime;
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query("zytx_ads", columns, selection,
					selectionArgs, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				itemtime = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return itemtime;
	}

	// /////////////////////////////////////////////////////////////////////
	// ------------------------ 账户积分数据库表 -----------------------
	// /////////////////////////////////////////////////////////////////////

	public static synchronized void UpdateCreditTableRecord(
			String creditUserID, CreditInfo creditInfo) {
		// Inserts a new zytx_credit row for the user and never updates an existing one, so a
		// user's rows accumulate unless DeleteCreditTableRecords clears them first.
		if (dbHelper == null) {
			return;
		}
		if (creditUserID == null) {
			return;
		}
		if (creditInfo == null) {
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues mContentValues = new ContentValues();
		if (mContentValues == null) {
			db.close();
			return;
		}

		mContentValues.put("credit_userID", creditUserID);
		mContentValues.put("credit_score", creditInfo.getScore());
		mContentValues.put("credit_total_scores",
				creditInfo.getTotalScores());
		mContentValues.put("credit_actdest", creditInfo.getActdesc());

		db.insert("zytx_credit", null, mContentValues);
		db.close();
	}

	/**
	 * Removes every credit row stored for the user id.
	 */
	public static synchronized void DeleteCreditTableRecords(String CreditUserID) {
		if (dbHelper == null) {
			return;
		}
		if (CreditUserID == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return;
		}

		String selection = "credit_userID=?";
		String[] selectionArgs = { CreditUserID };
		db.delete("zytx_credit", selection, selectionArgs);
		db.close();

	}

	// /////////////////////////////////////////////////////////////////////
	// ------------------------ 账户数据库表 -----------------------
	// /////////////////////////////////////////////////////////////////////
	
	public static synchronized boolean UserInsert(UserAccount user) {
		// Saves an account by deleting any stored row for it and inserting a new one with the
		// current time, so accounts saved only through here have one row each and the latest save
		// sorts first by time. Returns true when insert gave a row id.
		boolean bRet = false;
		if (user == null || dbHelper == null) {
			return bRet;
		}
		
		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return bRet;
		}
		
		String selection = "user_account = ? ";
		String[] selectionArgs = {
				String.valueOf(user.getAccount())
		};
		
		ContentValues cv = new ContentValues();
		
		cv.put("user_account", user.getAccount());
		cv.put("user_password", user.getPass());
		cv.put("user_isinitialpwd", user.getIsinitialpass());
		cv.put("time", time);
		
		try {
			Cursor cursor = db.query("zytx_user", null, selection,
					selectionArgs, null, null, null);
			
			if (cursor != null && cursor.getCount() > 0) {
				// 存在此账号信息并删除
				db.delete("zytx_user", selection, selectionArgs);
			}
			if (cursor != null) {
				cursor.close();
			}
			long rows = db.insert("zytx_user", null, cv);
			if (rows == -1) {
				bRet = false;
			} else {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return bRet;
	}
	
	/**
	 * 返回值是否存在此账号
	 */
	public static synchronized UserAccount UserGetAccountInfo(String account) {
		UserAccount user = null;
		if (dbHelper == null) {
			return user;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null) {
			return user;
		}
		
		try {
			
			String selection = "user_account = ? ";
			String[] selectionArgs = {
					String.valueOf(account)
			};
			String[] columns = {
					"user_password",  "user_isinitialpwd"
			};
			Cursor cursor = db.query("zytx_user", columns, selection,
					selectionArgs, null, null, null);
			// Only the first matching row is read, and the account on the result is the argument
			// itself rather than a stored value.
			if (cursor != null && cursor.moveToFirst()) {
				user = new UserAccount();
				String password = cursor.getString(cursor
						.getColumnIndex("user_password"));
				int isInitialPwd = cursor.getInt(cursor
						.getColumnIndex("user_isinitialpwd"));
				
				user.setAccount(account);
				user.setPass(password);
				user.setIsinitialpass(isInitialPwd);
				
				cursor.close();
				
				if (db != null) {
					db.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return user;
		
	}
	
	/**
	 * Sorts zytx_user by time descending and takes the first row, the account most recently saved
	 * by UserInsert or touched by UserUpdateLoginTime; null when the table is empty or the query
	 * fails.
	 */
	public static synchronized UserAccount UserGetLastestLoginAccount() {
		UserAccount user = null;
		if (dbHelper == null) {
			return user;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null) {
			return user;
		}
		
		try {
			
			String orderby = "time DESC";
			String[] columns = {
					"user_account", "user_password", "user_isinitialpwd"
			};
			Cursor cursor = db.query("zytx_user", columns, null,
					null, null, null, orderby);
			if (cursor != null && cursor.moveToFirst()) {
				user = new UserAccount();
				
				String account = cursor.getString(cursor
						.getColumnIndex("user_account"));
				String password = cursor.getString(cursor
						.getColumnIndex("user_password"));
				int isInitialPwd = cursor.getInt(cursor
						.getColumnIndex("user_isinitialpwd"));
				
				user.setAccount(account);
				user.setPass(password);
				user.setIsinitialpass(isInitialPwd);
				
				cursor.close();
				
				if (db != null) {
					db.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return user;
		
	}
	
	/**
	 * 所有保存的账号，最近登入的在前
	 */
	public static synchronized String[] UserGetAllAccounts() {
		// Every return path converts this list, so the result is never null; a missing helper or
		// database gives an empty array.
		List<String> accounts = new ArrayList<String>();
		if (dbHelper == null) {
			return accounts.toArray(new String[0]);
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db == null) {
			return accounts.toArray(new String[0]);
		}
		
		try {
			String[] columns = {
					"user_account"
			};
			Cursor cursor = db.query("zytx_user", columns, null,
					null, null, null, "time DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					accounts.add(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return accounts.toArray(new String[0]);
	}
	
	/**
	 * Sets only the time of the account's row, moving it to the front for
	 * UserGetLastestLoginAccount and UserGetAllAccounts; false when no row matched or the update
	 * failed.
	 */
	public static synchronized boolean UserUpdateLoginTime(
			UserAccount useraccount) {
		boolean bRet = false;
		if (dbHelper == null) {
			return bRet;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db == null) {
			return bRet;
		}
		long time = System.currentTimeMillis();
		
		ContentValues values = new ContentValues();
		values.put("time", time);
		try {
			
			String selection = "user_account = ? ";
			String[] selectionArgs = {
					String.valueOf(useraccount.getAccount())
			};
			int rows = db.update("zytx_user", values, selection,
					selectionArgs);
			if (rows >= 1) {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return bRet;
	}

	// Local database access: the shared database handle, the helper that creates
	// and upgrades the local tables, and static methods that read and write user,
	// account, prize address and user information rows.



	public synchronized static boolean UserUpdatePwd(String account, String password) {
		// Replaces the stored password and sets user_isinitialpwd to 2 on the account's row; true
		// when a row was updated, false for an empty account, a missing row or an error.
		if (null == account || account.length() == 0
				|| MarketDB.dbHelper == null) {
			return false;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getWritableDatabase();
		if (null == db) {
			return false;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("user_password", password);
			cv.put("user_isinitialpwd", 2);
			int nretCode = db.update("zytx_user", cv, "user_account = ?",
					new String[] { account });
			if (nretCode >= 1) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != db) {
				db.close();
			}
		}
	}
	/**
	 * Reads the first zytx_claimprizeaddress row for the session's account into a
	 * ClaimPrizeAddress; null when none exists or the query fails.
	 */
	public synchronized static ClaimPrizeAddress ClaimPrizeAddressGetInfo(
			UserSession userInfo) {
		if (null == userInfo)
			return null;
		if (MarketDB.dbHelper == null) {
			return null;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getReadableDatabase();

		if (null == db) {
			return null;
		}
		Cursor cursor = null;
		ClaimPrizeAddress tempinfo = null;
		try {
			String account = userInfo.getAccount();
			cursor = db.query("zytx_claimprizeaddress", null,
					"claimprizeaddress_account=? ",
					new String[] { String.valueOf(account) }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					tempinfo = new ClaimPrizeAddress();
					tempinfo
							.setContactName(cursor.getString(cursor
									.getColumnIndex("claimprizeaddress_contactname")));
					tempinfo
							.setContactAddress(cursor.getString(cursor
									.getColumnIndex("claimprizeaddress_contactaddress")));
					tempinfo
							.setContactPhoneNumber(cursor.getString(cursor
									.getColumnIndex("claimprizeaddress_contactphonenumber")));
					tempinfo
							.setRechargePhoneNumber(cursor.getString(cursor
									.getColumnIndex("claimprizeaddress_rechargephonenumber")));
				
					cursor.close();
					if (db != null) {
						db.close();
					}
					HoLog.i("lkl",
							"查询数据库里面得到的联系人名字"+tempinfo.getContactName());
					return tempinfo;
				}
				cursor.close();
			}
			HoLog.i("lkl", "返回空*********");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			HoLog.i("lkl", "返回空*********");
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * Writes the address fields for the session's account, updating an existing row or adding one.
	 * Once a database is obtained, true is returned even when the query or write inside the try
	 * throws.
	 */
	public synchronized static boolean ClaimPrizeAddressUpdateInfo(
			UserSession userInfo, ClaimPrizeAddress info) {
		if (null == userInfo) {
			return false;
		}
		String account = userInfo.getAccount();
		if (MarketDB.dbHelper == null) {
			return false;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getWritableDatabase();
		if (null == db) {
			return false;
		}
		ContentValues mContentValues = new ContentValues();
		if (null != mContentValues) {
			mContentValues.put("claimprizeaddress_account", account);
			mContentValues
					.put("claimprizeaddress_rechargephonenumber", info.getRechargePhoneNumber());
			mContentValues
					.put("claimprizeaddress_contactphonenumber", info.getContactPhoneNumber());
			mContentValues.put("claimprizeaddress_contactname", info.getContactName());
			mContentValues.put("claimprizeaddress_contactaddress", info.getContactAddress());
		}
		try {
			String[] selcttions = { String.valueOf(account) };
			String where = "claimprizeaddress_account=? ";
			Cursor cursor = db.query("zytx_claimprizeaddress", null, where,
					selcttions, null, null, null);
			// update the existing row, otherwise insert a new one
			if (cursor.moveToFirst()) {
				HoLog.i("lkl", "更新操作@@@@@@@@@@@@");
				db.update("zytx_claimprizeaddress", mContentValues, where,
						selcttions);
				cursor.close();
			} else {
				HoLog.i("lkl", "插入操作@@@@@@@@@@@@@@");
				db.insert("zytx_claimprizeaddress", null, mContentValues);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	
	/**
	 * Returns null for a null or blank account. When several rows share the account the loop
	 * overwrites the fields, so the last row read wins; a failed query is dropped silently and
	 * leaves null or a partly filled object.
	 */
	public synchronized static UserInfo getUserInfo(String userinfo_account) {
		if (null == userinfo_account
				|| "".equals(userinfo_account.trim())) {
			return null;
		}
		UserInfo userInfo = null;
		SQLiteDatabase db = MarketDB.dbHelper.getReadableDatabase();
		String sql = "select * from zytx_userinfo where userinfo_account = ? ;";
		try {
			Cursor c = db.rawQuery(sql, new String[] { userinfo_account });
		
			if (c.getCount() > 0) {
				userInfo = new UserInfo();
				while(c.moveToNext()){
					userInfo.setAccount(c.getString(c
							.getColumnIndex("userinfo_account")));
					userInfo.setBd(c.getString(c
							.getColumnIndex("userinfo_bd")));
					userInfo.setEmail(c.getString(c
							.getColumnIndex("userinfo_email")));
					userInfo.setLoc(c.getString(c
							.getColumnIndex("userinfo_loc")));
					userInfo.setMobile(c.getString(c
							.getColumnIndex("userinfo_mobile")));
					userInfo.setNn(c.getString(c
							.getColumnIndex("userinfo_nn")));
					userInfo.setSex(c.getString(c
							.getColumnIndex("userinfo_sex")));
				}
			} 
			c.close();
		} catch (Exception e) {
		
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return userInfo;
	}
	
	
	/**
	 * Updates one column chosen by the view id updateid, keyed by the UserInfo's account. An id
	 * outside the six cases leaves cv empty, which update rejects by throwing, so false comes
	 * back; a missing row is not an error and gives true.
	 */
	public synchronized static boolean UpdateUserInfo(
			int updateid, UserInfo userInfo) {
		if (null == userInfo) {
			return false;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		switch (updateid) {
		case R.id.userinfomanage_nickname:
			cv.put("userinfo_nn", userInfo.getNn());
			break;
		case R.id.userinfomanage_sex:
			cv.put("userinfo_sex", userInfo.getSex());
			break;
		case R.id.userinfomanage_birthday:
			cv.put("userinfo_bd", userInfo.getBd());
			break;
		case R.id.userinfomanage_phone:
			cv.put("userinfo_mobile", userInfo.getMobile());
			break;
		case R.id.userinfomanage_address:
			cv.put("userinfo_loc", userInfo.getLoc());
			break;
		case R.id.userinfomanage_email:
			cv.put("userinfo_email", userInfo.getEmail());
			break;
		}
		try {
			String where = "userinfo_account = ?";
			String[] whereValue = { userInfo.getAccount() };
			db.update("zytx_userinfo", cv, where, whereValue);
		} catch (Exception e) {
			return false;
		} finally {
		
			if (db != null) {
				db.close();
			}
		}
		return true;
	}
	
	
	/**
	 * Appends a profile row without looking for an existing one; getUserInfo then reads all rows
	 * for the account and keeps the last.
	 */
	public synchronized static void insertUserInfo(UserInfo userInfo) {
		if (null == userInfo) {
			return;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userinfo_account", userInfo.getAccount());
		cv.put("userinfo_bd", userInfo.getBd());
		cv.put("userinfo_email", userInfo.getEmail());
		cv.put("userinfo_loc", userInfo.getLoc());
		cv.put("userinfo_mobile", userInfo.getMobile());
		cv.put("userinfo_nn", userInfo.getNn());
		cv.put("userinfo_sex", userInfo.getSex());
		try {
			db.insert("zytx_userinfo", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Opens the database file named in the super call at schema version 22. SQLiteOpenHelper runs
	 * onCreate when the file is new and onUpgrade when its stored version is older, so raising
	 * this number is how schema changes reach existing installs.
	 */
	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, "com.zytx.homarket.db", null, 22);
		}

		/**
		 * Creates the tables the static methods use, each with IF NOT EXISTS so a table that
		 * survives onUpgrade is left as it is. Only zytx_app, zytx_appdetail and zytx_evaluation
		 * have a natural primary key, aid or csid, which is why repeated inserts fail there; the
		 * other tables use an autoincrement _id or no key and accept duplicate rows.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = null;
			sql = new StringBuilder();
			sql.append("CREATE TABLE  IF NOT EXISTS  zytx_app (");
			sql.append("app_week text,");
			sql.append("app_dym text,");
			sql.append("app_dd text,");
			sql.append("app_yy text,");
			sql.append("app_rtype integer,");
			sql.append("app_rn text,");
			sql.append("app_apkp text,");
			sql.append("app_picurl text,");
			sql.append("app_tags text,");
			sql.append("app_rurl text,");
			sql.append("app_jumpurl text,");
			sql.append("app_provider text,");
			sql.append("app_vcode integer,");
			sql.append("app_vname text,");
			// Declared types such as String and long are not SQLite storage classes; SQLite
			// derives each column's affinity from the declared name and accepts any value.
			sql.append("app_rsize String,");
			sql.append("app_icon String,");
			sql.append("app_rcn String,");
			sql.append("app_ename String,");
			sql.append("app_epic String,");
			sql.append("app_dcount integer,");
			sql.append("app_rcid bigint,");
			sql.append("app_csid bigint,");
			sql.append("app_cn String,");
			sql.append("app_evt String,");
			sql.append("app_bc integer,");
			sql.append("app_tn String,");
			sql.append("app_tid integer,");
			sql.append("app_ftimes integer,");
			sql.append("app_classifyType integer,");
			sql.append("app_status integer,");
			sql.append("app_total_size bigint,");
			sql.append("app_download_size bigint,");
			sql.append("type integer,");
			sql.append("app_aid  integer primary key)");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_applist (");
			// The autoincrement _id lets list tables hold several rows for the same aid, one per
			// type or batch.
			sql.append("_id integer primary key autoincrement,");
			sql.append("time long,");
			sql.append("app_aid integer,");
			sql.append("app_week text,");
			sql.append("app_dym text,");
			sql.append("app_dd text,");
			sql.append("app_yy text,");
			sql.append("app_rtype integer,");
			sql.append("app_rn text,");
			sql.append("app_apkp text,");
			sql.append("app_picurl text,");
			sql.append("app_tags text,");
			sql.append("app_rurl text,");
			sql.append("app_jumpurl text,");
			sql.append("app_provider text,");
			sql.append("app_vcode integer,");
			sql.append("app_vname text,");
			sql.append("app_rsize String,");
			sql.append("app_icon String,");
			sql.append("app_rcn String,");
			sql.append("app_ename String,");
			sql.append("app_epic String,");
			sql.append("app_dcount integer,");
			sql.append("app_rcid bigint,");
			sql.append("app_csid bigint,");
			sql.append("app_cn String,");
			sql.append("app_evt String,");
			sql.append("app_bc integer,");
			sql.append("app_tn String,");
			sql.append("app_tid integer,");
			sql.append("app_ftimes integer,");
			sql.append("app_classifyType integer,");
			sql.append("app_status integer,");
			sql.append("app_total_size bigint,");
			sql.append("app_download_size bigint,");
			sql.append("appDetail_createdate String,");
			sql.append("appDetail_pic String,");
			sql.append("appDetail_rtag String,");
			sql.append("appDetail_shareurl String,");
			sql.append("appDetail_upinfo String,");
			sql.append("type integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_category (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("category_rcn text,");
			sql.append("category_icon text,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("category_hot integer,");
			sql.append("category_rcid integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_searchkeyword (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("keyword_kw text,");
			sql.append("time long,");
			sql.append("type integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_appdetail (");
			sql.append("app_week text,");
			sql.append("app_apkp text,");
			sql.append("app_installTime bigint,");
			sql.append("app_dym text,");
			sql.append("app_dd text,");
			sql.append("app_yy text,");
			sql.append("app_rtype integer,");
			sql.append("app_rn text,");
			sql.append("app_picurl text,");
			sql.append("app_tags text,");
			sql.append("app_rurl text,");
			sql.append("app_jumpurl text,");
			sql.append("app_provider text,");
			sql.append("app_vcode integer,");
			sql.append("app_vname text,");
			sql.append("app_rsize String,");
			sql.append("app_icon String,");
			sql.append("app_rcn String,");
			sql.append("app_ename String,");
			sql.append("app_epic String,");
			sql.append("app_dcount integer,");
			sql.append("app_rcid bigint,");
			sql.append("app_csid bigint,");
			sql.append("app_cn String,");
			sql.append("app_evt String,");
			sql.append("app_bc integer,");
			sql.append("app_tn String,");
			sql.append("app_tid integer,");
			sql.append("app_ftimes integer,");
			sql.append("app_classifyType integer,");
			sql.append("app_status integer,");
			sql.append("app_total_size bigint,");
			sql.append("app_download_size bigint,");
			sql.append("type integer,");
			sql.append("appDetail_createdate String,");
			sql.append("appDetail_pic String,");
			sql.append("appDetail_rtag String,");
			sql.append("appDetail_shareurl String,");
			sql.append("appDetail_upinfo String,");
			sql.append("appDetail_brief String,");
			sql.append("app_aid  integer primary key)");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			// No key: thread rows are told apart only by app_aid plus app_threadid, and
			// UpdateThreadRecord's existence check is what keeps that pair from repeating.
			sql.append("CREATE TABLE IF NOT EXISTS zytx_mutithreaddownload (");
			sql.append("app_aid integer,");
			sql.append("app_threadid integer,");
			sql.append("app_startposition long,");
			sql.append("app_endposition long,");
			sql.append("app_downloadedlength long);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_appupdate (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("AppUpdate_aid integer,");
			sql.append("AppUpdate_apkp text,");
			sql.append("AppUpdate_icon text,");
			sql.append("AppUpdate_oaid integer,");
			sql.append("AppUpdate_rn text,");
			sql.append("AppUpdate_newv integer,");
			sql.append("AppUpdate_newvn text,");
			sql.append("AppUpdate_oldvn text,");
			sql.append("AppUpdate_rsize text,");
			sql.append("AppUpdate_bkurl text,");
			sql.append("AppUpdate_picurl text,");
			sql.append("type integer,");
			sql.append("AppUpdate_oldv integer,");
			sql.append("AppUpdate_uinfo text);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_useraction (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("useraction_aid integer,");
			sql.append("useraction_ts integer,");
			sql.append("useraction_ymd bigint,");
			sql.append("time text);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_Topic (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("Topic_brief text,");
			sql.append("Topic_ftimes integer,");
			sql.append("Topic_icon text,");
			sql.append("Topic_tid integer,");
			sql.append("Topic_tags text,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("Topic_tn text);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_favorites (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("time long,");
			sql.append("app_aid integer,");
			sql.append("app_week text,");
			sql.append("app_dym text,");
			sql.append("app_dd text,");
			sql.append("app_yy text,");
			sql.append("app_rtype integer,");
			sql.append("app_rn text,");
			sql.append("app_apkp text,");
			sql.append("app_picurl text,");
			sql.append("app_tags text,");
			sql.append("app_rurl text,");
			sql.append("app_jumpurl text,");
			sql.append("app_provider text,");
			sql.append("app_vcode integer,");
			sql.append("app_vname text,");
			sql.append("app_rsize String,");
			sql.append("app_icon String,");
			sql.append("app_rcn String,");
			sql.append("app_ename String,");
			sql.append("app_epic String,");
			sql.append("app_dcount integer,");
			sql.append("app_rcid bigint,");
			sql.append("app_csid bigint,");
			sql.append("app_cn String,");
			sql.append("app_evt String,");
			sql.append("app_bc integer,");
			sql.append("app_tn String,");
			sql.append("app_tid integer,");
			sql.append("app_ftimes integer,");
			sql.append("app_classifyType integer,");
			sql.append("app_status integer,");
			sql.append("app_total_size bigint,");
			sql.append("app_download_size bigint,");
			sql.append("appDetail_createdate String,");
			sql.append("appDetail_pic String,");
			sql.append("appDetail_rtag String,");
			sql.append("appDetail_shareurl String,");
			sql.append("appDetail_upinfo String,");
			sql.append("user_account String,");
			sql.append("type integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE  IF NOT EXISTS  zytx_evaluation (");
			sql.append("evaluation_detail_rn text,");
			sql.append("evaluation_detail_rtype integer,");
			sql.append("evaluation_detail_aid integer,");
			sql.append("evaluation_detail_rurl text,");
			sql.append("evaluation_detail_rsize text,");
			sql.append("evaluation_detail_rcn text,");
			sql.append("evaluation_detail_icon text,");
			sql.append("evaluation_detail_provider text,");
			sql.append("evaluation_detail_dcount integer,");
			sql.append("evaluation_detail_vcode integer,");
			sql.append("evaluation_detail_vname text,");
			sql.append("evaluation_detail_ename text,");
			sql.append("evaluation_detail_epic text,");
			sql.append("evaluation_detail_ec text,");
			sql.append("evaluation_detail_csid  long primary key)");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_recommendedweekly (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("recomweekly_type integer,");
			sql.append("recomweekly_lottery_icon String,");
			sql.append("recomweekly_lottery_title String,");
			sql.append("app_aid integer,");
			sql.append("category_rcid integer,");
			sql.append("activitiesevent_actid integer,");
			sql.append("Topic_tid integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_credit (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("credit_userID text,");
			sql.append("credit_score integer,");
			sql.append("credit_total_scores integer,");
			sql.append("credit_actdest text);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_user (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("user_account text,");
			sql.append("user_password text,");
			sql.append("user_isinitialpwd integer,");
			sql.append("time long);");
			db.execSQL(sql.toString());
			
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_activitiesevent (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("activitiesevent_actid integer,");
			sql.append("activitiesevent_pic String,");
			sql.append("activitiesevent_title String,");
			sql.append("activitiesevent_sdate String,");
			sql.append("activitiesevent_edate String,");
			sql.append("activitiesevent_flag integer,");
			sql.append("activitiesevent_flagd String,");
			sql.append("activitiesevent_partinum integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_activitieseventdetail (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("activitieseventdetail_actid integer,");
			sql.append("activitieseventdetail_url String,");
			sql.append("activitieseventdetail_rtype integer,");
			sql.append("activitieseventdetail_aid integer,");
			sql.append("activitieseventdetail_rn String,");
			sql.append("activitieseventdetail_rurl String);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_ads (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("type integer,");
			sql.append("time long,");
			sql.append("ads_restype integer,");
			sql.append("ads_wapurl String,");
			sql.append("ads_icon String,");
			sql.append("ads_title String,");
			sql.append("app_aid integer,");
			sql.append("Topic_tid integer,");
			sql.append("category_rcid integer,");
			sql.append("activitiesevent_actid integer);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_claimprizeaddress (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("claimprizeaddress_account String,");
			sql.append("claimprizeaddress_rechargephonenumber String,");
			sql.append("claimprizeaddress_contactphonenumber String,");
			sql.append("claimprizeaddress_contactname String,");
			sql.append("claimprizeaddress_contactaddress String);");
			db.execSQL(sql.toString());
			sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS zytx_userinfo (");
			sql.append("_id integer primary key autoincrement,");
			sql.append("userinfo_account String,");
			sql.append("userinfo_bd Stirng, ");
			sql.append("userinfo_email String, ");
			sql.append("userinfo_loc String, ");
			sql.append("userinfo_mobile String, ");
			sql.append("userinfo_nn String, ");
			sql.append("userinfo_sex String);");
			db.execSQL(sql.toString());
			
		}

		/**
		 * Drops the listed tables and recreates them through onCreate, so their cached and user
		 * data is lost on a version change; a table not in the list keeps its rows, since onCreate
		 * skips tables that already exist.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql = " DROP TABLE IF EXISTS zytx_app";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_applist";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_Topic";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_searchkeyword";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_appdetail";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_mutithreaddownload";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_appupdate";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_useraction";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_Topic";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_favorites";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_evaluation";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_recommendedweekly";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_credit";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_user";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_activitiesevent";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_activitieseventdetail";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_ads";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_claimprizeaddress";
			db.execSQL(sql);
			sql = " DROP TABLE IF EXISTS zytx_userinfo";
			db.execSQL(sql);
			onCreate(db);
		}
	}

}
