package com.melsanix.main.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsanix.main.UserActionRecord;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the app's SQLite tables. Every public method is synchronized on the class,
 * opens its own connection through dbHelper and closes it before returning. Each one does nothing,
 * or returns its default, while dbHelper is null.
 */
public class MarketDB
{
    private static DBHelper dbHelper = null;
    
    /**
     * Deletes the stored search keywords of one type. Errors are printed, not thrown.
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
     * Reads the row the cursor is on; the caller moves the cursor. A column that is absent makes
     * getColumnIndex return -1, and the getter then throws. The caller catches that and keeps the
     * rows already read.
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
            // One transaction makes the whole list a single commit instead of one disk sync per
            // row.
            db.beginTransaction();
            for (UpdateInfo info : infoList)
            {
                // Numeric fields are always put. String fields are put only when they are non-null
                // and non-empty.
                values.put("AppUpdate_aid", info.getAid());
                String temp = info.getApkp();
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
                // insert reports a failed row by returning -1 rather than throwing, so one bad row
                // does not stop the batch.
                db.insert("zytx_appupdate", null, values);
            }
            // This must come before endTransaction, or the batch is rolled back.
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
     * Returns null only when dbHelper is null. Otherwise it returns a list, which is empty when
     * there are no rows. After a read error it holds the rows read before the failure.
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
                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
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
     * Counts by querying the whole table. Returns 0 on a missing helper or any error.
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
     * Removes every pending update row.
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
     * Deletes the update rows whose AppUpdate_apkp equals packageName, then refreshes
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
        
        // This runs after the connection above is closed, because the count opens its own. The
        // class lock is reentrant, so calling it while still holding the lock cannot deadlock. It
        // runs even when the delete threw.
        Constants.updateCount = getAppUpdateInfoListCount();
    }
    
    /**
     * Adds one row keyed by aid and day. Nothing is written if dbHelper, userAction or the system
     * time string is null.
     */
    public static synchronized void insertUserAction(UserAction userAction)
    {
        if ((null == dbHelper) || (null == userAction))
        {
            return;
        }
        // Only the null check on this value matters. The day key written below is
        // UserActionRecord.newTimeString_userAction.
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
     * The check and the update or insert happen under one class lock, so no other MarketDB call
     * can add the same row between them. For an existing row, only action 0 changes anything: it
     * adds one to useraction_ts. A new row is stored with whatever ts the userAction carries.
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
        // Only SQLException is caught here. Other runtime exceptions reach the caller after the
        // finally block closes the connection.
        try
        {
            // The value in times is spliced in as a column name, so it must be one, as in the only
            // call shown. The day value is spliced in without quotes.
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
     * Returns false on a missing helper or on any query error. recordUserAction then falls through
     * to inserting a new row.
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
     * useraction_ymd is read back as a long, so the stored day string has to be numeric to
     * round-trip.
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
     * Returns null when dbHelper is null and an empty list when no row matches the day. Otherwise
     * it returns every row stored for that day.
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
            
            // The count check above guarantees a first row, which is why a do-while can read
            // before advancing.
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
     * Removes all action rows for one day, typically after getUserAction has read them.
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
        
        try
        {
            // insert returns the new row ID, not a count, or -1 on failure, so a value above 0
            // means a row was added.
            long rows = db.insert("zytx_favorites", null, values);
            if (rows > 0)
            {
                HoLog.i("DB", "FavoritesAddItem success,rows=" + rows);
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
        // The transaction ends whether or not the insert threw. Without setTransactionSuccessful
        // it rolls back.
        db.endTransaction();
        db.close();
        return true;
    }
    
    // 根据应用ID删除相应的收藏项目
    public static synchronized boolean FavoritesDeleteItem(String account, App item, int type)
    {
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
            // Returning inside the try still runs the finally block, so the cursor and connection
            // are closed.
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
     * Inserts the whole list in one transaction, with the same type and timestamp on every row.
     * Each item overwrites every key, so no field carries over from the previous item. An empty
     * list commits nothing and returns true.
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
                // A failed insert returns -1 without throwing, so it is only logged and the batch
                // goes on. Only a thrown exception sets bError.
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
            // Reached only when no insert threw, so the batch is committed as a whole.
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
    
}
