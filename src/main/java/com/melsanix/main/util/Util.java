/*
 * Static helpers for the market client: formatting byte sizes, installing, uninstalling and
 * launching apps, opening detail, topic, category, event, lottery, expiry and evaluation screens
 * through intents, building share requests, sorting app lists, and reading network, display and
 * date state. The launch paths chain together: startApp picks startAndroidApp or startWebApp,
 * startAndroidApp may call getApkPackage to fill in a package name, and startWebApp falls back to
 * openWeb. The three nested comparators back the sort methods. Stored state is read or written
 * through SharedPreferences, the Preference helper and MarketDB, for example in checkMarketUpdate
 * and checkDeleteAppDetailTable.
 */
package com.melsanix.main.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.UserActionRecord;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.Prize;
import com.melsanix.main.pojo.ShareElementData;
import com.melsanix.main.pojo.ShareImage;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.ui.ActivitiesEventDetailActivity;
import com.melsanix.main.ui.ApplicationDetailActivity;
import com.melsanix.main.ui.CategoryActivity;
import com.melsanix.main.ui.EvaluationDetailActivity;
import com.melsanix.main.ui.ExpiryActivity;
import com.melsanix.main.ui.GameDetailActivity;
import com.melsanix.main.ui.MainLotteryActivity;
import com.melsanix.main.ui.ShareListActivity;
import com.melsanix.main.ui.SpecialTopicAppActivity;
import com.melsanix.main.ui.UserInfoManageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Holds only static methods and three static nested comparators and has no fields, so all state
 * comes from the Context, the objects passed in, and stored preferences or databases.
 */
public class Util {


	
	/**
	 * 计算listview的高度
	 * 
	 * @param height
	 *            额外增加的高度
	 */
	public static void setListViewHeight(ListView lv, int height) {
		// 获得listview对应的adapter
		ListAdapter la = lv.getAdapter();
		// A null adapter leaves the layout params untouched, so the list keeps its current height.
		if (la != null) {
			// 总高度
			int h = 0;
			int cnt = la.getCount();

			// 计算所有列表项的高度
			for (int i = 0; i < cnt; i++) {
				// Passing null as the convert view makes the adapter build a fresh view for each
				// row. measure(0, 0) uses unspecified specs, so each row reports its unconstrained
				// height.
				View item = la.getView(i, null, lv);
				// 计算子项View的宽和高
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}

			ViewGroup.LayoutParams lp = lv
					.getLayoutParams();
			// Each gap between items adds one divider, so cnt items have cnt - 1 dividers and an
			// empty list has none.
			// Example: 3 items of 50 px, a 2 px divider and an extra height of 10 give 150 + 4 +
			// 10 = 164.
			lp.height = h + (lv.getDividerHeight() * Math.max(cnt - 1, 0)) + height;
			// 设置listview的高度，dividerHeight是每个子项之间的间隔
			lv.setLayoutParams(lp);
		}
	}

	/**
	 * Divides by 1024 step by step and returns at the first unit whose value is below 1024,
	 * rounded half up to two decimals. Example: 1536 gives kiloByte 1.5 and megaByte below 1, so
	 * the result is 1.50KB.
	 */
	public static String formatSize(double size) {
		String result = null;

		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Bytes are not rounded and the double is printed directly, so 500 reads 500.0Byte(s).
			result = size + "Byte(s)";
			return result;
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Going through Double.toString keeps the shortest decimal form of the double, so
			// rounding works on the printed value rather than the full binary expansion.
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			if (result1 != null) {
				result = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
						.toPlainString()
						+ "KB";
				return result;
			}
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			if (result2 != null) {
				result = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
						.toPlainString()
						+ "MB";
				return result;
			}
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			if (result3 != null) {
				result = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
						.toPlainString()
						+ "GB";
				return result;
			}
		}
		// Anything of 1024 GB or more falls through to terabytes, with no larger unit, so very
		// large sizes only grow the TB figure.
		BigDecimal result4 = new BigDecimal(teraBytes);
		if (result4 != null) {
			result = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString()
					+ "TB";
			return result;
		}
		return result;
	}

	/**
	 * <p>
	 * 安装应用程序
	 * </p>
	 * 
	 * @param context
	 *            当前上下文
	 * @param app
	 *            待安装的应用
	 */
	public static boolean installAPK(Context context, App app) {

		String packageName = context.getApplicationContext().getPackageName();
		String apk_id = app.getApkp();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification id 1 is cancelled only when the APK being installed has this app's own
		// package name. Ids for the app's aid and 0 are always cancelled before the file check.
		if (packageName.equals(apk_id)) {
			nm.cancel(1);
		}

		try {
			nm.cancel(app.getAid());
			nm.cancel(0);
			File file = new File(app.getSavePath());
			// The check runs before the install is recorded, so a missing file is not logged as
			// installing.
			if (!file.exists()) {
				Toast.makeText(context,
						R.string.hoduola_notifymgr_apknotexist,
						Toast.LENGTH_LONG).show();
				// This path and a caught exception return false. Every other path returns true.
				return false;
			}
			// The install is recorded before the installer starts, so it is recorded whatever the
			// user then does in the installer.
			UserActionRecord.recordInstalling(app, context);
			Uri uri = Uri.fromFile(new File(app.getSavePath()));
			Intent i = new Intent(Intent.ACTION_VIEW);
			if (uri == null || i == null) {
				return true;
			}
			// NEW_TASK lets the installer start even when context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The package-archive MIME type routes the file URI to the system package installer.
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(i);
		}

		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	public static void uninstallAPK(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		if (intent == null) {
			return;
		}
		// The package: URI names the app for the system uninstall prompt. The method returns at
		// once and does not report whether the user confirmed.
		intent.setData(Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动android本地应用，如果应用未取得其包名，则勿可强行启动该包，其包名通过apk文件定位
	 */
	public static void startAndroidApp(Context context, App app) {
		if (app == null) {
			return;
		}
		// The package name is sought from three sources in order: the App field, the archive at
		// its save path through getApkPackage (which stores the name into app), and the name
		// MarketDB kept from earlier downloads. If all three fail, a toast is shown.
		if (app.getApkp() == null) {
			/* 尝试获取包名信息 */
			Util.getApkPackage(context, app);
		}
		String packageName = app.getApkp();
		if (packageName == null) {
			/* 查询下载过的包名 */
			packageName = MarketDB.getPackageName(app);
		}
		if (packageName == null) {
			Toast.makeText(context,
					R.string.com_zytx_homarket_applist_cannotstart,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which leads to the same toast.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null || context == null) {
			Toast.makeText(context,
					R.string.com_zytx_homarket_applist_cannotstart,
					Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * 启动应用的链接地址，优先使用UC浏览器，如果未安装，则使用系统浏览器打开
	 * 
	 * @param app
	 */
	public static void startWebApp(Context context, App app,
			TJServiceInterface BKService) {
		String url = app.getRurl();
		if (url == null) {
			Toast.makeText(context,
					R.string.com_zytx_homarket_applist_cannotopenweb,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The URL is rewritten twice through MarketURL, first adding phone info and then through
		// getWebUrl, before any browser is chosen.
		url = MarketURL.addPhoneInfo(url, context);
		url = MarketURL.getWebUrl(url, context);
		if (BKService != null) {
			App uc = BKService.srvGetAppFromInstalledList("com.UCMobile");
			if (uc != null) {
				try {
					if (url.startsWith("http") == false) {
						url = "http://" + url; // The startActivity need a
												// protocolTag with url
					}
					Uri uri = Uri.parse(url);
					Intent it = new Intent();
					if (it == null) {
						return;
					}
					it.setAction(Intent.ACTION_VIEW);
					it.setData(uri);
					// The explicit component points straight at that browser's main activity. If
					// that class cannot be started, startActivity throws and the catch falls back
					// to openWeb.
					it.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
					context.startActivity(it);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// UC浏览器启动失败时改用系统浏览器
					Util.openWeb(context, url);
				}
			} else {
				Util.openWeb(context, url);
			}
		} else {
			Util.openWeb(context, url);
		}
	}

	/**
	 * 按应用类型启动：1 为本地应用，2、3 为网页应用
	 * 
	 * @param context
	 * @param app
	 * @param BKService
	 */
	public static void startApp(Context context, App app,
			TJServiceInterface BKService) {
		if (app == null) {
			return;
		}
		// Type 1 starts an installed app, types 2 and 3 open the app's web URL, and any other type
		// does nothing.
		switch (app.getRtype()) {
		case 1:
			Util.startAndroidApp(context, app);
			break;
		case 2:
		case 3:
			Util.startWebApp(context, app, BKService);
			break;
		default:
			break;
		}
	}

	/**
	 * 启动activity返回游戏或应用道玩的详情数据
	 * 
	 * @param context
	 * @param app
	 * @param IsShowRecommendApps是否显示推荐应用
	 * @param type
	 */
	public static void startAppActivity(Context context, App app,
			boolean IsShowRecommendApps, MarketURL.SOURCE_TYPE type, boolean getresult) {
		if (app == null) {
			return;
		}
		Intent in = new Intent();
		if (in == null) {
			return;
		}

		HoLog.e("启动Activity", "启动Activity   app.getClassifyType()=" + app.getClassifyType());
		// A classifyType of 1 opens the application detail screen and every other value opens the
		// game detail screen. Both screens receive the same extras.
		if(app.getClassifyType() == 1){
			in.setClass(context, ApplicationDetailActivity.class);
			
		}else{
			in.setClass(context, GameDetailActivity.class);
		}

	
		
		Bundle bundle = new Bundle();
		if (bundle == null) {
			return;
		}
		// The flag travels as the string Y or N, not as a boolean, so the receiving screen must
		// read it with getString.
		if (IsShowRecommendApps == true) {
			bundle.putString("IsShowRecommendApps", "Y");
		} else {
			bundle.putString("IsShowRecommendApps", "N");
		}
		// The source type is sent as its enum ordinal, so reordering the SOURCE_TYPE constants
		// changes what receivers decode.
		bundle.putInt("sourcetype", type.ordinal());
		if(app.getClassifyType() == 1){
			bundle.putSerializable("APP", app);// 向Activity传递数据
		}else{
			bundle.putSerializable("APP", app);// 向Activity传递数据
		}
		

		in.putExtras(bundle);
		// With getresult true, the context must be an Activity or the cast throws
		// ClassCastException. Every result start in this class uses request code 23 except the
		// share screens, which use 119.
		if (getresult) {
			((Activity) context).startActivityForResult(in, 23);
		} else {
			context.startActivity(in);

		}
	}
	
	public static void startAppActivity(Context context, App app,
			boolean IsShowRecommendApps, MarketURL.SOURCE_TYPE type){
		// Delegates with getresult false, so the Activity cast is never reached.
		Util.startAppActivity(context, app, IsShowRecommendApps, type, false);
	}

	/**
	 * 启动activity返回专题数据
	 * 
	 * @param context
	 * @param topic
	 */
	public static void startTopicActivity(Context context, Topic topic,
			boolean getresult) {
		// A null topic starts nothing.
		if (topic != null) {
			Intent i = new Intent(context, SpecialTopicAppActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("topic", topic);
			i.putExtras(b);

			if (getresult) {
				((Activity) context).startActivityForResult(i, 23);
			} else {
				context.startActivity(i);

			}
		}
	}
	
	public static void startTopicActivity(Context context, Topic topic){
		Util.startTopicActivity(context, topic, false);
	}

	/**
	 * 启动activity返回分类数据
	 * 
	 * @param context
	 * @param cat
	 */
	public static void startCategoryActivity(Context context, Category cat,
			boolean getresult) {
		if (cat != null) {
			Intent intentcat = new Intent(context, CategoryActivity.class);
			// The category is attached twice, as the mcat extra and under category in a bundle.
			// putExtras merges both into the same extras, so receivers may read either key.
			intentcat.putExtra("mcat", cat);
			Bundle bb3 = new Bundle();
			bb3.putSerializable("category", cat);
			intentcat.putExtras(bb3);
			if (getresult) {
				((Activity) context).startActivityForResult(intentcat, 23);
			} else {
				context.startActivity(intentcat);
			}
		}
	}
	
	public static void startCategoryActivity(Context context, Category cat){
		Util.startCategoryActivity(context, cat, false);
	}

	/**
	 * 启动activity返回活动数据
	 * 
	 * @param context
	 * @param act
	 */
	public static void startActivitiesEventDetailActivity(Context context,
			ActivitiesEvent act, boolean getresult) {
		if (act != null) {
			Intent intentact = new Intent(context,
					ActivitiesEventDetailActivity.class);
			// As with categories, the event is stored under both mact and activity.
			intentact.putExtra("mact", act);
			Bundle bunact = new Bundle();
			bunact.putSerializable("activity", act);
			intentact.putExtras(bunact);
			if (getresult) {
				((Activity) context).startActivityForResult(intentact, 23);
			} else {
				context.startActivity(intentact);
			}
		}
	}
	
	public static void startActivitiesEventDetailActivity(Context context,
			ActivitiesEvent act){
		Util.startActivitiesEventDetailActivity(context, act, false);
	}

	/**
	 * 启动抽奖界面
	 * 
	 * @param context
	 */
	public static void startLotteryActivity(Context context, boolean getresult) {
		Intent mIntentLottery = new Intent(context, MainLotteryActivity.class);
		if (mIntentLottery != null) {
			// As in startAppActivity, getresult requires an Activity context and uses request code
			// 23.
			if (getresult) {
				((Activity) context).startActivityForResult(mIntentLottery, 23);
			} else {
				context.startActivity(mIntentLottery);
			}
		}
	}
	
	public static void startLotteryActivity(Context context){
		Util.startLotteryActivity(context, false);
	}

	/** 启动 个人信息界面 */
	public static void startUserInfoActivity(Context context) {
		Intent i = new Intent(context, UserInfoManageActivity.class);
		context.startActivity(i);
	}

	/**
	 * 如果应用没有指定包名，则通过下载的安装包获得该应用包名
	 * 
	 * @param app
	 */
	public static void getApkPackage(Context context, App app) {
		// Only fills in a missing package name, so an existing one is kept even if the archive
		// says otherwise. It changes app in place and returns nothing, so callers read
		// app.getApkp() afterwards, as startAndroidApp does.
		if (app.getApkp() == null) {
			File apk = new File(app.getSavePath());
			if (apk.exists()) {
				PackageManager pm = context.getPackageManager();
				// getPackageArchiveInfo parses the APK file without installing it. When parsing
				// fails it returns null, which leaves the name null.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(
						apk.getAbsolutePath(),
						-1);
				if (packageInfo != null) {
					HoLog.e("parse apk", packageInfo.packageName);
					app.setApkp(packageInfo.packageName);
				}
			}
		}
	}

	/**
	 * 分享应用程序
	 * 
	 * @param context
	 *            源Activity
	 * @param appDetail
	 *            应用程序详情
	 */
	static public void shareApp(Activity context, AppDetail appDetail) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (intent == null) {
			return;
		}
		Intent mIntent = new Intent(context, ShareListActivity.class);
		if (mIntent == null) {
			return;
		}
		// The payload takes the detail's name, brief, web URL and aid with source 1 and goes to
		// the share list screen as an extra. The result returns to the caller's onActivityResult
		// with request code 119.
		ShareElementData sharedata = new ShareElementData();
		sharedata.setTitle(appDetail.getRn());
		sharedata.setBrief(appDetail.getBrief());
		sharedata.setUrl(appDetail.getRurl());
		sharedata.setAid(appDetail.getAid());
		sharedata.setSource(1);
		ShareImage shareimage = new ShareImage();
		shareimage.setImage(appDetail.getIcon());
		sharedata.setImage(shareimage);

		mIntent.putExtra("zytx_bkfish_share_data", sharedata);
		context.startActivityForResult(mIntent, 119);

	}

	/**
	 * 分享市场
	 * 
	 * @param context
	 */
	static public void shareMarket(Activity context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (intent == null) {
			return;
		}
		Intent mIntent = new Intent(context, ShareListActivity.class);
		if (mIntent == null) {
			return;
		}
		// The share URL is read from the stored market config under C_SHAREURL, the same store
		// that checkMarketUpdate saves server config into.
		String shareUrl = Preference.getMarketConfig(context, "C_SHAREURL");
		ShareElementData sharedata = new ShareElementData();
		sharedata.setTitle(context.getString(R.string.zytxshareinfo));
		sharedata.setBrief(context.getString(R.string.brief));
		sharedata.setUrl(shareUrl);
		sharedata.setAid(0);
		sharedata.setSource(0); // 0 是市场
		ShareImage shareimage = new ShareImage();
		shareimage.setImage(R.drawable.ic_customizedmarket_icon);
		sharedata.setImage(shareimage);

		mIntent.putExtra("zytx_bkfish_share_data", sharedata);
		context.startActivityForResult(mIntent, 119);

	}

	/**
	 * 分享抽奖结果
	 * 
	 * @param context
	 * @param prizeInfo
	 */
	static public void shareLottery(Activity context, Prize prizeInfo) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (intent == null) {
			return;
		}
		Intent mIntent = new Intent(context, ShareListActivity.class);
		if (mIntent == null) {
			return;
		}
		String shareUrl = Preference.getMarketConfig(context, "C_SHAREURL");
		ShareElementData sharedata = new ShareElementData();
		// The prize name serves as both title and brief, and aid is 0 because no app is involved.
		sharedata.setTitle(prizeInfo.getPrizename());
		sharedata.setBrief(prizeInfo.getPrizename());
		sharedata.setUrl(shareUrl);
		sharedata.setAid(0);
		sharedata.setSource(2); // 2 是抽奖界面
		ShareImage shareimage = new ShareImage();
		shareimage.setImage(R.drawable.ic_customizedmarket_icon);
		sharedata.setImage(shareimage);

		mIntent.putExtra("zytx_bkfish_share_data", sharedata);
		context.startActivityForResult(mIntent, 119);

	}

	public static void shareSucessNoticeService(Context context, boolean IsMarket,
			int aid) {

		// Nothing is reported without a login session. Otherwise the credit change is sent with
		// the session token, the account and aid, using code 3 when IsMarket is true and 2 when it
		// is false.
		UserSession us = Singletons.getMarketService().UserGetLoginSession(context);
		if (us != null) {
			String token = us.getToken();
			String userID = us.getAccount();
			if (IsMarket) {
				CreditMgr.CreditMgrChanged(context,
						3, token, userID, aid);
			} else {
				CreditMgr.CreditMgrChanged(context,
						2, token, userID, aid);
			}
		}
		
	}

	/**
	 * 根据应用安装时间从大到小排列
	 * 
	 * @param list
	 * @return
	 */
	public static List<App> sortInstalledAppByTime(List<App> list) {
		// Sorts the given list in place and returns that same list. Any exception from the sort is
		// swallowed and the list is returned as it stands.
		Comparator cmp = new TimeComparator();
		try {
			Collections.sort(list, cmp);
		} catch (Exception e) {
		}

		return list;
	}

	/** 读取指定名称的整型配置，不存在时返回-1 */
	public static int getIntSetting(Context context, String name) {
		// A missing key returns -1.
		return context.getSharedPreferences("com.zytx.homarket", Context.MODE_PRIVATE).getInt(name, -1);
	}

	// 根据应用的大小进行排序。
	public static List<App> sortInstalledAppBySize(List<App> list) {
		// Same in-place sort as sortInstalledAppByTime, using SizeComparator so the largest apps
		// come first.
		Comparator cmp = new SizeComparator();
		try {
			Collections.sort(list, cmp);
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * 根据APP名字的升降序对APP数据进行排序
	 * 
	 * @param list
	 * @return
	 */
	public static List<App> sortInstalledAppByPY(List<App> list) {
		// Sorts by Chinese collation, then regroups the apps into buckets keyed -1, 0 and A to Z.
		// TreeMap string order puts -1 before 0 before the letters, so the output lists the groups
		// in that order.
		List<App> lastList;
		Comparator cmp = new PYComparator();
		try {
			Collections.sort(list, cmp);
			TreeMap<String, List<App>> treeMap = new TreeMap<String, List<App>>();
			treeMap.put("-1", new ArrayList<App>());
			treeMap.put("0", new ArrayList<App>());
			for (char i = 'a'; i <= 'z'; i++) {
				treeMap.put(String.valueOf(i).toUpperCase(), new ArrayList<App>());
			}
			for (App ai : list) {
				List<App> l;
				// An empty or null name goes into the "-1" bucket.
				String rn = ai.getRn() == null ? "" : ai.getRn().trim();
				// The first character of the trimmed name goes through PYin.String2Alpha and the
				// result is used as the bucket key. A result that is not a key in the map puts the
				// app in the -1 bucket.
				String s = rn.length() > 0 ? PYin.String2Alpha(rn.substring(0, 1)) : "-1";
				l = treeMap.get(s);
				if(l == null){
					l = treeMap.get("-1");
				}
				// The first app placed in a bucket is preceded by a header App marked with
				// setPYApp(true) whose name is the computed key, so each non-empty group starts
				// with one header row.
				if (l != null && l.isEmpty()) {
					App app = new App();
					app.setPYApp(true);
					app.setRn(s);
					l.add(app);
				}
				l.add(ai);
			}

			lastList = new ArrayList<App>();
			for (String str : treeMap.keySet()) {
				List<App> l;
				l = treeMap.get(str);
				// Buckets that no app reached stay empty and are skipped. A reached bucket holds
				// its header plus at least one app, so a size above 1 selects exactly those
				// buckets.
				if (l.size() > 1) {
					for (App ai : l) {
						lastList.add(ai);
					}
				}
			}
		} catch (Exception e) {
			// Any exception returns null instead of a list, even though the input may already have
			// been sorted in place.
			return null;
		}
		return lastList;
	}

	// 根据安装时间降序排列===============================================================
	static class TimeComparator implements Comparator {
		/**
		 * Newer install times sort first. Example: times 200 and 100 compare to -1, so the app
		 * with 200 comes before the one with 100. A null on either side returns -1.
		 */
		public int compare(Object o1, Object o2) {
			int i = -1;
			if ((o1 == null) || (o2 == null)) {
				return i;
			} else {
				App c1 = (App) o1;
				App c2 = (App) o2;
				if (c1.getInstallTime() > c2.getInstallTime()) {
					i = -1;
				} else if (c1.getInstallTime() < c2.getInstallTime()) {
					i = 1;
				} else {
					i = 0;
				}
			}
			return i;
		}
	}

	// 根据应用所占的空间降序排列APP===============================================================
	static class SizeComparator implements Comparator {
		/**
		 * Larger total size sorts first, with the same null rule as TimeComparator.
		 */
		public int compare(Object o1, Object o2) {
			int i = -1;
			if ((o1 == null) || (o2 == null)) {
				return i;
			} else {
				App c1 = (App) o1;
				App c2 = (App) o2;
				if (c1.getTotalSize() > c2.getTotalSize()) {
					i = -1;
				} else if (c1.getTotalSize() < c2.getTotalSize()) {
					i = 1;
				} else {
					i = 0;
				}
			}
			return i;
		}
	}

	// 根据应用的拼音升序排列=================================================================
	static class PYComparator implements Comparator {
		/**
		 * The collator for Locale.CHINA orders names by Chinese collation rules rather than by
		 * char codes.
		 */
		Collator myCollator = java.text.Collator
				.getInstance(java.util.Locale.CHINA);

		public int compare(Object o1, Object o2) {
			int i = -1;
			if ((o1 == null) || (o2 == null)) {
				return i;
			} else {
				App c1 = (App) o1;
				App c2 = (App) o2;
				// Returns 1 when the first name collates after the second, 0 when they are equal,
				// and -1 otherwise, including when either name is null.
				if ((c1.getRn() != null) && (c2.getRn() != null)) {
					if ((myCollator.compare(c1.getRn(), c2.getRn()) >= 0)) {
						i = (myCollator.compare(c1.getRn(), c2.getRn()) > 0) ? 1
								: 0;
					}
				}
			}
			return i;
		}
	}

	// 获得毫秒数，起始为1970年1月1日
	public static long compactDateToMillis(String dateString) {
		// Parses a yyyyMMdd string as midnight in the default time zone and returns epoch
		// milliseconds. Text that fails to parse returns -1.
		SimpleDateFormat format;
		Date date;
		long seconds = -1;
		try {
			format = new SimpleDateFormat("yyyyMMdd");
			date = format.parse(dateString);
			seconds = date.getTime();
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * 扫描所有的第三方应用（含已更新的系统应用）
	 * 
	 * @param packageInfo
	 *            保存第三方应用列表
	 * @return
	 */
	public static Map<String, Integer> getThirdpartyApplication(Context context,
			Map<String, Integer> packageInfo) {
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<PackageInfo> list = packageManager.getInstalledPackages(0);
		// A null map or a null package list returns null. Otherwise the caller's map is cleared
		// and refilled, and that same map is returned.
		if (packageInfo == null || list == null) {
			return null;
		}
		packageInfo.clear();
		for (PackageInfo pi : list) // 遍历安装的程序
		{
			// System apps are skipped unless they carry FLAG_UPDATED_SYSTEM_APP, so user-installed
			// apps and updated system apps are kept. Keys are package names and values are
			// versionCode.
			if ((pi.applicationInfo.flags & pi.applicationInfo.FLAG_SYSTEM) != 0
					&& (pi.applicationInfo.flags & pi.applicationInfo.FLAG_UPDATED_SYSTEM_APP) <= 0) {
				continue;
			}
			HoLog.e("getThirdpartyApplication", "pi.applicationInfo.packageName="
					+ pi.applicationInfo.packageName + ",pi.versionCode=" + pi.versionCode);
			packageInfo.put(pi.applicationInfo.packageName, pi.versionCode);
		}
		return packageInfo;
	}

	/**
	 * 向用户返回即时网络检测结果
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the result is false. Otherwise it is isAvailable of that network.
		return network != null ? network.isAvailable() : false;
	}

	/**
	 * 向浏览器传递请求并执行
	 * 
	 * @param context
	 * @param url
	 *            浏览器地址
	 */
	public static void openWeb(Context context, String url) {
		if (url == null) {
			Toast.makeText(context,
					R.string.com_zytx_homarket_applist_cannotopenweb,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (url.startsWith("http") == false) {
			url = "http://" + url; // The startActivity need a protocolTag with
									// url
		}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (it == null) {
			return;
		}
		context.startActivity(it);
	}

	/**
	 * 探测出用户所用机型的显示分辨率
	 * 
	 * @param context
	 *            上下文
	 * @return 屏幕分辨率
	 */
	public static DisplayMetrics GetDisplayMetrics(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		if (context == null) {
			HoLog.d("Util", "GetDisplayMetrics failed,context=null");
		}
		// Returns null for a null context or when no window service is found. Otherwise it fills
		// in the metrics of the default display.
		if (metric == null || context == null) {
			return null;
		}

		WindowManager WinManagerSrv = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (WinManagerSrv != null) {
			WinManagerSrv.getDefaultDisplay().getMetrics(metric);
		} else {
			return null;
		}
		return metric;

	}

	/**
	 * 获得系统当前时间，返回yyyy-mm-dd格式的字符串
	 */
	public static String getSystemTime() {
		Date date;
		SimpleDateFormat sdf;
		String sysytemtime = null;
		try {
			date = new Date();
			// Formats the current time in the default time zone as yyyy-MM-dd. Any exception
			// leaves null as the result.
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (date == null || sdf == null) {
				return sysytemtime;
			}
			sysytemtime = sdf.format(date);
		} catch (Exception ex) {
		}
		return sysytemtime;
	}

	/**
	 * 获得系统当前时间，返回yyyymmdd格式的字符串
	 */
	public static String getSystemDateCompact() {
		Date date;
		SimpleDateFormat sdf;
		String sysytemtime = null;
		try {
			date = new Date();
			// Same as getSystemTime but as yyyyMMdd, the format that compactDateToMillis parses.
			sdf = new SimpleDateFormat("yyyyMMdd");
			if (date != null && sdf != null) {
				sysytemtime = sdf.format(date);
			}
		} catch (Exception ex) {
		}
		return sysytemtime;
	}

	/**
	 * 启动专门的activity，返回抽奖权限和过期界面
	 * 
	 * @param ctx
	 * @param ticketID
	 * @param prize
	 * @param type
	 */
	public static void startExprityActivity(Context ctx, int ticketID, Prize prize, int type) {
		Intent mIntent = new Intent();
		Class<?> desClass = null;
		Bundle mBundle = new Bundle();
		// Types 0 and 1 both open ExpiryActivity. Any other type leaves desClass null, and the
		// method returns without starting anything.
		switch (type) {
			case 0:
				desClass = ExpiryActivity.class;
				break;
			case 1:
				desClass = ExpiryActivity.class;
				break;
		}
		HoLog.i("jdoe", "传之前的ticketID enterType=" + ticketID + "   " + type);
		if (mIntent == null || desClass == null || mBundle == null) {
			return;
		}
		mBundle.putInt("ticketID", ticketID);
		mBundle.putSerializable("prize", prize);
		mBundle.putInt("enterType", type);
		// The extras are nested in one Bundle under the lbundle key, so the receiver must fetch
		// that bundle before it can read ticketID, prize and enterType.
		mIntent.putExtra("lbundle", mBundle);
		mIntent.setClass(ctx, desClass);
		ctx.startActivity(mIntent);
	}

	/**
	 * 启动评测详情界面
	 * 
	 * @param ctx
	 * @param app
	 * @param getresult
	 */
	public static void startEvaluationDetailActivity(Context ctx, App app,
			boolean getresult) {
		Intent mIntent = new Intent(ctx, EvaluationDetailActivity.class);
		if (mIntent == null) {
			return;
		}
		HoLog.e("rroe==>", "rroe==>启动评测    csid=" + app.getCsid() + " rn=" + app.getRn());
		// Only the csid and the name are passed, as evaluation_csid and rn. As with the other
		// launchers, getresult needs an Activity context and uses request code 23.
		mIntent.putExtra("evaluation_csid", app.getCsid());
		mIntent.putExtra("rn", app.getRn());
		if (getresult) {
			HoLog.i("jdoe", "测评界面");
			((Activity) ctx).startActivityForResult(mIntent, 23);
		} else {
			ctx.startActivity(mIntent);
		}
	}

	public static void startEvaluationDetailActivity(Context ctx, App app){
		Util.startEvaluationDetailActivity(ctx, app, false);
	}

	/**
	 * 将Bitmap压缩为PNG字节数组，空的或已回收的Bitmap返回null
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect. Compression must finish
		// before the optional recycle, because a recycled bitmap can no longer be read.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (needRecycle) {
			bmp.recycle();
		}
		return result;
	}

	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();

		// Reports whether the active network is Wi-Fi, not whether the Wi-Fi radio is on. With no
		// active network the result is false.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return true;
		}

		return false;
	}
	/**
	 * 获取市场最新构建号，如果市场可更新，则返回相应升级参数
	 * @param VersionCode
	 * @param ctx
	 * @return
	 */
	public static Map<String,Object> checkMarketUpdate(String VersionCode,Context ctx){
		UpdateInfo updateInfo = null;
		Map<String,Object> mUpdateInfoMap=new HashMap<String, Object>();
		try {
			// A ServiceException or NetworkException is logged, and the empty map created above is
			// returned. A null result from the service is returned as null.
			mUpdateInfoMap = Singletons.getMarketService().checkMarketUpdate(VersionCode, ctx);
			if (mUpdateInfoMap != null) {
				updateInfo=(UpdateInfo) mUpdateInfoMap.get("updateInfo");
				if (updateInfo != null && updateInfo.getConfig() != null ) {
					//将服务器下发的市场配置信息，写入到preferences
					Map<String, String> config = updateInfo.getConfig();
					// The new version from the update info is added to the server's config map in
					// place under VersionsCode, so the stored config carries it alongside the
					// server's keys.
					config.put("VersionsCode", String.valueOf(updateInfo.getNewv()));
					Preference.saveMarketConfig(ctx,updateInfo.getConfig());
				}	
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return mUpdateInfoMap;
	}
	
	/**按 <code>alpha</code> 递增，则显示区域由透明变成不透明*/
    public static void setTransparentActivity(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // FLAG_KEEP_SCREEN_ON is added to the window flags already set. Alpha 0 is fully
        // transparent and 1 is opaque.
        wl.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = alpha; // 被透明的activity的透明度
        // Changes to the attributes take effect only once setAttributes is called with them.
        window.setAttributes(wl);
   }

	/**
	 * 从指定的InputStream中根据压缩格式获得解压缩流
	 */
	public static InputStream getStream(InputStream in, HttpURLConnection Connection) {
		// A null connection or a null stream returns the stream unchanged.
		if (Connection == null || in == null) {
			return in;
		}

		String encoding = Connection.getContentEncoding();
		Connection.getContentType();

		// Any Content-Encoding that contains gzip wraps the stream in GZIPInputStream, which reads
		// the gzip header at once. If that read throws IOException, the unwrapped stream is
		// returned.
		if (encoding != null && encoding.contains("gzip") == true) {
			try {
				in = new GZIPInputStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return in;

	}

	
	/**
	 * 检测应用市从上次启动到当前时间是超过30分钟未启动过，如果超过30分钟，则标记APPDETAIL表中的所有条目
	 * 全部失效，后续的应用详细地址查询操作将强制从网络获取
	 * @param context
	 */
	public static void checkDeleteAppDetailTable(Context context) {
		SharedPreferences  myDate = context.getSharedPreferences("com.zytx.homarket.util.lastedtime", Context.MODE_PRIVATE);
		// A missing stored time defaults to now, so the first launch never marks the table.
		long LastedStartTime = myDate.getLong("lastedtime", System.currentTimeMillis());
		long CurrentTime = System.currentTimeMillis();
		SharedPreferences.Editor  ed = myDate.edit();
		// The current time is saved before the check, so each call measures from the previous call
		// rather than from the last marking.
		ed.putLong("lastedtime", CurrentTime);
		ed.commit(); //记录当前启动时间
		// 1800000 ms is 30 minutes. Example: a last time of 1000000 and a current time of 2800000
		// differ by exactly 1800000, which is not greater, so nothing happens; one more
		// millisecond would mark the table.
		if(CurrentTime - LastedStartTime > 1800000L){ //大于30分钟 
			MarketDB.UpdateAppDetailTable();
		}
	}
}
