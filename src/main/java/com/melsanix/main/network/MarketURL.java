/*
 * Builds, once per process, a shared set of static request URLs for the market server. The private
 * init reads the "model" meta-data entry (from the service when called through serviceInit,
 * otherwise from the application), the app version code, telephony identifiers, device model and
 * screen size. It joins them into the PHONE_INFO query suffix, then sets each URL field to
 * SERVICE_ROOT plus a page path, a "tmp" parameter and that suffix. The bInited flag turns every
 * later init call into a no-op. getWebUrl and addPhoneInfo decorate URLs afterwards, and
 * addPhoneInfo depends on init having run first.
 */
package com.melsanix.main.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.melsanix.main.service.BKService;
import com.melsanix.main.util.Util;

public class MarketURL {

	/**
	 * Shared by both entry points, so whichever of serviceInit or init runs first decides the
	 * values for the rest of the process.
	 */
	private static boolean bInited = false;

	/**
	 * Prefix of every URL. Changing it after the first init has no effect on fields that are
	 * already built.
	 */
	public static String SERVICE_ROOT = "http://api.market-service.example:7010";
	
	/**
	 * Each URL field stays null until init runs. After that it already holds a query string, so
	 * callers append further "&key=value" pairs.
	 */
	public static String URL_AD;
	public static String URL_TOPIC;
	public static String URL_TOPIC_APPLIST;
	public static String URL_CATEGORY;
	public static String URL_CATEGORY_APPLIST;
	public static String URL_PROMOTIONS;
	public static String URL_EVALUATION;
	public static String URL_PASTWEEK;
	public static String URL_EVALUATION_DETAIL;
	public static String URL_BG_CHECKUPDATE;
	public static String URL_USER_FEEDBACK;
	public static String URL_CHECK_UPDATE;
	public static String URL_BATCH_UPGRADE;
	public static String URL_USERACTION;
	public static String URL_APP_RECOMMEND;
	public static String URL_PROMOTION_NOTIFY;
	public static String URL_CREDIT_GET_SCORE;
	public static String URL_USER_INFO;
	public static String URL_USER_REGITER;
	public static String URL_USER_LOGIN;
	public static String URL_USER_FIND_PASSWORD;
	public static String URL_USER_RESET_PASSWORD;
	public static String URL_USER_UPDATE_INFO;
	public static String URL_SEARCH;
	public static String URL_SEARCH_KEYWORD;
	public static String URL_APP;
	public static String URL_REMARKLIST;
	public static String URL_AD_INFO;
	public static String URL_USER_REMARK;
	public static String URL_APPCOLLECT_OPERATION;
	public static String URL_APPCOLLECT_LIST;
	public static String URL_ACTIVITIESEVENT_LIST;
	public static String URL_ACTIVITIESEVENT_DETAIL;
	public static String URL_LOTTERY_RAFFLETICKET_LIST;
	public static String URL_LOTTERY_WINNINGRESULT_LIST;
	public static String URL_LOTTERY_WINPRIZEINFO_LIST;
	public static String URL_LOTTERY_DRAW;
	public static String URL_LOTTERY_CLAIM;
	public static String URL_LOTTERY_INTEGRAL;
	public static String URL_LOTTERY_INTEGRALING;
	public static String URL_CREDIT_RULE;
	public static String URL_INFERLOVE;


	public static String URL_MAIN_FAVOR_WEEKLY;

	/**
	 * Starts with "&", for example
	 * "&imsi=...&mid=default&gv=...&imei=...&pver=12&pm=Nexus5&lcd=720x1280&mac=". The mac value
	 * is always empty.
	 */
	public static String PHONE_INFO;

	/**
	 * The context must be a BKService, because the private init casts it to look up the service's
	 * own meta-data.
	 */
	public static void serviceInit(Context context){
		init(context,true);
	}
	/**
	 * For activities and other contexts; meta-data is read from the application entry instead.
	 */
	public static void init(Context context) {
		
		init(context,false);
	}
	
	private static void init(Context context,boolean isService){
		if (!bInited) {
		
			String target = "sampleuser";

			// channel id read from the "model" meta-data entry
			String mid = "default";
			// If the package or service is not found, the stack trace is printed and mid keeps
			// "default".
			try {
				if (isService) {
					
					// The cast throws ClassCastException for any other context type.
					ComponentName cn=new ComponentName(context,((BKService)context).getClass());
					ServiceInfo info=context.getPackageManager().getServiceInfo(cn,
							PackageManager.GET_META_DATA);
					if(info != null){
						mid =  info.metaData.get( "model" )
						.toString();
					}
					
				} else {
						ApplicationInfo appInfo = context.getPackageManager()
								.getApplicationInfo(context.getPackageName(),
										PackageManager.GET_META_DATA);
						if(appInfo != null){
							mid = appInfo.metaData.get( "model" )
							.toString();
						}
					}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
			// Yields the version code as text, or "none".
			String pver = getAppVersionCode(context);
			TelephonyManager tMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			String imsi = null;
			String imei = null;	
			
			// Without a telephony service both values stay null and are written into the suffix as
			// the text "null".
			if (tMgr != null) {
				imsi = tMgr.getSubscriberId();
				imei = tMgr.getDeviceId();
			}
			String phoneModel = "";
			final String model = android.os.Build.MODEL;
			if (null != model) {
				// Every space is removed, e.g. "Nexus 5" becomes "Nexus5"; runs of spaces only
				// yield empty pieces that add nothing.
				if (model.contains(" ")) {
					String[] ss = model.split(" ");
					for (String s : ss) {
						phoneModel += s;
					}
				} else {
					phoneModel = model;
				}
			}
			// Stays "0x0" when no display is returned; otherwise it is the display's pixel width
			// and height.
			int phoneWidth = 0, phoneHeight = 0;
			Display dm = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			if (null != dm) {
				phoneWidth = dm.getWidth();
				phoneHeight = dm.getHeight();
			}
			// Values are concatenated without URL encoding.
			PHONE_INFO = "&imsi="+ imsi
									+ "&mid="+mid
									+ "&gv="+ android.os.Build.VERSION.RELEASE + "&imei="+ imei
									+"&pver="+pver
									+ "&pm=" + phoneModel + "&lcd=" + phoneWidth
									+ "x" + phoneHeight
									+ "&mac=" ;

			// target is fixed, so every URL except URL_INFERLOVE carries the same tmp value.
			URL_MAIN_FAVOR_WEEKLY = SERVICE_ROOT + "/fpweekly.jsp?tmp="+target + PHONE_INFO;
			URL_AD = SERVICE_ROOT + "/fpadv.jsp?tmp="+target + PHONE_INFO;
			URL_TOPIC = SERVICE_ROOT + "/gettopic.jsp?tmp="+target + PHONE_INFO;
			URL_TOPIC_APPLIST = SERVICE_ROOT + "/getresbytid.jsp?tmp="+target + PHONE_INFO;
			
			URL_CATEGORY = SERVICE_ROOT + "/catinfo.jsp?tmp="+target + PHONE_INFO;
			URL_CATEGORY_APPLIST = SERVICE_ROOT + "/rinfobycatid.jsp?tmp="+target + PHONE_INFO;
			URL_PROMOTIONS = SERVICE_ROOT + "/apps.jsp?tmp="+target + PHONE_INFO;
			URL_EVALUATION = SERVICE_ROOT + "/csevaluation.jsp?tmp="+target + PHONE_INFO;
			URL_PASTWEEK =SERVICE_ROOT  + "/pastweek.jsp?tmp="+target + PHONE_INFO;
			URL_EVALUATION_DETAIL = SERVICE_ROOT +"/getec.jsp?tmp="+target + PHONE_INFO;
			
			URL_BG_CHECKUPDATE = SERVICE_ROOT + "/picupgrade.jsp?tmp="+target + PHONE_INFO;
			URL_USER_FEEDBACK = SERVICE_ROOT + "/userfeedback.jsp?tmp="+target + PHONE_INFO;

			URL_CHECK_UPDATE = SERVICE_ROOT + "/bkupgrade.jsp?tmp="+target + PHONE_INFO;
			URL_BATCH_UPGRADE =  SERVICE_ROOT + "/softupgrade.jsp?tmp="+target + PHONE_INFO;

			URL_USERACTION = SERVICE_ROOT + "/useract.jsp?tmp="+target + PHONE_INFO;
			URL_APP_RECOMMEND = SERVICE_ROOT + "/changeone.jsp?tmp="+target + PHONE_INFO;
			URL_PROMOTION_NOTIFY = SERVICE_ROOT + "/getnotify.jsp?tmp="+target + PHONE_INFO;

			URL_CREDIT_GET_SCORE = SERVICE_ROOT + "/getscore.jsp?tmp="+target + PHONE_INFO;
			URL_USER_INFO = SERVICE_ROOT + "/getuserinfo.jsp?tmp="+target + PHONE_INFO;

			URL_USER_REGITER = SERVICE_ROOT + "/userreg.jsp?tmp="+target + PHONE_INFO;
			URL_USER_LOGIN = SERVICE_ROOT + "/userlogin.jsp?tmp="+target + PHONE_INFO;
			URL_USER_FIND_PASSWORD = SERVICE_ROOT + "/getpass.jsp?tmp="+target + PHONE_INFO;
			URL_USER_RESET_PASSWORD = SERVICE_ROOT + "/mpass.jsp?tmp="+target + PHONE_INFO;
			URL_USER_UPDATE_INFO = SERVICE_ROOT + "/updateuserinfo.jsp?tmp="+target + PHONE_INFO;

			URL_SEARCH = SERVICE_ROOT + "/searchgame.jsp?tmp="+target + PHONE_INFO;
			URL_SEARCH_KEYWORD = SERVICE_ROOT +"/getkeywords.jsp?tmp="+target + PHONE_INFO;
			URL_APP = SERVICE_ROOT +"/gamedetail.jsp?tmp="+target + PHONE_INFO;
			URL_AD_INFO = SERVICE_ROOT +"/getpicadinfo.jsp?tmp="+target + PHONE_INFO;
			URL_USER_REMARK = SERVICE_ROOT +"/userremark.jsp?tmp="+target + PHONE_INFO;
			URL_REMARKLIST = SERVICE_ROOT +"/remarklist.jsp?tmp="+target + PHONE_INFO;
			URL_APPCOLLECT_OPERATION =SERVICE_ROOT+ "/usercollect.jsp?tmp="+target + PHONE_INFO;
			URL_APPCOLLECT_LIST =SERVICE_ROOT+ "/collectlist.jsp?tmp="+target + PHONE_INFO;
			URL_ACTIVITIESEVENT_LIST =SERVICE_ROOT+ "/actlist.jsp?tmp="+target + PHONE_INFO;
			URL_ACTIVITIESEVENT_DETAIL =SERVICE_ROOT+ "/getactiondetail.jsp?tmp="+target + PHONE_INFO;
			
			URL_LOTTERY_RAFFLETICKET_LIST =SERVICE_ROOT+ "/getraffleticket.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_WINNINGRESULT_LIST =SERVICE_ROOT+ "/getprizelist.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_WINPRIZEINFO_LIST =SERVICE_ROOT+ "/getwinprizeinfos.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_DRAW =SERVICE_ROOT+ "/getprize.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_CLAIM =SERVICE_ROOT+ "/claimprize.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_INTEGRAL = SERVICE_ROOT + "/getclaimlist.jsp?tmp="+target + PHONE_INFO;
			URL_LOTTERY_INTEGRALING = SERVICE_ROOT + "/claimprizebyscore.jsp?tmp="+target + PHONE_INFO;
			
			URL_CREDIT_RULE = SERVICE_ROOT +"/getscorerule.jsp?tmp="+target + PHONE_INFO;
			// This URL has no tmp parameter, so its query begins "?&imsi=".
			URL_INFERLOVE = SERVICE_ROOT+"/guessyoulike.jsp?" + PHONE_INFO;

			// Set only after every field is assigned, so an exception above leaves it false and
			// the next call runs the whole setup again.
			bInited = true;
		}
}
	

	/**
	 * get webView Url of content,add network'type to url;
	 */
	public static String getWebUrl(String url, Context context) {
		// The result has "&nettype=wifi" when Util.checkNet passes and Wi‑Fi is enabled,
		// "&nettype=mobile" when checkNet passes without Wi‑Fi, and no suffix when checkNet fails.
		// The input must already contain a query string.
		String Url;
		if (Util.checkNet(context)) {
			if (Util.isWifiEnabled(context)) {
				Url = url + "&nettype=wifi";

			} else {
				Url = url + "&nettype=mobile";

			}

		} else {
			Url = url;

		}
    // Logs the input url, not the decorated one.
    Log.v("url", "url:"+ url);
		// Url can be null here only when url was null and checkNet returned false.
		if(Url == null){
			return null;
		}

		return Url;

	}

	
	/**
	 * ctx is not used. The result depends on PHONE_INFO, which init fills.
	 */
	public static String addPhoneInfo(String url,Context ctx){
		if(url == null){
					return null;
			}else{
			return url +MarketURL.PHONE_INFO;
					
			}
	}
	
	
	/**
	 * Tags for where a request comes from.
	 */
	public enum SOURCE_TYPE {
		SOURCE_TYPE_AD,
		SOURCE_TYPE_RECOMMENDED,
		SOURCE_TYPE_LIST,
		SOURCE_TYPE_PROPMOTIONS,
		SOURCE_TYPE_BKFISHPROTOCOL;

		/**
		 * Maps an ordinal back to a constant, e.g. 1 gives SOURCE_TYPE_RECOMMENDED. Anything
		 * outside 0..4 throws instead of returning null.
		 */
		public static SOURCE_TYPE valueOf(int ordinal) {
			if (ordinal < 0 || ordinal >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ordinal];
		}
	}
	
	
	 /**
	  * Reads this package's own versionCode, e.g. 12 becomes "12". A code of 0 or any exception
	  * during the lookup gives "none".
	  */
	 public static String getAppVersionCode(Context context) {
	        String versionCode = null;
	        try {
	            PackageManager pm = context.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	            if (pi.versionCode != 0)
	                versionCode = String.valueOf(pi.versionCode);
	        } catch (Exception ignore) {
	        }

	        if (versionCode == null) versionCode = "none";
	        return versionCode;
	    }
}
