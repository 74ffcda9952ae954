package com.melsanix.main.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.Ads;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UserAccount;
import com.melsanix.main.pojo.Wap;
import com.melsanix.main.util.HoLog;

import java.util.ArrayList;
import java.util.List;

public class MarketDB {

	private static DBHelper dbHelper;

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
						Category mcat = getCategoryByTypeAndTidFromTopicList(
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

			// a null item leaves cv as it is and still gets inserted
			if (item != null) {
				switch (item.getType()) {
				case 0:
					break;
				case 1: {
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

		if (!insertAppListByType(applist, Type)) {
			return false;
		}

		insertToCategory(catlist, Type);

		insertTopic(topiclist, Type);

		ActivitiesEventAddItemList(actlist, Type);

		bRet = true;
		return bRet;
	}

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
						Category mcat = getCategoryByTypeAndTidFromTopicList(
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
}
