/*
 * Records user actions in MarketDB and groups them into day-long periods for upload. Static fields
 * mirror Preference entries: the "new" time and start count describe the current period, and the
 * "old" time and count describe the previous period awaiting upload. Writing an action or counting
 * an app start first calls updateUserActionDate. Once a day has passed, that deletes the old
 * period's stored actions, moves new to old, resets the counts, uploads the old period on a
 * background thread and starts a fresh period. It also keeps one pending install, which
 * recordInstallSucceed matches by package name.
 */
package com.melsanix.main;

import android.content.Context;
import android.text.format.DateUtils;

import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketService;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.UserAction;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Util;

public class UserActionRecord {
	/**
	 * Only one pending install is held: recordInstalling overwrites it, and a matching
	 * recordInstallSucceed clears it.
	 */
	private static App installingApp = null;
	/**
	 * The two-minute wait thread started by recordInstalling. It nulls this field when it ends,
	 * but only while the field still points to it.
	 */
	private static Thread thread = null;
	static long oldTime_userAction = -1;
	/**
	 * Start of the current period in milliseconds. It is -1 until loaded, and 0 after the current
	 * period has been uploaded, which makes the next check report a full day elapsed.
	 */
	static long newTime_userAction = -1;
	/**
	 * App starts in the current period; -1 means not yet loaded from preferences.
	 */
	static int newstarttimes_userAction = -1;
	/**
	 * Compact date strings for the current and previous periods. "0" marks a period with nothing
	 * left to upload.
	 */
	public static String newTimeString_userAction = null;
	public static String oldTimeString_userAction = null;
	static String USERACTION_OLDTIME = "oldtimeuseraction";
	static String USERACTION_NEWTIME = "newtimeuseraction";
	static String USERACTION_STARTTIMES_OLD = "oldstarttimesuseraction";
	static String USERACTION_STARTTIMES_NEW = "newstarttimesuseraction";
	
	
	public static void recordUserAction(final App app, final int type, final Context context) {
		// An aid of 0 is treated the same as no app.
		if( app == null || app.getAid() == 0 ) {
			return ;
		}
		final UserAction userAction = new UserAction();
		if( userAction == null ) {
			return ;
		}
		userAction.setAid(app.getAid());
		// Only type 0 (install succeeded) is handled; any other type records nothing.
		switch (type) {
		case 0:
			userAction.setTs(1);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The database write runs on a new thread, so the caller does not block.
					// recodeDB may roll the period first.
					recodeDB(context, type, userAction);
				}
			};
			if( runnable != null ) {
				Thread thread = new Thread(runnable);
				if( thread != null ) {
					thread.start();
				}
			}
			break;
		}
	}
	
	public static void recordInstalling(App app, Context context) {
		if( thread != null ) {
			thread.interrupt();
		}
		installingApp = app;
		Runnable runnable = new Runnable() {	
			@Override
			public void run() {
				try {
					Thread.sleep(DateUtils.MINUTE_IN_MILLIS*2);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// The identity check stops a superseded thread from nulling the field that now
					// points to its replacement.
					if( thread == Thread.currentThread() ) {
						thread = null;
					}
					return ;
				}
				//finish, run this code
				if( thread == Thread.currentThread() ) {
					thread = null;
				}
			}
		};
		if( runnable != null ) {
			thread = new Thread(runnable);
			if( thread != null ) {
				thread.start();
			}
		}
	}
	
	public static App recordInstallSucceed(String packagename, Context context) {
		App app = null;
		if( installingApp == null ) {
			return app;
		}
		// A non-matching package leaves the pending install in place and returns null.
		if( installingApp.getApkp().equals(packagename) ) {
			if( thread != null ) {
				thread.interrupt();
			}
			app = installingApp;
			recordUserAction(installingApp, 0, context);
			installingApp = null;
		}
		return app;
	}
	
	private static void recodeDB(Context context, int type, UserAction userAction) {
		updateUserActionDate(context);
		MarketDB.recordUserAction(context, type, userAction);
	}
	

	
	/**
	 * Returns 1 when at least a day has passed since the period start, 0 if not, and -1 if no date
	 * is available. The start is loaded lazily, first from the field, then from the preference,
	 * and otherwise from today's date, which is then saved. For example, a start of 00:00 on one
	 * day and a current time of 00:00 the next day differ by 86,400,000 ms, so it returns 1.
	 */
	public static  int  isDelayUserActionPeriod(Context context){
		if (newTime_userAction == -1) {
			if(newTimeString_userAction == null){
				newTimeString_userAction = Preference.getUserActionTime(context, USERACTION_NEWTIME);
				if (newTimeString_userAction == null) {
					newTimeString_userAction = Util.getSystemDateCompact();
					if (newTimeString_userAction == null) {
						return  -1;
					}
					Preference.saveUserActionTime(context, USERACTION_NEWTIME, newTimeString_userAction);
				}
			}
			newTime_userAction = Util.compactDateToMillis(newTimeString_userAction);
		}
		long time = System.currentTimeMillis();
	    if( time - newTime_userAction >= DateUtils.DAY_IN_MILLIS ){  
			return 1;
	    }else{
	    	return 0;
	    }
		
	}
	
	/**
	 * Being static synchronized, concurrent rolls through this path run one at a time.
	 */
	private static synchronized void updateUserActionDate(Context context) {
		if( isDelayUserActionPeriod(context) == 1) {
			myFuncUpdateInfo(context);
		}
	}
	
	/**
	 * Rolls the period regardless of how much time has passed.
	 */
	public static void myFuncUpdateUserAction(Context context){
		myFuncUpdateInfo(context);
	}

	private static void myFuncUpdateInfo(Context context) {
		String oldTime = Preference.getUserActionTime(context, USERACTION_OLDTIME);
		if (oldTime != null && !oldTime.equals("0")) {
			MarketDB.deleteUserAction(oldTime); //delete recorded user actions
		} 
		// When the current period was already uploaded ("0"), it is not moved to old, so it is not
		// uploaded again.
		if (!"0".equals(newTimeString_userAction)) {
			oldTimeString_userAction = newTimeString_userAction;
			Preference.saveUserActionTime(context, USERACTION_OLDTIME, oldTimeString_userAction);
			if (newstarttimes_userAction == -1) {
				newstarttimes_userAction = Preference.getUserActionStartTimes(context, USERACTION_STARTTIMES_NEW);
			}
			// The current count becomes the old period's count, and the new count restarts at 0 in
			// both the field and the preferences.
			Preference.saveUserActionStartTimes(context, USERACTION_STARTTIMES_OLD, newstarttimes_userAction);   
			newstarttimes_userAction = 0;
			Preference.saveUserActionStartTimes(context, USERACTION_STARTTIMES_NEW, newstarttimes_userAction);
			
			uploadingUserAction(context);
		}
		// If no date is available, the current period keeps its earlier values.
		String time = Util.getSystemDateCompact();
		if (time != null) {
			newTimeString_userAction = time;
			Preference.saveUserActionTime(context, USERACTION_NEWTIME, newTimeString_userAction);
			newTime_userAction = Util.compactDateToMillis(newTimeString_userAction);
		}	
	}
	
	public static void uploadingUserAction(final Context context) {
		// Loaded lazily; a missing preference is initialised to "0", which means there is nothing
		// to upload.
		if( oldTimeString_userAction == null ) {
			oldTimeString_userAction = Preference.getUserActionTime(context, USERACTION_OLDTIME);
			if( oldTimeString_userAction == null ) {
				oldTimeString_userAction = "0";
				Preference.saveUserActionTime(context, USERACTION_OLDTIME, oldTimeString_userAction);
			}
		}
		if (oldTimeString_userAction != null && !oldTimeString_userAction.equals("0")) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					int startOldTimes = Preference.getUserActionStartTimes(context,
							USERACTION_STARTTIMES_OLD);
					// The old period is uploaded with its start count as a string. Only on success
					// is it marked "0".
					boolean ret = MarketService.userActionUploading(oldTimeString_userAction, Integer.toString(startOldTimes), context);
					if (ret) {
						oldTimeString_userAction = "0";
						Preference.saveUserActionTime(context, USERACTION_OLDTIME, oldTimeString_userAction); 
						
						// If the current period is also a day old, it is uploaded too and marked
						// "0" with its count reset, so the next check rolls to a fresh period.
						if( UserActionRecord.isDelayUserActionPeriod(context) == 1 ) {
							int startNewTimes = Preference.getUserActionStartTimes(context,
									USERACTION_STARTTIMES_NEW);
							boolean retnew = MarketService.userActionUploading(newTimeString_userAction, Integer.toString(startNewTimes), context);
							if( retnew ) {
								newTime_userAction = 0;
								newTimeString_userAction = "0";
								Preference.saveUserActionTime(context, USERACTION_NEWTIME, newTimeString_userAction);
								
								newstarttimes_userAction = 0;
								Preference.saveUserActionStartTimes(context, USERACTION_STARTTIMES_NEW, newstarttimes_userAction);
							}
						}
					}
				}
			};
			if( runnable != null ) {
				Thread thread = new Thread(runnable);
				if( thread != null ) {
					thread.start();
				}			
			}
		}
	}

	public static void recordStartTimes(Context context) {
		// The count is loaded before a possible roll, which resets it to 0. The increment then
		// makes the first start of a new period count as 1.
		if (newstarttimes_userAction == -1) {
			newstarttimes_userAction = Preference.getUserActionStartTimes(context, USERACTION_STARTTIMES_NEW);
		}
		updateUserActionDate(context);
		Preference.saveUserActionStartTimes(context, USERACTION_STARTTIMES_NEW, ++newstarttimes_userAction);
	}
}
