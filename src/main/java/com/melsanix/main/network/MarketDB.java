package com.melsanix.main.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.App;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over the zytx_app download table and the zytx_applist list cache. Every method
 * opens the database, works, and closes it again before returning.
 */
public class MarketDB {
	private static DBHelper dbHelper;
	public static long mainFavor_updateTime = 0;
	public static int sameCount = 0;

	/**
	 * Assigns the shared static helper, so no static method touches the database until one
	 * instance exists. Each new instance replaces the helper that all callers share.
	 */
	public MarketDB(Context context) {
		dbHelper = new DBHelper(context);
		int updateCount = getAppUpdateInfoListCount();
		
		Constants.updateCount = updateCount;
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
	 * Updates only rows already present for this aid. With no matching row, nothing is stored.
	 */
	public synchronized static void saveAppJumpURL(App app) {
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
	 * Stores the app's current total size. A non-zero size already cached by getAppTotalSize still
	 * takes precedence there.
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
		// The database is read only when the app carries no jump URL. When several rows share the
		// aid, the last one wins.
		if (null == app) {
			return null;
		}
		String jumpurl = app.getJumpurl();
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
				// Only a non-empty result is copied back onto the app, so an empty stored value is
				// looked up again next time.
				if(jumpurl != null && !"".equals(jumpurl)){
					app.setJumpurl(jumpurl);
				}
		}
		return jumpurl;
	}

	/**
	 * Returns null when there is no helper. It returns an empty list when nothing matches or the
	 * query fails.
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
	 * Writes neither jump URL nor total size. saveAppJumpURL and saveAppLength fill those columns
	 * on the existing row.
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
	 * Any query error counts as not found, which makes downloadApp insert. It is only called from
	 * the synchronized downloadApp.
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
		// Null when the app is null, no row matches, or the query fails. When several rows match,
		// the last one wins.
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
	 * Resolution order: the app's own size if positive, then 0 for status 0, then the cache, then
	 * the database. A database result is written back to the app.
	 */
	public synchronized static int getAppTotalSize(App app) {
		int totalSize = 0;
		if (null == app) {
			return 0;
		}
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
		Integer total = sizeMap.get(app.getAid());
		// A cached 0 is treated as a miss, so a size that stays 0 is queried again on every call.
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
			// The result is cached even when it is 0 or the query failed. Entries are only ever
			// added, so a later saveAppLength does not replace a non-zero cached value.
			sizeMap.put(app.getAid(), totalSize);
		}
		app.setTotalSize(totalSize);
		return totalSize;
	}

	/**
	 * An existing row only has its status set to 1, and its other columns keep their old values. A
	 * new row is inserted with the app's current status, so the caller sets it first.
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
	 * Only changes the status column, and any aid without a row is left untouched.
	 */
	private static void action(App app, int status) {
		updateAppStatus(app, status);
	}

	/**
	 * Used for rows of both zytx_app and zytx_applist, so every column read here must exist in
	 * both tables. A missing column gives getColumnIndex -1, and the read then throws.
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
		boolean isSuccess = false;
		if(dbHelper==null){
			return isSuccess;
		}
		if (null == appList) {
			return isSuccess;
		}
		// One timestamp for the whole batch, so every row inserted here shares the same time
		// value.
		long time = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (null == db) {
			return isSuccess;
		}
		// All inserts commit together on one connection. The transaction is committed even if some
		// rows failed.
		db.beginTransaction();
		// One ContentValues is reused for every row. Each pass puts the same keys, so no value
		// from the previous app carries over.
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

			// A failing row is logged or printed and skipped, and the remaining rows are still
			// inserted.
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
		try {
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
		db.close();
		// True whenever the loop completes, even if some or all inserts returned -1.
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
		List<App> appList = null;
		appList = new ArrayList<App>();
		if (null == appList) {
			return null;
		}
		String selection = null;
		// 11 filters on app_tid and 12 on app_rcid. Only these two types build a selection.
		switch (type) {
		case 11: // 按 app_tid 查询
			selection = "app_tid = ? ";
			break;

		case 12: // 按 app_rcid 查询
			selection = "app_rcid = ? ";
			break;

		default:
			break;
		}
		String[] selectionArgs = { String.valueOf(id) };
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

		List<App> appList = null;
		appList = new ArrayList<App>();
		if (null == appList) {
			return null;
		}
		// Matches the type column written by insertAppListByType, not app_rtype.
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

}
