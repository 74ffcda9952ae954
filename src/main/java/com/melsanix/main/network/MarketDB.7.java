package com.melsanix.main.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.melsanix.main.R;
import com.melsanix.main.pojo.ClaimPrizeAddress;
import com.melsanix.main.pojo.UserInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.util.HoLog;

// Local database access: the shared database handle, the helper that creates
// and upgrades the local tables, and static methods that read and write user,
// account, prize address and user information rows.
public class MarketDB {


	private static DBHelper dbHelper;

	public synchronized static boolean UserUpdatePwd(String account, String password) {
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
		} catch (Exception e) {
		
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return userInfo;
	}
	
	
	public synchronized static boolean UpdateUserInfo(
			int updateid, UserInfo userInfo) {
		if (null == userInfo) {
			return false;
		}
		SQLiteDatabase db = MarketDB.dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		switch (updateid) {
		case R.id.Login_A_textview_nn:
			cv.put("userinfo_nn", userInfo.getNn());
			break;
		case R.id.Login_A_textview_sex:
			cv.put("userinfo_sex", userInfo.getSex());
			break;
		case R.id.Login_A_textview_bd:
			cv.put("userinfo_bd", userInfo.getBd());
			break;
		case R.id.Login_A_textview_moblie:
			cv.put("userinfo_mobile", userInfo.getMobile());
			break;
		case R.id.Login_A_textview_loc:
			cv.put("userinfo_loc", userInfo.getLoc());
			break;
		case R.id.Login_A_textview_email:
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

	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, "com.zytx.homarket.db", null, 22);
		}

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
