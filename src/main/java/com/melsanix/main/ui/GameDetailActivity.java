/*
 * Shows one market app's detail screen as a two-page pager, an introduction page and a comments
 * page, and drives its download, install, launch, share and favourite buttons. onCreate reads the
 * App passed in the intent and either loads its cached detail from MarketDB or fetches it on a
 * worker thread, which reports back through the handler to swap the waiting view for the detail
 * view. initAppActivity fills the introduction page and initAction rebinds the buttons to the
 * current status. The download service's onUpdateUi callback, the status broadcast and onResume
 * all re-run initAction so the buttons follow the download.
 */
package com.melsanix.main.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.MarketURL.SOURCE_TYPE;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.ui.adapter.AppPicsAdapter;
import com.melsanix.main.ui.adapter.AppdetailPromotionsAdapter;
import com.melsanix.main.ui.widgetmanager.CommentsListManager;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DownloadCallback so the download service can call onUpdateUi while this screen is
 * registered through srvSetUiCallback.
 */
public class GameDetailActivity extends ViewPagerActivity implements DownloadCallback {


	/**
	 * Registered in onCreate and unregistered in onDestroy; it redraws the buttons when a
	 * broadcast reports that an app's status changed.
	 */
	BroadcastReceiver UpdateAppStatusBroadcast = null;
	
	/**
	 * Each shared listener is built on the first initAction call and reused by every later redraw,
	 * so the same objects are attached across state changes.
	 */
	View.OnClickListener shareListener =null;
	View.OnClickListener pauseListenr =null;
	View.OnClickListener cancelListenr =null;
	View.OnClickListener favorListenr =null;

	
	
	/**
	 * True while the detail is still being fetched in the background; it keeps onResume from
	 * calling initAppActivity before appDetail exists, and showAppDetail clears it.
	 */
	boolean isNeedDelayToInit=false;
	boolean isWifiSwitch = true;
	
	/**
	 * Static, so it is shared by all instances; it is true between onResume and onPause, and the
	 * status receiver checks it to skip redraws while the screen is not in front.
	 */
	public static boolean isRunning = false;
	/**
	 * Either read from MarketDB in onCreate or assigned on the worker thread in showAppWaiting;
	 * most methods below assume it is non-null once the waiting view is gone.
	 */
	AppDetail appDetail;
	App appFromIntent;
	private MarketURL.SOURCE_TYPE appdetail_source_type;
	/**
	 * Static screen size in pixels, set in onCreate and read by initSnapshot to size the
	 * screenshot grid.
	 */
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;

	ImageView leftBtn1;
	TextView leftBtn2;
	ImageView rightBtn1;
	TextView rightBtn2;

	View leftlayout;
	View rightlayout;
	View downloadbtnLayout;

	TextView downloadbtnTextview;

	CommentsListManager mCommentsListManager;

	ProgressBar progressBar;

	TextView instroduceLabel;
	TextView commentingLabel;

	/**
	 * Built in initSnapshot; onDestroy stops its image loading.
	 */
	private AppPicsAdapter adapter;
	GridView mGridView;
    TextView snapshotLoadText;
	HorizontalScrollView mSnapshotScrollView;

	View commentBottom;
	View downloadBottom;

	// about recommend applist
	private AppdetailPromotionsAdapter promotionsAdapter;
	/**
	 * Recommendation grid and its spinner; showRecommendEmpty and showRecommendApps switch between
	 * the two.
	 */
	GridView appdetailPromotionsList;
	ProgressBar emptyDataProgress;
	List<App> promotionsList = new ArrayList<App>();

	/**
	 * Message codes posted to the handler, mostly from the worker thread in showAppWaiting, so
	 * that UI changes run on the main thread.
	 */
	private final int SUBMIT = 4;
	private final int APPGETFAIL = 5;
	private final int APPCLOSE = 6;
	private final int SHOWAPP = 7;
	private final int SHOWWAITING = 8;
	public static boolean isLoading=false;
	// Handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT:
				// Passing 0 as the duration is the same as Toast.LENGTH_SHORT.
				Toast.makeText(GameDetailActivity.this,
						R.string.sharesuccess, 0).show();
				break;
			case APPGETFAIL:
				Toast.makeText(GameDetailActivity.this,
						R.string.app_getfail, 0).show();
				break;
			case APPCLOSE:
				// Sent two seconds after APPGETFAIL, so the failure toast is visible before the
				// screen closes.
				finish();
				break;
			case SHOWAPP:
				// Refreshes status and total size of the freshly fetched detail before the first
				// draw, the same steps onCreate runs for a cached detail.
				if(appFromIntent!=null)
				{
					if(downloadService!=null)
					{
						int status=downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
						appDetail.setStatus(status);
					}
					MarketDB.getAppTotalSize(appDetail);
				}
				showAppDetail();		
				break;
			case SHOWWAITING:
			
				View app_waiting=findViewById(R.id.app_waiting);
				
				TextView waitingTips = (TextView)findViewById(R.id.app_waiting_tips_info);
				// Math.random() is below 1, so the index stays between 0 and length minus one;
				// with four tips, 0.9 gives index 3.
				int index =(int) (Math.random()*Constants.WaitingTipsArray.length);
				waitingTips.setText(Constants.WaitingTipsArray[index]);
				
				
				// The waiting panel is shown and the detail panel hidden; showAppDetail reverses
				// this once the fetch succeeds.
				View app_detail=findViewById(R.id.selected_left);
				app_waiting.setVisibility(View.VISIBLE);
				app_detail.setVisibility(View.GONE);
				break;
			}
		}
	};
	private boolean isNeedRestart = false;

	/**
	 * Sets up the pager pages, reads the app from the intent, loads or starts fetching its detail,
	 * stores the screen size and registers the status receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.game_detail_main_layout,
				2);
		super.SetSinglePageMode();
		// initUI must run right after the superclass setup and before any code below reads
		// instroduceView or the tab labels.
		initUI();
		Intent intent = getIntent();

		// A restored instance does not redraw: isNeedRestart makes onResume take its finish
		// branch.
		if (savedInstanceState != null) {
			// AppActivity 要刷新
			isNeedRestart = true;
		}

		if (intent != null) {
			// A missing extra defaults to 2; an index outside SOURCE_TYPE's range throws
			// IndexOutOfBoundsException and falls back to SOURCE_TYPE_LIST.
			int srctype = intent.getIntExtra("sourcetype", 2);
			// 序号超出范围，不过按理不可能，做容错处理
			try {
				appdetail_source_type = SOURCE_TYPE.valueOf(srctype);
			} catch (java.lang.IndexOutOfBoundsException e) {
				appdetail_source_type = SOURCE_TYPE.SOURCE_TYPE_LIST;
			}
			
			// With no App extra nothing is loaded, and onResume later finishes the activity
			// because appFromIntent is null.
			appFromIntent = (App) intent.getSerializableExtra("APP");

			if (appFromIntent != null) {

				// A cached detail is used at once, so onResume can initialise the screen;
				// otherwise showAppWaiting fetches it in the background and isNeedDelayToInit
				// postpones initialisation until the SHOWAPP message arrives.
				if(MarketDB.AppisInAppDetailDB(appFromIntent.getAid()))
				{
					appDetail=MarketDB.getAppDetailByAppAid(appFromIntent.getAid());
					// When downloadService is null the cached status is kept; onResume queries the
					// service again.
					if( downloadService!=null && appDetail!=null)
					{
						int status=downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
						appDetail.setStatus(status);
					}
					MarketDB.getAppTotalSize(appDetail);
					
					overridePendingTransition(
							R.anim.slide_left_in,
							R.anim.slide_left_out);
					
				}
				else
				{
					showAppWaiting(appFromIntent, this);
					isNeedDelayToInit=true;
				}				
			}

		} else {
			appdetail_source_type = SOURCE_TYPE.SOURCE_TYPE_LIST;
		}
		

		
		
		// Screen metrics go into the static fields before initSnapshot sizes the grid from them.
		DisplayMetrics dm = new DisplayMetrics();
		if (dm != null) {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ScreenWidth = dm.widthPixels;
			ScreenHeight = dm.heightPixels;

			IntentFilter intentFilter = new IntentFilter();
			if (intentFilter != null) {
				intentFilter
						.addAction("bkfishcom.zytx.homarket.netstate");
				UpdateAppStatusBroadcast = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {

						String action = intent.getAction();
						HoLog.i("action", action);
						// Only this action with the status-changed extra set to true triggers a
						// redraw, and only while the screen is resumed and appDetail has been
						// loaded.
						if (action != null
								&& action
										.equals("bkfishcom.zytx.homarket.netstate")) {
							boolean appStatusChanged = intent
									.getBooleanExtra(
											"bkfishapp_status_changed",
											false);
							if (appStatusChanged && isRunning
									&& appDetail != null) {
								
								int status = 0;
								if(downloadService!=null)
								{
									status=downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
									if(appDetail==null)
									{
										return;
									}
									appDetail.setStatus(status);
								}
								
								// Status comes from the service when one is available, then the
								// total size is reloaded before initAction rebuilds the buttons.
								MarketDB.getAppTotalSize(appDetail);
								HoLog.e("INITACTION","app.getStatus()="+appDetail.getStatus());
								initAction();
							}

						}
					}
				};
				if (UpdateAppStatusBroadcast != null) {
					registerReceiver(UpdateAppStatusBroadcast,
							intentFilter);
				}

			}
		}
	}


	@Override
	protected void onDestroy() {
		
		
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		if (UpdateAppStatusBroadcast != null)
			unregisterReceiver(UpdateAppStatusBroadcast);

		if (adapter != null)
		{
			adapter.stopLoadImage(0);
			// isLoading is static and therefore shared by all instances.
			isLoading=false;
		}
		
		// Only drops the shared static reference so a later instance can start its own
		// recommendation load; a task already running still completes and calls onPostExecute.
		if (asyncLoadRecommendApps != null) {
			asyncLoadRecommendApps = null;
		}
		
		
		if (promotionsAdapter != null)
			promotionsAdapter.stopLoadImage();
	}


	@Override
	public void pageSelected(int pos) {
		changeLabelColor(pos);
		showButton(pos);
		if (pos == 1) {
			getUserComment();
		}
	}

	/**
	 * Views are looked up on first use. Page 0 shows the download bar; any other page shows the
	 * comment bar and makes the download bar INVISIBLE, which keeps its space in the layout.
	 */
	private void showButton(int pos) {
		if (downloadBottom == null) {
			downloadBottom = findViewById(R.id.download_navigation_bar_layout);
		}
		if (commentBottom == null) {
			commentBottom = findViewById(R.id.comment_navigation_bar_layout);
		}
		if (pos == 0) {
			downloadBottom.setVisibility(View.VISIBLE);
			commentBottom.setVisibility(View.GONE);

		} else {
			downloadBottom.setVisibility(View.INVISIBLE);
			commentBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Paints the selected page's label with the tab colour and the other white; positions other
	 * than 0 and 1 change nothing.
	 */
	private void changeLabelColor(int pos) {
		if (pos == 0) {
			instroduceLabel.setTextColor(getResources().getColor(
					R.color.ysmj_tab_background));
			commentingLabel.setTextColor(getResources().getColor(
					R.color.bkfish_white));

		} else if (pos == 1) {
			instroduceLabel.setTextColor(getResources().getColor(
					R.color.bkfish_white));
			commentingLabel.setTextColor(getResources().getColor(
					R.color.ysmj_tab_background));
		}
	}

	View instroduceView;
	View commentingView;

	/**
	 * Adds the two pages in order 0 then 1, which the LabelOnClickListener indices and
	 * pageSelected rely on. The pager adapter is notified after viewList changes, since a pager
	 * does not show pages its adapter has not been told about.
	 */
	private void initUI() {
		instroduceLabel = (TextView) findViewById(R.id.instroduce_tab);
		commentingLabel = (TextView) findViewById(R.id.message_board_tab);
		instroduceLabel.setOnClickListener(new LabelOnClickListener(0));
		commentingLabel.setOnClickListener(new LabelOnClickListener(1));

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		instroduceView = inflater.inflate(
				R.layout.appdetail_instroduce_main, null);
		
		
		commentingView = inflater.inflate(
				R.layout.comments_main, null);
		
		viewList.add(instroduceView);
		viewList.add(commentingView);

		appdetailPromotionsList = (GridView) instroduceView
				.findViewById(R.id.appdetail_promotions_listview);
		emptyDataProgress = (ProgressBar) instroduceView
				.findViewById(R.id.empty_progressbar);

		parentLayout.getAdapter().notifyDataSetChanged();
		parentLayout.setCurrentItem(0);
		progressBar = (ProgressBar) findViewById(R.id.appdetail_progressbar);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int totalh = 0;
		LinearLayout ll = (LinearLayout) findViewById(R.id.selected_left);
		totalh = ll.getWidth();
		totalh = ll.getHeight();
		return super.onTouchEvent(event);
	}


	/**
	 * Asks the market service whether appDetail is collected; only the icon differs between the
	 * two states, the label is the same string in both.
	 */
	private void RefreshCollectButton()
	{
		// 是否已经收藏了
		boolean ret = Singletons.getMarketService().AppCollectCheckitem(appDetail, GameDetailActivity.this);

		if(ret)
		{
			rightBtn1.setImageResource(R.drawable.topbar_collect_done);
			rightBtn2.setText(R.string.favorite);
		}
		else
		{
			rightBtn1.setImageResource(R.drawable.topbar_collect_normal);
			rightBtn2.setText(R.string.favorite);
		}
		rightBtn1.invalidate();		
	}
	
	
	/**
	 * Rebuilds the buttons for the current appDetail. Views are looked up once, the shared
	 * listeners are created once, then rtype and status pick icons, labels and the listener each
	 * button gets. Every listener that changes state calls initAction again, so the buttons redraw
	 * right after each click. appDetail must be non-null.
	 */
	private void initAction() {
		if (rightBtn1 == null)
			rightBtn1 = (ImageView) findViewById(R.id.right_one_icon);
		if (rightBtn2 == null)
			rightBtn2 = (TextView) findViewById(R.id.right_one_text);


		if (downloadbtnLayout == null)
			downloadbtnLayout = findViewById(R.id.downloadbtn_layout);
		if (downloadbtnTextview == null)
			downloadbtnTextview = (TextView) findViewById(R.id.downloadbtntext);

		if (leftBtn1 == null)
			leftBtn1 = (ImageView) findViewById(R.id.left_one_icon);
		if (leftBtn2 == null)
			leftBtn2 = (TextView) findViewById(R.id.left_one_text);


		if (leftlayout == null)
			leftlayout = findViewById(R.id.left_one_layout);
		if (rightlayout == null)
			rightlayout = findViewById(R.id.right_one_layout);

		
		if(shareListener==null)
		{
			shareListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.shareApp(GameDetailActivity.this,appDetail);
				}
			};
		}
		if(pauseListenr==null)
		{
			pauseListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status is set locally before the service call so the redraw below
					// already reflects the pause without waiting for the service.
					appDetail.setStatus(5);
					if(downloadService!=null)
						downloadService.srvPauseDownloadTask(appDetail);
					initAction();
				}
			};
		}
		if(cancelListenr==null)
		{
			cancelListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling resets status to 0, asks the service to cancel, deletes the
					// partial APK and redraws.
					appDetail.setStatus(0);
					if(downloadService!=null)
						downloadService.srvCancelDownloadTask(appDetail);
					appDetail.deleteTmpApk();
					initAction();
				}
			};
		}

		if(favorListenr==null)
		{
			favorListenr = new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					HoLog.i("initAction", "favorListener onClick");
					boolean ret=false;
			
					// 是否已经收藏了
					ret = Singletons.getMarketService().AppCollectCheckitem(appDetail, v.getContext());

					if(ret)
					{
						HoLog.i("initAction", "app is already in favor");
						// 如果已经收藏了
						ret = Singletons.getMarketService().AppCollectRemove(appDetail, v.getContext());
						HoLog.i("initAction", "remove app in favor,ret="+ret);
					}
					else
					{
						HoLog.i("initAction", "app is not already in favor");
						// 如果没有收藏
						ret = Singletons.getMarketService().AppCollectAdd(appDetail, v.getContext());
						HoLog.i("initAction", "add app into favor,ret="+ret);
					}
				
					if(ret)
					{
						RefreshCollectButton();
					}
				}
			};
		}
	
		// rtype 1 walks through the download states; 2 and 3 only offer launch, share and
		// favourite; any other value leaves the buttons as they were and only invalidates them.
		switch (appDetail.getRtype()) {
		case 1:
			// The checks run in order and the first matching state wins, so an app reporting more
			// than one state is drawn by the earliest branch.
			if (appDetail.isDownloading()) {
				// 正在下载中
				// 设置下载界面回调
				if(downloadService!=null)
					downloadService.srvSetUiCallback(GameDetailActivity.this);
				rightBtn1
						.setImageResource(R.drawable.appdetail_cancel_download_normal);
				rightBtn2.setText(R.string.cancel);

				leftBtn1
						.setImageResource(R.drawable.appdetail_pause_download_normal);
				leftBtn2.setText(R.string.pause);

				// Progress is read from the bar itself, which holds the last value onUpdateUi
				// wrote. At 0 the download button stays visible as a non-clickable downloading
				// label; otherwise it is hidden so the bar shows.
				int progress = progressBar.getProgress();
				HoLog.d("initAction", "progress=" + progress);

				if (progress == 0) {

					downloadbtnLayout.setVisibility(View.VISIBLE);
					downloadbtnTextview.setText(R.string.downloading);
					downloadbtnTextview.setCompoundDrawables(null, null, null,
							null);
					downloadbtnLayout.setOnClickListener(null);
				} else {
					downloadbtnLayout.setVisibility(View.GONE);
				}

				progressBar.setProgress(progress);

				leftlayout.setOnClickListener(pauseListenr);
				rightlayout.setOnClickListener(cancelListenr);

				leftBtn1.setOnClickListener(pauseListenr);
				leftBtn2.setOnClickListener(pauseListenr);

				rightBtn1.setOnClickListener(cancelListenr);
				rightBtn2.setOnClickListener(cancelListenr);

			} else if (appDetail.isDownloaded()) {
				// 已经下载完成了
				// 是否已经收藏了
				RefreshCollectButton();

				leftBtn1.setImageResource(R.drawable.appdetail_share_normal);
				leftBtn2.setText(R.string.share);

				progressBar.setProgress(100);
				Drawable imgInstall = getResources().getDrawable(
						R.drawable.topbar_install_normal);
				downloadbtnLayout.setVisibility(View.VISIBLE);
				downloadbtnTextview.setText(R.string.install);

				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),
						imgInstall.getIntrinsicHeight());
				downloadbtnTextview.setCompoundDrawables(imgInstall, null,
						null, null);
				// When the APK to install has this application's own package name, notification id
				// 1 is cancelled first; if installAPK reports failure the download task is
				// cancelled through the service.
				final String packageName = getApplication().getPackageName();
				HoLog.i("PackageName===========================",packageName);
				OnClickListener downloadListenr = new OnClickListener() {

					@Override
					public void onClick(View v) {

						String apk_id = appDetail.getApkp();
						HoLog.i("apk_id===========================",apk_id);
						if (packageName.equals(apk_id)) {
							NotificationManager notificationManager = 
									(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancel(1);
						}

						boolean result = Util.installAPK(
								GameDetailActivity.this, appDetail);

						if (!result && downloadService != null) {
							downloadService.srvCancelDownloadTask(appDetail);
						}
					}
				};
				downloadbtnLayout.setOnClickListener(downloadListenr);

				leftlayout.setOnClickListener(shareListener);
				rightlayout.setOnClickListener(favorListenr);

				leftBtn1.setOnClickListener(shareListener);
				leftBtn2.setOnClickListener(shareListener);

				rightBtn1.setOnClickListener(favorListenr);
				rightBtn2.setOnClickListener(favorListenr);
			} else if (appDetail.isInstalled()) {
				// 是否已经收藏了
				RefreshCollectButton();

				leftBtn1.setImageResource(R.drawable.appdetail_share_normal);
				leftBtn2.setText(R.string.share);

				progressBar.setProgress(100);
				Drawable imgLaunch = getResources().getDrawable(
						R.drawable.topbar_launch_normal);
				downloadbtnLayout.setVisibility(View.VISIBLE);
				downloadbtnTextview.setText(R.string.launch);

				imgLaunch.setBounds(0, 0, imgLaunch.getIntrinsicWidth(),
						imgLaunch.getIntrinsicHeight());
				downloadbtnTextview.setCompoundDrawables(imgLaunch, null, null,
						null);
				OnClickListener downloadListenr = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Launch failures of any kind are caught and shown as a toast instead of
						// propagating.
						try {
							Util.startApp(GameDetailActivity.this, appDetail, downloadService);
						} catch (Exception e) {
							Toast.makeText(GameDetailActivity.this,
									R.string.app_not_running, Toast.LENGTH_SHORT).show();
						}
					}
				};
				downloadbtnLayout.setOnClickListener(downloadListenr);

				leftlayout.setOnClickListener(shareListener);
				rightlayout.setOnClickListener(favorListenr);

				leftBtn1.setOnClickListener(shareListener);
				leftBtn2.setOnClickListener(shareListener);

				rightBtn1.setOnClickListener(favorListenr);
				rightBtn2.setOnClickListener(favorListenr);
			} else if (appDetail.isPaused()) {

				rightBtn1.setImageResource(R.drawable.appdetail_cancel_download_normal);
				rightBtn2.setText(R.string.cancel);


				leftBtn1.setImageResource(R.drawable.appdetail_resume_download_normal);
				leftBtn2.setText(R.string.redownload);

				// Paused progress is read through appDetail and the service, not from the bar; 0
				// shows the same disabled downloading label as the downloading branch.
				int pro = appDetail.getProgress(downloadService);
				progressBar.setProgress(pro);

				if(pro==0)
				{
					downloadbtnLayout.setVisibility(View.VISIBLE);
					downloadbtnTextview.setText(R.string.downloading);
					downloadbtnTextview.setCompoundDrawables(null, null, null,null);
					downloadbtnLayout.setOnClickListener(null);
				}
				else
				{
					downloadbtnLayout.setVisibility(View.GONE);
				}
				
				
				// Resuming sets status 1 locally, asks the service to resume and redraws. While
				// paused the left button resumes and the right one cancels, so no share or
				// favourite is offered.
				OnClickListener downloadListenr = new OnClickListener() {

					@Override
					public void onClick(View v) {
						appDetail.setStatus(1);
						if(downloadService!=null)
							downloadService.srvResumeDownloadTask(appDetail);
						initAction();
					}
				};
				leftlayout.setOnClickListener(downloadListenr);
				rightlayout.setOnClickListener(cancelListenr);

				leftBtn1.setOnClickListener(downloadListenr);
				leftBtn2.setOnClickListener(downloadListenr);

				rightBtn1.setOnClickListener(cancelListenr);
				rightBtn2.setOnClickListener(cancelListenr);

			} else {
				RefreshCollectButton();
				leftBtn1.setImageResource(R.drawable.appdetail_share_normal);
				leftBtn2.setText(R.string.share);

				progressBar.setProgress(0);
				Drawable imgInstall = getResources().getDrawable(
						R.drawable.appdetail_download_normal);
				downloadbtnLayout.setVisibility(View.VISIBLE);
				downloadbtnTextview.setText(R.string.download);

				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),
						imgInstall.getIntrinsicHeight());
				downloadbtnTextview.setCompoundDrawables(imgInstall, null,
						null, null);
				// Starting a download sets status 1, creates a new task in the service when one is
				// available and redraws at once.
				OnClickListener downloadListenr = new OnClickListener() {

					@Override
					public void onClick(View v) {
						appDetail.setStatus(1);
						if(downloadService!=null)
							downloadService.srvNewDownloadTask(appDetail);
						initAction();

					}
				};
				downloadbtnLayout.setOnClickListener(downloadListenr);

				leftlayout.setOnClickListener(shareListener);
				rightlayout.setOnClickListener(favorListenr);

				leftBtn1.setOnClickListener(shareListener);
				leftBtn2.setOnClickListener(shareListener);

				rightBtn1.setOnClickListener(favorListenr);
				rightBtn2.setOnClickListener(favorListenr);

			}
			break;
		// Both rtype 2 and 3 show a launch button with share and favourite; launch errors become a
		// toast.
		case 2:
		case 3:
			RefreshCollectButton();
			leftBtn1.setImageResource(R.drawable.appdetail_share_normal);
			leftBtn2.setText(R.string.share);

			progressBar.setProgress(100);

			Drawable imgLaunch = getResources().getDrawable(
					R.drawable.topbar_launch_normal);
			downloadbtnLayout.setVisibility(View.VISIBLE);
			downloadbtnTextview.setText(R.string.launch);

			imgLaunch.setBounds(0, 0, imgLaunch.getIntrinsicWidth(),
					imgLaunch.getIntrinsicHeight());
			downloadbtnTextview.setCompoundDrawables(imgLaunch, null, null,
					null);
			OnClickListener startListenr = new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Util.startApp(GameDetailActivity.this, appDetail, downloadService);
					} catch (Exception e) {
						Toast.makeText(GameDetailActivity.this,
								R.string.app_not_running, Toast.LENGTH_SHORT).show();
					}
				}
			};
			downloadbtnLayout.setOnClickListener(startListenr);

			leftlayout.setOnClickListener(shareListener);
			rightlayout.setOnClickListener(favorListenr);

			leftBtn1.setOnClickListener(shareListener);
			leftBtn2.setOnClickListener(shareListener);

			rightBtn1.setOnClickListener(favorListenr);
			rightBtn2.setOnClickListener(favorListenr);
			break;
		}
		
		rightBtn1.invalidate();
		rightBtn2.invalidate();
		leftBtn1.invalidate();
		leftBtn2.invalidate();
	}

	/**
	 * Selects which image AsyncLoadImage fetches: the app icon or the editor picture.
	 */
	public enum ICON_TYPE {
		ICONTYPE_APP, ICONTYPE_EDITOR
	}

	/**
	 * Fills the introduction page from appDetail, then lays out the screenshots and starts the
	 * recommendation load. A locally cached icon is shown directly; otherwise a default icon is
	 * shown and AsyncLoadImage fetches the real one with the stored icon setting.
	 */
	private void initApp() {
		ImageView iconView = (ImageView) instroduceView
				.findViewById(R.id.appdetail_icon);
		Drawable icon = ImageUtil.getAppIconFromLocal(appDetail.getIcon());
		if (icon == null) {
			Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ysmj_app_default_icon);
			iconView.setImageBitmap(defaultIcon);

			// 只是显示Icon
			int IsShowIcon = Util.getIntSetting(this, MyToll.ICON);
			AsyncLoadImage asyncLoadImage = new AsyncLoadImage(IsShowIcon,
					ICON_TYPE.ICONTYPE_APP);
			if (asyncLoadImage != null)
				asyncLoadImage.execute();
		} else {
			iconView.setImageDrawable(icon);
		}

		TextView nameView = (TextView) instroduceView
				.findViewById(R.id.appdetail_name);
		nameView.setText(appDetail.getRn());

		int downloadCount = appDetail.getDcount();
		String downloadCountString;
		// Counts of 10000 or more are shown in units of ten thousand using integer division: 25300
		// becomes 2 followed by the unit character, while 9999 stays 9999.
		if (downloadCount >= 10000) {
			downloadCountString = (downloadCount / 10000) + "万";
		} else {
			downloadCountString = downloadCount + "";
		}
		String appDesString = getString(R.string.appdetail_des);
		String appDesFormatString = String.format(appDesString,
				appDetail.getRsize(), downloadCountString);
		TextView appDesView = (TextView) instroduceView
				.findViewById(R.id.appdetail_des);
		appDesView.setText(appDesFormatString);

		TextView versionView = (TextView) instroduceView
				.findViewById(R.id.appdetail_version);
		versionView.setText(getString(R.string.appdetail_version) + appDetail.getVname());

		final TextView descView = (TextView) instroduceView
				.findViewById(R.id.app_detail_text);
		String desc = appDetail.getBrief();
		// Briefs longer than 80 characters start cut to the first 80, with a toggle that expands
		// and shrinks them; the toggle decides by comparing its current text with the show_all
		// string. getBrief must not return null.
		if (desc.length() > 80) {
			final TextView showAllView = (TextView) instroduceView
					.findViewById(R.id.more);
			showAllView.setText(R.string.show_all);
			showAllView.setVisibility(View.VISIBLE);
			showAllView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String expandString = getString(R.string.show_all);
					if (showAllView.getText().equals(expandString)) {
						descView.setText(appDetail.getBrief());
						showAllView.setText(R.string.shrink);
					} else {
						descView.setText(appDetail.getBrief().substring(0, 80));
						showAllView.setText(R.string.show_all);
					}
				}
			});
			desc = desc.substring(0, 80);
		}
		descView.setText(desc);

		initSnapshot();

		initRecommendApps();
	}

	/**
	 * Sizes the grid so each screenshot column is half the screen wide: with a 720 px screen and 5
	 * snapshots the grid is 1800 px wide, columns are 360 px and the height is 480 px.
	 */
	private void initSnapshot() {

		if (mGridView == null)
			mGridView = (GridView) instroduceView
					.findViewById(R.id.snapshot_gridview);
		if (mSnapshotScrollView == null)
			mSnapshotScrollView = (HorizontalScrollView) instroduceView
					.findViewById(R.id.snapshot_hscrollview);
		
		if(snapshotLoadText==null)
			snapshotLoadText = (TextView) instroduceView.findViewById(R.id.snapshot_load_text);
		
		mSnapshotScrollView.setHorizontalScrollBarEnabled(false);

		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = GameDetailActivity.ScreenWidth
				* appDetail.getSnapshot().size() / 2;
		params.height = GameDetailActivity.ScreenWidth * 2 / 3;
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(GameDetailActivity.ScreenWidth / 2);

		adapter = new AppPicsAdapter(this, appDetail.getSnapshot(),
				GameDetailActivity.ScreenWidth);
		
		if (adapter != null) {
			
			// A stored screenshot setting of 1, or -1 when unset, loads the images at once; any
			// other value shows a tap-to-load text with the snapshot count and loads only after
			// that tap.
			SharedPreferences sp = getSharedPreferences("com.zytx.homarket", Context.MODE_PRIVATE);
			int i = sp.getInt(MyToll.SCREENSHOTSTART, -1);
			
			
			if(i == 1 || i == -1){
			
				snapshotLoadText.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				adapter.myFuncLoadGalleryImage(0);
				mGridView.setAdapter(adapter);
	
				mGridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						showScreenshots(arg2);
					}
				});
			}
			else{
					
					mGridView.setVisibility(View.GONE);
				
					snapshotLoadText.setVisibility(View.VISIBLE);
					String date = getResources().getString(R.string.view_screenshots);
			        date = String.format(date, appDetail.getSnapshot().size());
			        snapshotLoadText.setText(date);
			        
			        snapshotLoadText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							snapshotLoadText.setVisibility(View.GONE);
							mGridView.setVisibility(View.VISIBLE);
							
							adapter.myFuncLoadGalleryImage(0);
							mGridView.setAdapter(adapter);
						}
					});
					
				}
			}
		}

	/**
	 * Static, so shared by all instances: while one load is pending, initRecommendApps starts no
	 * other. onPostExecute clears it on every path.
	 */
	static AsyncLoadRecommendApps asyncLoadRecommendApps = null;

	private void initRecommendApps() {
		if (asyncLoadRecommendApps == null) {
			asyncLoadRecommendApps = new AsyncLoadRecommendApps();
			if (asyncLoadRecommendApps != null)
				asyncLoadRecommendApps.execute();
		}
	}

	/**
	 * Fetches the image off the main thread and applies it on the main thread in onPostExecute.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int IsShowIcon = 0;
		ICON_TYPE IconType = ICON_TYPE.ICONTYPE_APP;

		public AsyncLoadImage(int ShowIcon, ICON_TYPE type) {
			IsShowIcon = ShowIcon;
			IconType = type;
		}

		/**
		 * Uses the icon or editor picture value from appDetail with the icon setting given to the
		 * constructor; the result may be null.
		 */
		@Override
		protected Drawable doInBackground(Void... params) {

			Drawable img = null;
			switch (IconType) {
			case ICONTYPE_APP:
				img = ImageUtil.getAppIcon(appDetail.getIcon(),
						IsShowIcon);
				break;
			case ICONTYPE_EDITOR:
				img = ImageUtil.getAppIcon(appDetail.getEpic(),
						IsShowIcon);
				break;
			}
			return img;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			ImageView iconView = null;
			switch (IconType) {
			case ICONTYPE_APP:
				iconView = (ImageView) instroduceView
						.findViewById(R.id.appdetail_icon);
				break;
			}

			// A null result leaves the default icon set in initApp.
			if (result != null && iconView != null) {

				iconView.setImageDrawable(result);
				iconView.invalidate();

			}
		}
	}

	/**
	 * Opens the screenshot viewer at the tapped index, passing the whole detail as a Serializable
	 * extra.
	 */
	private void showScreenshots(int position) {
		Intent i = new Intent(this, ShowScreenshotsActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putSerializable("appdetail", appDetail);
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Shows the spinner before loading and replaces it with the recommendation grid only when a
	 * non-empty list arrives.
	 */
	private class AsyncLoadRecommendApps extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRecommendEmpty();
		}

		/**
		 * Returns either the list or the caught exception object, so onPostExecute can tell them
		 * apart by type; exceptions and empty lists leave the spinner visible.
		 */
		protected Object doInBackground(Void... param) {		
		
			Object object =null;
			try {
				object =Singletons.getMarketService().getRecommendAppList(appDetail.getAid(), GameDetailActivity.this);
			} catch (ServiceException e) {
				object =e;
				e.printStackTrace();
			} catch (NetworkException e) {
				object =e;
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (result == null) {
				asyncLoadRecommendApps = null;
				return;
			}
			if (result instanceof List) {
				@SuppressWarnings("unchecked")
				List<App> list = (List<App>) result;
				if (list != null && !list.isEmpty()) {
					showRecommendApps(list);
				}
			}
			asyncLoadRecommendApps = null;

		}
	}

	/**
	 * Views are looked up again if the fields are still null; the grid is hidden and the spinner
	 * shown.
	 */
	private void showRecommendEmpty() {
		if (appdetailPromotionsList == null)
			appdetailPromotionsList = (GridView) instroduceView
					.findViewById(R.id.appdetail_promotions_listview);
		if (emptyDataProgress == null)
			emptyDataProgress = (ProgressBar) instroduceView
					.findViewById(R.id.empty_progressbar);

		appdetailPromotionsList.setVisibility(View.GONE);
		emptyDataProgress.setVisibility(View.VISIBLE);
	}

	private void showRecommendApps(List<App> list) {
		if (appdetailPromotionsList == null)
			appdetailPromotionsList = (GridView) instroduceView
					.findViewById(R.id.appdetail_promotions_listview);
		if (emptyDataProgress == null)
			emptyDataProgress = (ProgressBar) instroduceView
					.findViewById(R.id.empty_progressbar);
		// The adapter is created once with the first list and reused afterwards; all items from
		// index 0 to the list size are then queued for image loading.
		if (promotionsAdapter == null)
			promotionsAdapter = new AppdetailPromotionsAdapter(this, list,downloadService);

		appdetailPromotionsList.setVisibility(View.VISIBLE);
		emptyDataProgress.setVisibility(View.GONE);
		appdetailPromotionsList.setAdapter(promotionsAdapter);

		int visibleItemCount = list.size();
		promotionsAdapter.LoadImage(0, visibleItemCount);

		appdetailPromotionsList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Tapping a recommendation opens a new detail screen for that app and
						// finishes this one, so detail screens do not stack up.
						if (promotionsAdapter != null) {
							App app = promotionsAdapter.getItem(arg2);
							Intent myIntent = new Intent();
							Bundle myBundle = new Bundle();
							myBundle.putSerializable("APP", app);
							myBundle.putString("IsShowRecommendApps", "Y");
							myIntent.putExtras(myBundle);
							myIntent.setClass(GameDetailActivity.this,
									GameDetailActivity.class);
							GameDetailActivity.this.startActivity(myIntent);
							GameDetailActivity.this.finish();
						}
					}
				});
	}

	/**
	 * The comments manager is created on first view for the aid from the intent and reused; show
	 * runs every time page 1 is selected.
	 */
	private void getUserComment() {
		if (mCommentsListManager == null) {
			mCommentsListManager = new CommentsListManager(this, commentingView,
					appFromIntent.getAid());
		}
		mCommentsListManager.show();
	}

	/**
	 * Public with a View parameter, the form Android uses for onClick handlers named in a layout;
	 * request code 33 makes onActivityResult reload the comments.
	 */
	public void gotoComment(View btn) {
		Intent i = new Intent(this, GotoCommentActivity.class);
		i.putExtra("aid", appFromIntent.getAid());
		startActivityForResult(i, 33);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Request code 119 carries share extras, and a
		// successful share is reported through shareSucessNoticeService with the market flag and
		// aid.
		if (resultCode == RESULT_OK) {
			if (requestCode == 33) {
				mCommentsListManager.reLoad();
			} else if (requestCode == 119) {
				boolean result = data.getBooleanExtra("sharedSucessed", false);
				boolean IsMarket = data.getBooleanExtra("sharedMarket", false);
				int aid = data.getIntExtra("sharedAid", 0);
				HoLog.i("GameDetailActivity.onActivityResult","result="+ result+",IsMarket="+IsMarket+",aid="+aid);
				if (result == true) {
					Util.shareSucessNoticeService(this, IsMarket, aid);
				}
			}
		}
	}

	@Override
	public void onUpdateUi() {
		if(appDetail!=null && downloadService!=null)
		{
			appDetail.getApkp();
			int aid=appDetail.getAid();
			
			DownloadTaskInfo info=downloadService.srvGetDownloadTaskInfo(aid);
			if(info!=null)
			{
				// The status is re-read from the service before the switch, so the branch follows
				// the service's state rather than the stored field.
				appDetail.setStatus(downloadService.srvGetDownloadTaskCurrentStatus(appDetail));
				int progress = 0;
				switch (appDetail.getStatus()) {
				case 1:
					progress =  info.getProgress();
					if (progress != 0 ) {
						if(downloadbtnLayout!=null)
							downloadbtnLayout.setVisibility(View.GONE);
					}
					progressBar.setProgress(progress);
					break;
					
					
				case 2:
					initAction();
					break;

				case 5:
					initAction();
					break;
					
				case 6:
					initAction();
					break;
						
				default:
					initAction();
					break;
				}
			}
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        
        if(Util.getIntSetting(getApplicationContext(), MyToll.LATERDOWNLOAD) == 5){
        	if(downloadService!=null)
	   			downloadService.srvSetUiCallback(GameDetailActivity.this);
        	Preference.saveScreenshotStart(getApplicationContext(), -1, MyToll.LATERDOWNLOAD);
        	isWifiSwitch = false;
        	if(appDetail!=null)
        		initAction();
        }
    }
	/**
	 * Marks the screen running and registers for progress callbacks. A restored instance, or one
	 * without an App, finishes here. Otherwise initialisation runs unless the detail is still
	 * being fetched, then the status is re-read from the service and initAction runs again.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isRunning = true;
		if(downloadService!=null)
			downloadService.srvSetUiCallback(GameDetailActivity.this);
		
		// init activity
		HoLog.i("对话框","进入Resume");
		// appActivity不用刷新的情况下
		if (!isNeedRestart && appFromIntent != null) {
			
			if(!isNeedDelayToInit)
				initAppActivity();
			
			if(downloadService!=null)
			{
				if(appDetail!=null)
				{
					int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
					HoLog.i("AppActivity", "状态 = " +status);
					appDetail.setStatus(status);
					initAction();
				}
			}
		}
		else {
			HoLog.i("对话框","刷新initActiton");
			finish();
		}
	}
	
	
	/**
	 * Constants.init is called before initApp and initAction; appDetail must already be loaded.
	 */
	void initAppActivity()
	{
		HoLog.e("CountService", "onResume");

		Constants.init(this);

		initApp();
		initAction();
		
		HoLog.i("对话框","进入initActiton");

		if ((appDetail.isDownloading()) && (downloadService!=null))
		{
			downloadService.srvSetUiCallback(GameDetailActivity.this);
		}
	}


	
	/**
	 * Clearing isRunning makes the status receiver ignore broadcasts until the next onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		HoLog.e("AppActivity", "onPause");
		isRunning = false;
	}
	
	/**
	 * Runs on a plain thread: after 50 ms it posts SHOWWAITING, initialises MarketURL and fetches
	 * the detail into appDetail, touching views only through handler messages. On failure it posts
	 * APPGETFAIL, sleeps two seconds and posts APPCLOSE; on success it posts SHOWAPP.
	 */
	private void showAppWaiting(final App app,final Context ctx)
	{
		
		Runnable async = new Runnable() {

			@Override
			public void run() {
				
				try {
					Thread.sleep(50);
					handler.sendEmptyMessage(SHOWWAITING);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}		
				
				/* 数据获取失败处理 */
				try {
					MarketURL.init(GameDetailActivity.this); // 数据初始化
					MarketURL.serviceInit(GameDetailActivity.this);// 数据服务初始化

					appDetail = Singletons.getMarketService().getAppDetail(
							app,appdetail_source_type, ctx);

				} catch (ServiceException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}

				// appDetail is still null when this path runs, so service and network errors both
				// reach the failure branch.
				if (appDetail == null) {
					handler.sendEmptyMessage(APPGETFAIL);
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(APPCLOSE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(SHOWAPP);
				}

			}
		};
		if(async!=null)
		{
			Thread lyncThread = new Thread(async);
			if(lyncThread!=null)
				lyncThread.start();
		}
	}
	

	/**
	 * Clears the deferral flag so later onResume calls initialise normally, swaps the waiting view
	 * for the detail view and fills it.
	 */
	private void showAppDetail()
	{
		isNeedDelayToInit=false;
		
		View app_waiting=findViewById(R.id.app_waiting);
		View app_detail=findViewById(R.id.selected_left);
		app_waiting.setVisibility(View.GONE);
		app_detail.setVisibility(View.VISIBLE);
		
		initAppActivity();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

}
