package com.melsanix.main.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.Pic;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method is static and synchronized on MarketDB, so only one runs at a time. Each
 * call opens the database, does its work and closes it before the next call can start.
 */
public class MarketDB {
    /**
     * While this is null, every method returns its empty result (false, null, 0 or nothing)
     * without touching the database.
     */
    private static DBHelper dbHelper = null;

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
            // Only the first matching row is used. The query has no ORDER BY, so if several rows
            // share type and actid, which one comes back is not fixed.
            c = db.query("zytx_activitiesevent", null, whereClause, whereArgs,
                    null, null, null);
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
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first. Rows that toActivity turns into null are skipped. The list
                // is empty, not null, when nothing matches.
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
            // Same lookup as ActivitiesEventGetItemById. Returning from inside try still runs the
            // finally block, so the cursor and database are closed.
            if (c.getCount() > 0 && c.moveToFirst()) {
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
        // 0 means no row, no dbHelper or a failed query, so it can't be told apart from a stored
        // time of 0. With several rows for the type, the time of whichever row comes first is
        // returned.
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

        // The cache time is the wall-clock time of insertion, in milliseconds, the same unit
        // ActivitiesEventDetailGetTimebyId reads back.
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
        // The same 14 is passed to insertAppDetail below and to deleteAppDetailByType in
        // ActivitiesEventDetailDeleteItem, so the three values must stay equal.
        values.put("type", 14);

        try {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. That
            // case is only logged, and the transaction is still marked successful.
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
        // endTransaction must come before close. It commits only if setTransactionSuccessful was
        // reached.
        db.endTransaction();// 事务结束
        db.close();

        // insertAppDetail gets and closes its own database, so it runs after this one is closed
        // rather than inside the transaction. A failure there leaves the detail row in place.
        insertAppDetail(actdetail.getAppdetail(), 14);

        // true only means the helper, argument and database were present. It does not show that
        // either insert stored a row.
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

        // The detail is loaded first to reach its AppDetail. If the detail row or its AppDetail is
        // missing, the lookup gives null, nothing is deleted and false is returned.
        ActivitiesEventDetail aedetail = ActivitiesEventDetailGetItem(actid);
        if (aedetail == null) {
            return bRet;
        }

        AppDetail appdetail = aedetail.getAppdetail();
        if (appdetail != null) {
            // This runs before the writable database is taken here, because the delete helper
            // opens and closes the database itself.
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

        // A detail row alone is not enough: the result is null unless the AppDetail with the
        // detail's aid is also found.
        if (aedetail == null) {
            return null;
        }

        // The lookup goes by aid only, whatever type the AppDetail was stored under.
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
        // 0 when the row is missing, dbHelper is null or the query fails. Otherwise it is the
        // insertion time set by ActivitiesEventDetailAddItem.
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
        // Stores one row per call with a plain insert. Calling it again for the same aid adds
        // another row, and lookups by aid then take an unordered first match.
        HoLog.e("marshal==>", "marshal==>insertAppDetail===" + appDetail);
        if (dbHelper == null || appDetail == null) {
            HoLog.e("marshal==>", "marshal==>insertAppDetail===[2]");
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        // Column names written here must match the names toAppDetail reads. Any name that doesn't
        // match makes the read fail.
        ContentValues values = new ContentValues();
        if (values == null) {
            HoLog.e("marshal==>", "marshal==>insertAppDetail===[3]");
            return;
        }
        HoLog.e("marshal==>", "marshal==>insertAppDetail===[4]");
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

        // The getter is getRicd but the column is app_rcid. toAppDetail reads app_rcid back into
        // setRicd.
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

        // Screenshots are kept as one JSON string. parsePicsJSonString in toAppDetail must accept
        // what genPicsJSonString produces.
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

        try {
            // A failed insert returns -1 or throws. Either way it is only printed, and the caller
            // gets no result.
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
        // true if any row has this aid, whatever its type.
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
        // The cursor must be positioned on a row and include every column read below.
        // getColumnIndex gives -1 for a missing column, and reading -1 throws. That exception
        // reaches the caller's catch, which then returns null.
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

        // Rebuilds the snapshot list from the JSON stored under appDetail_pic by insertAppDetail.
        List<Pic> pics = appDetail.parsePicsJSonString(c.getString(c.getColumnIndex("appDetail_pic")));
        appDetail.setSnapshot(pics);

        return appDetail;
    }

    /**
     * 根据提供的AppID，返回对应的AppDetail对象
     */
    public static synchronized AppDetail getAppDetailByAppAid(int appAid) {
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
            // All columns are requested because toAppDetail looks each one up by name.
            c = db.query("zytx_appdetail", null, whereClause, whereArgs,
                    null, null, null);
            // With several rows for the aid, only the first, unordered, is converted.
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
        App app = null;

        // 查询条件
        String whereClause = "type=? AND app_aid=?";
        // Both type and aid must match, so the same aid stored under another type is not returned.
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
        Topic Topic = null;

        // 查询条件
        String whereClause = "type=? AND Topic_tid=?";
        // Only the first matching row is converted. Null is returned when none matches or the
        // query throws.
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
    public static synchronized Category getCategoryByTypeAndTidFromTopicList(
            int type, int Cid) {
        Category mcat = null;

        // 查询条件
        String whereClause = "type=? AND category_rcid=?";
        // Matches category_rcid, so the second argument is compared with the category's rcid
        // column.
        String[] whereArgs = {String.valueOf(type), String.valueOf(Cid)};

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
}
