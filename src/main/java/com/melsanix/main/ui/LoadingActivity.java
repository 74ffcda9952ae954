/*
 * Shows the splash screen while the app prepares, then hands off to the next screen. On the first
 * resume it initializes shared services, applies a stored background and loads the favor list in
 * an AsyncTask; that completion posts message 1, which starts an auto-login task, and the login
 * completion posts message 2 after a delay. Message 2 applies any returned credit, stops icon
 * prefetching and either opens a deep-linked item or starts Home or HelpLead for result, finishing
 * when that screen returns. A broadcast receiver and a first-start shortcut set up in onCreate
 * supply the score and delay used along the way.
 */
package com.melsanix.main.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsanix.main.R;
import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.UserActionRecord;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.Category;
import com.melsanix.main.pojo.CreditInfo;
import com.melsanix.main.pojo.Lottery;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.pojo.UserLoginResult;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.HashMap;
import java.util.List;

public class LoadingActivity extends BaseActivity {

	public static int mainColunmId = -1;
	public static int categoryColunmId = -1;
	public static int discoveryColunmId = -1;

	private BroadcastReceiver UpdateUserIconBroadcast;
	private Context m_ctx;
	/**
	 * Score passed to the next screen as "Key_creditscroechanged"; set by a credit broadcast or by
	 * a positive login score, whichever arrives last.
	 */
	private int nCreditScoreChanged = 0;
	private DLMainFavorListIconThread mAsyncDLMainFavorListIconThread = null;
	/**
	 * Set by addShortCut in onCreate from the FIRST_START preference; loadOver later reads it to
	 * lengthen the launch delay and start icon prefetching.
	 */
	private boolean firstStart = false;
	private boolean initStarted = false;
	/**
	 * The two messages run in a fixed order: loadOver posts 1 only after the list load and 2 only
	 * after auto-login, so login always follows the list and the launch always follows login.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			switch (msg.what) {
			case 1:
				AutoLogin();
				break;
			case 2:
				if (msg.obj != null) {
					UserLoginResult ulr = (UserLoginResult) msg.obj;
					CreditInfo ci = ulr.getCreditinfo();
					UserSession us = ulr.getUsersession();
					if (ci != null && us != null) {
						// Credit is recorded only for a positive score, while total scores are
						// stored whenever both parts are present. Example: score 0 with a total of
						// 120 leaves nCreditScoreChanged as it was but sets the total to 120.
						if(ci.getScore()>0){
							CreditMgr.CreditMgrChanged(m_ctx, ci, us.getAccount());
							nCreditScoreChanged = ci.getScore();
						}
						CreditMgr.setTotalScores(ci.getTotalScores());
					}
				}

				// The cancel flag is read before each item, so an icon already being fetched
				// finishes while the rest of the list is skipped.
				if (mAsyncDLMainFavorListIconThread != null
						&& mAsyncDLMainFavorListIconThread.isAlive()) {
					mAsyncDLMainFavorListIconThread.Cancel();
				}
				startActivity();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		m_ctx = this;
		IntentFilter intentFilter = null;
		intentFilter = new IntentFilter();
		if (intentFilter != null) {
			intentFilter
					.addAction("melsanix_creditchanged_action");
			// While this screen is alive, each credit-change broadcast overwrites the score handed
			// on; a missing extra gives 0. The receiver is removed in onDestroy.
			UpdateUserIconBroadcast = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action == null)
						return;

					if (action
							.equals("melsanix_creditchanged_action")) {
						nCreditScoreChanged = intent
								.getIntExtra(
										"melsanix_creditchanged_score",
										0);
					}
				}
			};
			if (UpdateUserIconBroadcast != null)
				registerReceiver(UpdateUserIconBroadcast, intentFilter);
		}

		DisplayMetrics dm = new DisplayMetrics();
		if (dm != null) {
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			RelativeLayout mLoadingProgressLayout = (RelativeLayout) findViewById(R.id.loading_progress_layout);

			ViewGroup.LayoutParams params = mLoadingProgressLayout.getLayoutParams();
			// The progress area takes half the screen height, for example 960 px on a 1920 px tall
			// display.
			params.height = dm.heightPixels / 2;
			mLoadingProgressLayout.setLayoutParams(params);
		}

		// Runs in onCreate, before the first onResume calls init, so firstStart is already set
		// when loadOver reads it.
		promptAddShortCut();
		UserActionRecord.recordStartTimes(this);
		Util.checkDeleteAppDetailTable(getApplicationContext());
	}

	private void init() {
		// baseInit runs first so ImageUtil is initialized before initBG asks it for the background
		// image.
		baseInit();
		initBG();

		SyncLoadMainList syncLoadMainList = new SyncLoadMainList(this);
		if (syncLoadMainList != null) {
			syncLoadMainList.execute();
		}
	}

	private void AutoLogin() {
		SyncAutoLoginTask AutoLoginTask = new SyncAutoLoginTask(this);
		if (AutoLoginTask != null)
			AutoLoginTask.execute();
	}

	private void baseInit() {
		// init db
		new MarketDB(this);
		// init market url
		MarketURL.init(this);

		ImageUtil.init(LoadingActivity.this);
		Constants.init(LoadingActivity.this);
	}

	private void initBG() {
		String url = Preference.getBGURL(this);
		Drawable d;
		// The background changes only when a URL is stored and an image comes back; otherwise the
		// layout keeps its own.
		if (url != null) {
			d = ImageUtil.getBgImage(url, true, false);
			if (d != null) {
				RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.loading_layout);
				mRelativeLayout.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * Called twice in sequence: with true after the list load, which triggers login, then with
	 * false after login, which schedules the launch. Example: on first start the delay is 1000 * 5
	 * = 5000 ms and icon prefetch starts over Constants.recommendList; later starts wait 1000 ms.
	 */
	private void loadOver(boolean IsMainFavorList, Object extobj) {
		if (IsMainFavorList)
			handler.sendEmptyMessage(1);
		else {
			long delayms = 1000;
			HoLog.i("LoadingActivity", "Login completed");
			if (firstStart) {
				delayms = delayms * 5;
				HoLog.i("LoadingActivity", "First start,delay " + 5 + " s launch");
				mAsyncDLMainFavorListIconThread = new DLMainFavorListIconThread(
						Constants.recommendList);
				if (mAsyncDLMainFavorListIconThread != null) {
					mAsyncDLMainFavorListIconThread.start();
				}
			}
			handler.sendMessageDelayed(handler.obtainMessage(2, extobj),
					delayms);
		}

	}

	private class SyncLoadMainList extends
			AsyncTask<Void, Void, Object> {

		Context context;

		public SyncLoadMainList(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object mRet = null;

			try {
				// The shared map is created on first use so the call below has a map to fill.
				if (Constants.packageInfo == null)
					Constants.packageInfo = new HashMap<>();
				Util.getThirdpartyApplication(getApplicationContext(),
						Constants.packageInfo);
				mRet = Singletons.getMarketService().getFavorAppList(context);
			} catch (ServiceException e) {
				// Exceptions are returned as the result rather than thrown, so onPostExecute can
				// tell failure from success on the UI thread.
				mRet = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				mRet = e;
				e.printStackTrace();
			}

			return mRet;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// An Integer result closes the loading screen without logging in. A failed fetch (null
			// or an exception) still goes on to the login.
			if (result instanceof List<?>) {

				List<RecommendedItem> favorList = (List<RecommendedItem>) result;
				// The shared list's contents are replaced in place; when it is null the fetched
				// items are not stored anywhere.
				if (Constants.recommendList != null) {
					Constants.recommendList.clear();
					Constants.recommendList.addAll(favorList);
				}

				loadOver(true, null);
			} else if (result instanceof Integer) {
				finish();
			} else if (result == null || result instanceof ServiceException
					|| result instanceof NetworkException) {
				loadOver(true, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the screen started with request 23 ends this activity, so going back
		// does not return to the loading screen.
		finish();
	}

	private void startActivity() {
		Intent intentFrom = this.getIntent();

		// A handled deep link replaces the normal launch; otherwise a set help flag picks
		// HomeActivity and an unset one HelpLeadActivity.
		if (!ProcessCustomSchemeRequest(this, intentFrom)) {
			Intent intent = (Preference.getHelpFlag(this)) ? new Intent(
					getApplicationContext(), HomeActivity.class)
					: new Intent(getApplicationContext(), HelpLeadActivity.class);
			if (intent != null) {
				intent.putExtra("Key_creditscroechanged",
						nCreditScoreChanged);
				startActivityForResult(intent, 23);
			}
		}
	}

	
	private void promptAddShortCut() {
		addShortCut();
		// The prompt is marked as done on every call; addShortCut itself acts only on first start.
		Preference.neverPromptAddShortcut(getApplicationContext());
	}

	
	private void addShortCut() {
		SharedPreferences setting = this.getSharedPreferences(
				"silent.preferences", MODE_PRIVATE);
		// The default of true makes a run with no stored flag count as first start.
		firstStart = setting.getBoolean("FIRST_START", true);
		if (firstStart) {
			// 创建“响应快捷键”的Intent
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			if (intent != null) {
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name)); // 快捷键的名称
				intent.putExtra("duplicate", false); // 不允许重复创建

				Intent mMainIntent = new Intent(Intent.ACTION_MAIN);
				if (mMainIntent != null) {
					mMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

					// getLocalClassName is relative to the package. With package
					// "com.melsanix.main" this yields "com.melsanix.main.ui.LoadingActivity".
					ComponentName com = new ComponentName(getPackageName(),
							getPackageName() + "." + getLocalClassName());
					mMainIntent.setComponent(com);

					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mMainIntent);

					// 设置快捷键图标
					Parcelable icon = Intent.ShortcutIconResource.fromContext(
							this, R.drawable.icon);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

					sendBroadcast(intent);
					// 修改创建快捷方式的标志（下次不再创建）
					SharedPreferences.Editor editor = setting.edit();
					editor.putBoolean("FIRST_START", false);
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs on the first resume only, so the list load and auto-login run once.
		if (!initStarted) {
			initStarted = true;
			init();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending messages so a delayed launch or login step cannot fire after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		if (UpdateUserIconBroadcast != null)
			unregisterReceiver(UpdateUserIconBroadcast);
	}

	/**
	 * Handles ACTION_VIEW URIs whose host equals this package (ignoring case) and whose path has
	 * exactly two segments, entry and id. For example, ".../app/42" opens the app with aid 42. It
	 * returns true when a known entry with a numeric id is opened, and the normal launch is then
	 * skipped.
	 */
	private boolean ProcessCustomSchemeRequest(Context ctx, Intent intent) {
		if (ctx == null || intent == null)
			return false;

		String strAction = intent.getAction();
		if (strAction == null)
			return false;
		else if (!strAction.equalsIgnoreCase(Intent.ACTION_VIEW))
			return false;

		Uri uri = intent.getData();

		if (uri == null)
			return false;
		else
			HoLog.i("LoadingActivity","launch intent url="+uri.toString());
		
		List<String> SegList = uri.getPathSegments();
		if (SegList == null)
			return false;
		else if (SegList.size() != 2)
			return false;

		String packagename = uri.getHost();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			// The host must match this app's own package name ignoring case; any failure reading
			// package info rejects the link.
			if(!pi.packageName.equalsIgnoreCase(packagename))
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 

		String entry = SegList.get(0);
		String id = SegList.get(1);
		try {
			// The parse only validates: a non-numeric id such as "abc", or one beyond int range,
			// rejects the link before any entry is matched.
			Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return false;
		}
		if (entry.equals("") || id.equals(""))
			return false;
		else {
			// The same id fills a different field per entry: aid for app, tid for topic, rcid for
			// category, csid on an App for evaluation and actid for act.
			if (entry.equalsIgnoreCase("app")) {
				App app = new App();
				app.setAid(Integer.parseInt(id));
				Util.startAppActivity(ctx, app, false,
						MarketURL.SOURCE_TYPE.SOURCE_TYPE_BKFISHPROTOCOL, true);
			} else if (entry.equalsIgnoreCase("topic")) {
				Topic topic = new Topic();
				topic.setTid(Integer.parseInt(id));
				Util.startTopicActivity(ctx, topic, true);
			} else if (entry.equalsIgnoreCase("category")) {
				Category cat = new Category();
				cat.setRcid(Integer.parseInt(id));
				Util.startCategoryActivity(ctx, cat, true);
			} else if (entry.equalsIgnoreCase("evaluation")) {
				App app = new App();
				app.setCsid(Integer.parseInt(id));
				Util.startEvaluationDetailActivity(ctx, app, true);
			} else if (entry.equalsIgnoreCase("act")) {
				ActivitiesEvent act = new ActivitiesEvent();
				act.setActid(Integer.parseInt(id));
				Util.startActivitiesEventDetailActivity(ctx, act, true);
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Walks the shared recommend list and fetches icons that are not found locally; Cancel only
	 * sets a flag that run reads once per item.
	 */
	class DLMainFavorListIconThread extends Thread {

		private List<RecommendedItem> mList;
		private boolean bCancel = false;

		public DLMainFavorListIconThread(List<RecommendedItem> List) {
			mList = List;
		}

		public void Cancel() {
			bCancel = true;
		}

		public void run() {
			if (mList == null)
				return;

			for (int i = 0; i < mList.size(); i++) {
				String ImageUrl = "";
				if (bCancel)
					return;

				RecommendedItem recommend = mList.get(i);
				// Types 1 to 4 take the object's icon URL and type 5 the activity's picture; an
				// item whose object or URL is null is skipped.
				if (recommend.getItemType() == 1) {
					App app = recommend.getApp();
					if (app == null)
						continue;

					ImageUrl = app.getIcon();
					if (ImageUrl == null) {
						continue;
					}

				} else if (recommend.getItemType() == 2) {
					Topic mtopic = recommend.getTopic();
					if (mtopic == null)
						continue;

					ImageUrl = mtopic.getIcon();
					if (ImageUrl == null) {
						continue;
					}

				} else if (recommend.getItemType() == 3) {
					Category mcat = recommend.getCategory();
					if (mcat == null)
						continue;

					ImageUrl = mcat.getIcon();
					if (ImageUrl == null) {
						continue;
					}

				} else if (recommend.getItemType() == 5) {
					ActivitiesEvent mcat = recommend.getActivity();
					if (mcat == null)
						continue;

					ImageUrl = mcat.getPic();
					if (ImageUrl == null) {
						continue;
					}

				} else if (recommend.getItemType() == 4) {
					Lottery lottery = recommend.getLottery();
					if (lottery == null)
						continue;

					ImageUrl = lottery.getIcon();

					if (ImageUrl == null) {
						continue;
					}
				}

				Drawable drawable = ImageUtil
						.getAppIconFromLocal(ImageUrl);
				// A fetch is made only on a local miss, and its returned icon is discarded here.
				if (drawable == null) {
					ImageUtil.getAppIcon(ImageUrl, 1);
				}
			}
		}
	}

	private class SyncAutoLoginTask extends
			AsyncTask<Void, Void, Object> {

		Context context;

		public SyncAutoLoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Void... params) {

			// Exceptions are folded into the result as in the list task.
			Object objRet = null;

			try {
				objRet = Singletons.getMarketService().UserAutoLogin(context);
			} catch (ServiceException e) {
				objRet = e;
				e.printStackTrace();
			} catch (NetworkException e) {
				objRet = e;
				e.printStackTrace();
			}

			return objRet;
		}

		@Override
		protected void onPostExecute(Object result) {

			// UserLoginResult
			if (result instanceof UserLoginResult) {
				loadOver(false, result);
			}
			else if (result == null) {
				loadOver(false, null);
			} else if (result instanceof ServiceException) {
				loadOver(false, null);
			} else if (result instanceof NetworkException) {
				loadOver(false, null);
			}
		}
	}

}
