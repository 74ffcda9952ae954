/*
 * Shows the detail screen for one app passed in the launching intent, and drives its download,
 * install, open, share and favorite buttons from the app's current status. onCreate reads the App
 * extra and uses a stored AppDetail from MarketDB if one exists; otherwise a worker thread fetches
 * it and posts messages to the handler, which swaps a waiting view for the detail view. Either
 * onResume or the SHOWAPP message then calls initAppActivity, which fills the header, description
 * and screenshots and ends in initAction, the method that rebinds button images, labels and
 * listeners for the status. Status changes arrive through the DownloadCallback method onUpdateUi
 * and through a broadcast receiver. Both read the status again from downloadService and rerun
 * initAction.
 */
package com.melsanix.main.ui;

import android.app.Activity;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.monitor.MyToll;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.ui.adapter.AppPicsAdapter;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

public class ApplicationDetailActivity extends BaseActivity implements DownloadCallback {

	/**
	 * Static, so every instance shares it. It is set true in onResume and false in onPause and
	 * onDestroy, and the broadcast receiver acts only while it is true.
	 */
	public static boolean isRunning = false;
	/**
	 * Filled from the display metrics in onCreate. initSnapshot sizes the screenshot grid from the
	 * width.
	 */
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	/**
	 * Selects which image AsyncLoadImage fetches and whether it has a view to put it in. This
	 * class only starts ICONTYPE_APP.
	 */
	public enum ICON_TYPE { ICONTYPE_APP , ICONTYPE_EDITOR };
	/**
	 * Static flag. In this class it is only reset to false in onDestroy, and only when a
	 * screenshot adapter exists.
	 */
	public static boolean isLoading = false;
	BroadcastReceiver UpdateAppStatusBroadcast = null;


	private AppPicsAdapter adapter;
	/**
	 * Read from the "sourcetype" extra in onCreate and passed to getAppDetail when the detail has
	 * to be fetched.
	 */
	private MarketURL.SOURCE_TYPE appdetail_source_type;
	ProgressBar progressBar;// 进度条
	View leftlayout, rightlayout;
	OnClickListener shareListener = null;
	OnClickListener pauseListenr = null;
	OnClickListener cancelListenr = null;
	OnClickListener favorListenr = null;
	
	/**
	 * True while the detail is being fetched in the background. onResume then skips
	 * initAppActivity, because appDetail is still null. showAppDetail clears the flag before it
	 * initializes the screen itself.
	 */
	boolean isNeedDelayToInit = false;
	boolean isWifiSwitch = true;
    /**
     * Set when onCreate receives saved state. onResume then finishes the activity instead of
     * rebuilding it.
     */
    private boolean  isNeedRestart  =false;
    
	/**
	 * Message codes posted by the worker thread in showAppWaiting, so that toasts, finish and view
	 * changes run on the handler's thread.
	 */
	private final int SUBMIT = 4;
	private final int APPGETFAIL = 5;
	private final int APPCLOSE = 6;
	private final int SHOWAPP = 7;
	private final int SHOWWAITING = 8;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUBMIT:
					Toast.makeText(ApplicationDetailActivity.this, R.string.activity_tip_submitsuccess, Toast.LENGTH_SHORT).show();
					break;
				case APPGETFAIL:
					Toast.makeText(ApplicationDetailActivity.this, R.string.hint_applicationdetial_notexit, Toast.LENGTH_SHORT).show();
					break;
				case APPCLOSE:
					finish();
					break;
				case SHOWAPP:
					// appDetail was assigned by the worker thread before it posted SHOWAPP, so it
					// is set when this runs.
					if (appFromIntent != null) {
						if (downloadService != null) {                            
		                    //修改应用最新状态
		                    int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
		                    appDetail.setStatus(status);
						}
						MarketDB.getAppTotalSize(appDetail);
					}
					showAppDetail();
					break;
				case SHOWWAITING:
		            // Random index in 0..length-1. For example, with 5 tips and Math.random() =
		            // 0.73, (int)(3.65) picks index 3.
		            TextView waitingTips  = (TextView)findViewById(R.id.app_waiting_tips);
		            waitingTips.setText(Constants.WaitingTipsArray[(int)(Math.random() * Constants.WaitingTipsArray.length)]);
					
		            View app_waiting = (View)findViewById(R.id.app_waiting);
					View app_detail = (View)findViewById(R.id.app_detail);
					app_waiting.setVisibility(View.VISIBLE);
					app_detail.setVisibility(View.GONE);
					
					break;
			}
		}
	};
	
	AppDetail appDetail;
	App appFromIntent;
	int favorFlog = 0 ;
	TextView downloadbtnTextview;
	View downloadbtnLayout;
	ImageView leftBtn1;
	TextView leftBtn2;
	ImageView rightBtn1;
	TextView rightBtn2;
	GridView mGridView;
	TextView mSnapshotLoadText;
	HorizontalScrollView mSnapshotScrollView;
	boolean	iscomloading   =  false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_detail);

		/**
		 * get appinfo
		 */
		Intent intent = getIntent();
        // Saved state means the system recreated the activity, and the flag makes onResume close
        // it.
        if(savedInstanceState != null){
            isNeedRestart = true;
        }
		
		if (intent != null) {
			// The extra defaults to 2 when absent. If valueOf throws IndexOutOfBoundsException for
			// an unknown value, the code falls back to SOURCE_TYPE_LIST.
			int srctype = intent.getIntExtra("sourcetype", 2);
			
			try {
				appdetail_source_type = MarketURL.SOURCE_TYPE.valueOf(srctype);

			} catch (IndexOutOfBoundsException e2) {
				appdetail_source_type = MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST;
			} 
			
			appFromIntent = (App) intent.getSerializableExtra("APP");
			if(appFromIntent!=null){
				
				// Stored path: the detail comes from MarketDB at once. Network path:
				// showAppWaiting loads it on a worker thread.
				if(MarketDB.AppisInAppDetailDB(appFromIntent.getAid())){
					appDetail = MarketDB.getAppDetailByAppAid(appFromIntent.getAid());
                    // downloadService may still be null here. In that case the stored status is
                    // kept until onResume or a callback refreshes it.
                    if (downloadService != null && appDetail != null) {
                        //修改应用最新状态
                        int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
                        appDetail.setStatus(status);
                    }
                    MarketDB.getAppTotalSize(appDetail);
                    // The transition is applied here only on the stored path. The network path
                    // applies it in showAppDetail once the data arrives.
                    overridePendingTransition(com.melsanix.main.R.anim.fade, com.melsanix.main.R.anim.hold);
				} else {
					showAppWaiting(appFromIntent, this);
					// Keeps onResume from calling initAppActivity before appDetail exists.
					isNeedDelayToInit = true;
				}
			}
		} else {
			appdetail_source_type = MarketURL.SOURCE_TYPE.SOURCE_TYPE_LIST;
		}

		// 取得window的长宽
		DisplayMetrics dm = new DisplayMetrics();
		if (dm == null) {
			return;
		}
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		
		
		/**
		 * register Broadcast Receiver
		 */
		IntentFilter intentFilter = new IntentFilter();
		if (intentFilter == null) {
			return;
		}
		// The receiver handles only this one action.
		intentFilter.addAction("bkfishcom.zytx.homarket.netstate");
		UpdateAppStatusBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				HoLog.i("action", action);
				if ((action != null)
						&& (action.equals("bkfishcom.zytx.homarket.netstate"))) {// handle app
																	// change
																	// message

					boolean appStatusChanged = intent.getBooleanExtra(
							"bkfishapp_status_changed", false);
					// Acts only when the broadcast marks a status change, the activity is in the
					// foreground and the detail is loaded. Otherwise the broadcast is ignored.
					if (appStatusChanged && isRunning && appDetail != null){
						if (downloadService != null) {                            
		                    //修改应用最新状态
		                    int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
		                    if(appDetail == null){
		                    	return;
		                    }
		                    appDetail.setStatus(status);
						} 
						MarketDB.getAppTotalSize(appDetail);
							HoLog.e("INITACTION", "app.getStatus()="+appDetail.getStatus());
							initAction();
					}

				}
			}

		};

		// Registered here and unregistered in onDestroy, so the two calls pair up over the
		// activity's life.
		if ((UpdateAppStatusBroadcast != null)) {
			registerReceiver(UpdateAppStatusBroadcast, intentFilter);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UpdateAppStatusBroadcast != null) {
			unregisterReceiver(UpdateAppStatusBroadcast);
		}
		isRunning = false;
		if ((adapter != null)) {
			// Stops the screenshot adapter's image loading when the screen is destroyed.
			adapter.stopLoadImage(1);
			isLoading = false;
		}  

	}
	
	/**
	 * Asks the market service whether appDetail is in the favorites and sets the right-hand icon
	 * to match. The listeners and initAction call it after each change.
	 */
	private void RefreshCollectButton(){
		boolean ret = Singletons.getMarketService().AppCollectCheckitem(appDetail, this);
		if (ret) {
			rightBtn1.setImageResource(R.drawable.reminder_app_detail_fav_btn);
			rightBtn2.setText(R.string.app_detail_hide_btn);
		} else {
			rightBtn1.setImageResource(R.drawable.reminder_app_detail_fav_btn_normal);
			rightBtn2.setText(R.string.app_detail_hide_btn);
		}
		rightBtn1.invalidate();
	}
	
	/**
	 * Looks up each view once and creates the shared listeners once, then picks a branch by status
	 * in a fixed order: downloading, downloaded, installed, paused, else initial. The first
	 * matching test wins. It needs a non-null appDetail and progressBar already set by
	 * initAppActivity.
	 */
	private void initAction(){
		if (rightBtn1 == null)
			rightBtn1 = (ImageView) this.findViewById(R.id.rightbtn_layout0);
		if (rightBtn2 == null)
			rightBtn2 = (TextView) this.findViewById(R.id.rightbtn_layout1);
		if (downloadbtnLayout == null)
			downloadbtnLayout = this.findViewById(R.id.downloadbtn_layout);
		if (downloadbtnTextview == null)
			downloadbtnTextview = (TextView) this.findViewById(R.id.downloadbtn);
		if (leftBtn1 == null)
			leftBtn1 = (ImageView) this.findViewById(R.id.leftbtn_layout0);
		if (leftBtn2 == null)
			leftBtn2 = (TextView) this.findViewById(R.id.leftbtn_layout1);
		if (leftlayout == null)
			leftlayout = this.findViewById(R.id.leftbtn_layout);
		if (rightlayout == null)
			rightlayout = this.findViewById(R.id.rightbtn_layout);
		if (shareListener == null) // 分享
			shareListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.shareApp(ApplicationDetailActivity.this, appDetail);
				}
			};
		if (pauseListenr == null) // 暂停
			pauseListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the status locally before asking the service to pause, so the
					// initAction call that follows redraws for the new status even when the
					// service is null.
					appDetail.setStatus(5);
	                if (downloadService != null) {
	                	downloadService.srvPauseDownloadTask(appDetail);
	                }
					initAction();

				}
			};
		if (cancelListenr == null) // 取消
			cancelListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the status, cancels the task, deletes the temporary apk, then redraws
					// the buttons.
					appDetail.setStatus(0);
	                if (downloadService != null) {
	                	downloadService.srvCancelDownloadTask(appDetail);
	                }
	                appDetail.deleteTmpApk();    //删除临时文件
                    initAction();
				}
			};
		// 收藏
		if (favorListenr == null) 
			favorListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					HoLog.i("initAction","favorListener onClick");
					// Toggles the favorite: it removes the app if it is already there and adds it
					// otherwise. The button is refreshed only when that add or remove returns
					// true.
					boolean ret = Singletons.getMarketService().AppCollectCheckitem(appDetail, v.getContext()); 
					if(ret){
						HoLog.i("initAction","app is already in favor");
						ret = Singletons.getMarketService().AppCollectRemove(appDetail, v.getContext());
						HoLog.i("initAction","remove app in favor,ret="+ret);
					} else {
						HoLog.i("initAction","app is not already in favor");
						ret = Singletons.getMarketService().AppCollectAdd(appDetail, v.getContext());
						HoLog.i("initAction","add app into favor,ret="+ret);
					}
					if (ret) {
						RefreshCollectButton();
					}
				}
			};

		// Downloading: the left button pauses, the right button cancels, and this activity is
		// registered as the service's UI callback so progress arrives in onUpdateUi.
		if (appDetail.isDownloading()){

			if (downloadService != null)
				downloadService.srvSetUiCallback(ApplicationDetailActivity.this);
			// 初始化按钮选项
			// right
			rightBtn1.setImageResource(R.drawable.reminder_app_detail_cancel_download_btn);
			rightBtn2.setText(R.string.app_detail_cancel_download_btn);
			// left
			leftBtn1.setImageResource(R.drawable.reminder_app_detail_pause_btn);
			leftBtn2.setText(R.string.app_detail_pause_btn);

			// Progress is read back from the bar itself. At 0 the center shows a downloading hint
			// with no click action. Any other value hides the center so that the bar shows.
			int progress = progressBar.getProgress(); 
			HoLog.d("initAction", "progress="+progress);
			if(progress == 0){
				downloadbtnLayout.setVisibility(View.VISIBLE);
				// center
				downloadbtnTextview.setText(R.string.action_item_downloading_hint);
				downloadbtnTextview.setCompoundDrawables(null, null, null, null);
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
		} else if (appDetail.isDownloaded()){

			RefreshCollectButton();
			leftBtn1.setImageResource(R.drawable.reminder_app_detail_share_btn);
			leftBtn2.setText(R.string.app_detail_share_btn);
			progressBar.setProgress(100);
			Drawable imgInstall = getResources().getDrawable(R.drawable.reminder_downlaod_btn);
			downloadbtnLayout.setVisibility(View.VISIBLE);
			// center
			downloadbtnTextview.setText(R.string.downloadbtn_txt_install);
			imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(), imgInstall.getIntrinsicHeight());
			downloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
			
			// The application's own package name is compared with the detail's apk id. When they
			// match, notification id 1 is cancelled before install.
			final String packageName = this.getApplication().getPackageName();
			HoLog.i("PackageName===========================", packageName);
			
			OnClickListener downloadListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					String apk_id = appDetail.getApkp();
					HoLog.i("apk_id===========================", apk_id);
					if (packageName.equals(apk_id)) {
						NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNM.cancel(1);	
					}
					// If installAPK returns false, the download task is cancelled through the
					// service.
					boolean result = Util.installAPK(ApplicationDetailActivity.this, appDetail);
					if (result == false && downloadService != null) {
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
	
		} else if (appDetail.isInstalled()){
			RefreshCollectButton();
			leftBtn1.setImageResource(R.drawable.reminder_app_detail_share_btn);
			leftBtn2.setText(R.string.app_detail_share_btn);
			progressBar.setProgress(100);
			Drawable imgInstall = getResources().getDrawable(R.drawable.reminder_downlaod_open);
			downloadbtnLayout.setVisibility(View.VISIBLE);
			// center
			downloadbtnTextview.setText(R.string.downloadbtn_txt_run);
			imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(), imgInstall.getIntrinsicHeight());
			downloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
			OnClickListener downloadListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Any exception from startApp is shown as a run-failed toast rather than
						// propagated.
						Util.startApp(ApplicationDetailActivity.this, appDetail, downloadService);
					} catch (Exception e) {
						Toast.makeText(ApplicationDetailActivity.this, R.string.toast_runfailed, Toast.LENGTH_SHORT).show();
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
		}  else if (appDetail.isPaused()){
			// right
			rightBtn1.setImageResource(R.drawable.reminder_app_detail_cancel_download_btn);
			rightBtn2.setText(R.string.app_detail_cancel_download_btn);
			// left
			leftBtn1.setImageResource(R.drawable.reminder_app_detail_download_btn);
			leftBtn2.setText(R.string.app_detail_download_btn);

			// Paused: the bar takes the progress that appDetail reports through the service. The
			// left button resumes and the right button cancels.
			int pro = appDetail.getProgress(downloadService);
			progressBar.setProgress(pro);

			if(pro == 0){
				downloadbtnLayout.setVisibility(View.VISIBLE);
				// center
				downloadbtnTextview.setText(R.string.action_item_downloading_hint);
				downloadbtnTextview.setCompoundDrawables(null, null, null, null);
				downloadbtnLayout.setOnClickListener(null);
			} else {
				downloadbtnLayout.setVisibility(View.GONE);
			}

			OnClickListener downloadListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Sets status 1 locally, asks the service to resume, then redraws.
				    appDetail.setStatus(1);
                    if (downloadService != null) {
                    	downloadService.srvResumeDownloadTask(appDetail);
                    }
                    initAction();
				}
			};
			leftlayout.setOnClickListener(downloadListenr);
			rightlayout.setOnClickListener(cancelListenr);
			leftBtn1.setOnClickListener(downloadListenr);
			leftBtn2.setOnClickListener(downloadListenr);
			rightBtn1.setOnClickListener(cancelListenr);
			rightBtn2.setOnClickListener(cancelListenr);
			
			
		}else {
			// initial state
			// 初始化按钮选项
			RefreshCollectButton();
			leftBtn1.setImageResource(R.drawable.reminder_app_detail_share_btn);
			leftBtn2.setText(R.string.app_detail_share_btn);
			// Initial state: the bar is reset to 0 and the center button starts a new download.
			progressBar.setProgress(0);
			Drawable imgInstall = getResources().getDrawable(R.drawable.reminder_downlaod_arrow);
			downloadbtnLayout.setVisibility(View.VISIBLE);
			// center
			downloadbtnTextview.setText(R.string.downloadbtn_txt_download);
			imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(), imgInstall.getIntrinsicHeight());
			downloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
			OnClickListener downloadListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Sets status 1 locally, then asks the service for a new download task and
				    // redraws.
				    appDetail.setStatus(1);
                    if (downloadService != null) {
                    	downloadService.srvNewDownloadTask(appDetail);
                    }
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


		rightBtn1.invalidate();
		rightBtn2.invalidate();
		leftBtn1.invalidate();
		leftBtn2.invalidate();

	}

	/**
	 * Fills the header, size and download count, version and description, then builds the
	 * screenshots. The icon comes from the local cache. If it is missing, a default bitmap is
	 * shown and AsyncLoadImage fetches the icon using the ICON setting.
	 */
	private void initApp() {
		// 标题头像
		ImageView appHead = (ImageView) findViewById(R.id.app_picture);
		Drawable d = ImageUtil.getAppIconFromLocal(appDetail.getIcon());
		if (d == null) {
			// 获取不到图标时，用默认图标填补上
			Bitmap defaultIcon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.default_app_icon);
			appHead.setImageBitmap(defaultIcon);
			int IsShowIcon = Util.getIntSetting(this, MyToll.ICON);
			AsyncLoadImage asyncLoadImage = new AsyncLoadImage(IsShowIcon, ICON_TYPE.ICONTYPE_APP);
			if ((asyncLoadImage != null))
				asyncLoadImage.execute();
		} else {

			appHead.setImageDrawable(d);
		}

		// 标题
		TextView titleView = (TextView) findViewById(R.id.app_title);
		titleView.setText(appDetail.getRn());

		// 大小和下载数量
		int downloadCount = appDetail.getDcount();
		String downloadCountString;
		// Counts of 10000 and up use integer division with the 万 unit, so 123456 gives "12万".
		// Lower counts are shown as is, so 9999 gives "9999".
		if (downloadCount >= 10000) {
			downloadCountString = downloadCount / 10000 + "万";
		} else {
			downloadCountString = downloadCount + "";
		}
		String appDesString = getString(R.string.app_detail_app_des);
		// The format string receives the size first and the formatted count second.
		String appDesFormatString = String.format(appDesString,
				appDetail.getRsize(), downloadCountString);
		TextView companyView = (TextView) findViewById(R.id.app_company);
		companyView.setText(appDesFormatString);

		// 版本号
		TextView versionView = (TextView) findViewById(R.id.app_version);
		versionView.setText(getString(R.string.app_detail_app_version_text)
				+ appDetail.getVname());

		// 描述
		final TextView descView = (TextView) findViewById(R.id.description);
		String desc = appDetail.getBrief();
		// Briefs longer than 80 characters show their first 80, plus a toggle. For a 200-character
		// brief, 80 are shown until the toggle is tapped.
		if (desc.length() > 80) {
			// 如果字的长度大于80，截取前面80个字，并提供展开功能
			final TextView showAllView = (TextView) findViewById(R.id.showall);
			showAllView.setText(R.string.app_detail_app_show_more_text);
			showAllView.setVisibility(View.VISIBLE);
			showAllView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String expandString = getString(R.string.app_detail_app_show_more_text);
					// The direction is chosen by comparing the toggle's current text with the
					// show-more string. A match expands to the full brief; otherwise the text
					// collapses back to 80 characters.
					if (showAllView.getText().equals(expandString)) {
						descView.setText(appDetail.getBrief());
						showAllView
								.setText(R.string.app_detail_app_show_less_text);
					} else {
						descView.setText(appDetail.getBrief().substring(0, 80));
						showAllView
								.setText(R.string.app_detail_app_show_more_text);
					}
				}
			});
			desc = desc.substring(0, 80);
		}
		descView.setText(desc);

		// sequence image
		initSnapshot();
	}

	/**
	 * Builds the horizontally scrolling screenshot grid and decides whether to load images at once
	 * or wait for a tap.
	 */
	private void initSnapshot() {
		// 得到图片控件
		if (mGridView == null)
			mGridView = (GridView) findViewById(R.id.snapshotGridView);
		
		if (mSnapshotScrollView == null)
			mSnapshotScrollView = (HorizontalScrollView) findViewById(R.id.snapshotScrollView);
		
		if (mSnapshotLoadText == null)
			mSnapshotLoadText = (TextView) findViewById(R.id.snapshotLoadText);
		
		mSnapshotScrollView.setHorizontalScrollBarEnabled(false);

		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		// The width fits two screenshots per screen width. For example, at 1080 px with 5
		// screenshots: width 2700, height 720, column width 540.
		params.width = this.ScreenWidth * appDetail.getSnapshot().size() / 2;
		params.height = this.ScreenWidth * 2 / 3;
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(this.ScreenWidth / 2);
		adapter = new AppPicsAdapter(this, appDetail.getSnapshot(), ScreenWidth);
		if ((adapter != null)) {
			SharedPreferences sp = getSharedPreferences("com.zytx.homarket",
					Context.MODE_PRIVATE);
			// A stored value of 1, or -1 when unset, shows the grid at once. Any other value shows
			// a tap-to-load text with the screenshot count.
			int i = sp.getInt(MyToll.SCREENSHOTSTART, -1);
			if (i == 1 || i == -1) {
				mSnapshotLoadText.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			} else {
				mSnapshotLoadText.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}
			if (mGridView.getVisibility() == View.VISIBLE) {
				adapter.myFuncLoadGalleryImage(1);
				mGridView.setAdapter(adapter);
				mGridView.setOnItemClickListener(new OnItemClickListener() {

					@SuppressWarnings("rawtypes")
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						
						// Opens the full-screen viewer at the tapped screenshot.
						showScreenshots(position);
						
					}
				});
			} else { // GONE
				mSnapshotLoadText.setVisibility(View.VISIBLE);
				String date = getResources().getString(
						R.string.snapshot_text);
				date = String.format(date, appDetail.getSnapshot().size());
				mSnapshotLoadText.setText(date);
				// The first tap hides the text, shows the grid and attaches the adapter to load
				// the images.
				mSnapshotLoadText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mSnapshotLoadText.setVisibility(View.GONE);

						mGridView.setVisibility(View.VISIBLE);
						adapter.myFuncLoadGalleryImage(0);
						mGridView.setAdapter(adapter);
					}
				});

			}
		}

	}

	/**
	 * Passes the tapped position and the whole serializable appDetail to ShowScreenshotsActivity.
	 */
	private void showScreenshots(int position){
		Intent i = new Intent(this,ShowScreenshotsActivity.class);
		//应用配图数据传递
		//set data for others
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putSerializable("appdetail", appDetail);
		i.putExtras(b);
		this.startActivity(i);		
	}
	
	@Override
	public void onUpdateUi() {
		
	    if ((appDetail != null) && (downloadService != null)) {
	        appDetail.getApkp();
	        int aid = appDetail.getAid();
	        DownloadTaskInfo info = downloadService.srvGetDownloadTaskInfo(aid);
	        if (info != null) {
                //修改应用最新状态
                int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
                appDetail.setStatus(status);
                switch (appDetail.getStatus()) {
                    case 1:
                        int progress = info.getProgress();
                        if ((progress != 0) && (downloadbtnLayout != null)) {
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
                        
                    default :
                        initAction();
                        break;
                }
                
	        }
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(Util.getIntSetting(getApplicationContext(), MyToll.LATERDOWNLOAD) == 5){  //后台下载
	        if (downloadService != null) {
	            downloadService.srvSetUiCallback(this);
	        }
			Preference.saveScreenshotStart(getApplicationContext(), -1, MyToll.LATERDOWNLOAD);
			isWifiSwitch = false;
			if (progressBar != null && appDetail != null)
				initAction();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		isRunning = true;
		if (downloadService != null) {
            downloadService.srvSetUiCallback(this);
		}
		if(!isNeedRestart && appFromIntent!=null){
			if (!isNeedDelayToInit)
				initAppActivity();
			
			if (downloadService != null && appDetail != null) {
                //修改应用最新状态
                int status = downloadService.srvGetDownloadTaskCurrentStatus(appDetail);
                appDetail.setStatus(status);
                initAction();
			}
		}else{
		    finish();
		}
	}
	
	/**
	 * progressBar must be found before initAction, which reads and sets it. Constants.init runs
	 * before initApp, which uses Constants.
	 */
	void initAppActivity(){
	    progressBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
        HoLog.e("CountService", "onResume");

        Constants.init(this);
        initApp();
		initAction();
		if (appDetail.isDownloading() && (downloadService != null))
		downloadService.srvSetUiCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
		
	}
	
	/**
	 * The worker thread posts SHOWWAITING after 50 ms. It then initializes MarketURL and fetches
	 * the detail. On failure it posts APPGETFAIL and, 2000 ms later, APPCLOSE; on success it posts
	 * SHOWAPP.
	 */
	private void showAppWaiting(final App app, final Context ctx){

        Runnable runnable = new Runnable() {
    		public void run() {//等待界面延迟50ms出现
    		    try {
    				Thread.sleep(50);
    				handler.sendEmptyMessage(SHOWWAITING);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    			
    		    try {
                    MarketURL.init(ApplicationDetailActivity.this);
                    MarketURL.serviceInit(ApplicationDetailActivity.this);
                    // Service and network exceptions are only printed. appDetail then stays null,
                    // and the failure path shows the toast and closes the screen.
                    appDetail = Singletons.getMarketService().getAppDetail(app, appdetail_source_type, ctx);
                } catch (ServiceException e) {
                    e.printStackTrace();
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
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
    	
    	if(runnable != null){
    		Thread thread_getAppDetail = new Thread(runnable);
    		if (thread_getAppDetail != null)
    			thread_getAppDetail.start();
    	}
	}
	/**
	 * Runs on the handler's thread after SHOWAPP. It clears the deferral flag, swaps the waiting
	 * view for the detail view, and initializes the screen.
	 */
	private void showAppDetail(){
		isNeedDelayToInit = false;
		View app_waiting = (View)findViewById(R.id.app_waiting);
		View app_detail = (View)findViewById(R.id.app_detail);
		app_waiting.setVisibility(View.GONE);
		app_detail.setVisibility(View.VISIBLE);
		
		initAppActivity();
		overridePendingTransition(com.melsanix.main.R.anim.fade, com.melsanix.main.R.anim.hold);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 119 with RESULT_OK. When the share succeeded, the market flag
		// and aid from the extras are passed to Util.shareSucessNoticeService. The aid defaults to
		// 0.
		if (resultCode == Activity.RESULT_OK && requestCode == 119) {
			boolean result = data.getBooleanExtra("sharedSucessed", false);
			boolean IsMarket = data.getBooleanExtra("sharedMarket", false);
			int aid = data.getIntExtra("sharedAid", 0);
			if (result)
				Util.shareSucessNoticeService(this, IsMarket, aid);
		}
	}

	/**
	 * Fetches an icon off the main thread and sets it in onPostExecute on the main thread. For
	 * ICONTYPE_EDITOR no view is chosen, so nothing is set.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		int IsShowIcon = 0;
		ICON_TYPE IconType = ICON_TYPE.ICONTYPE_APP;
		public AsyncLoadImage(int ShowIcon, ICON_TYPE type) {
			IsShowIcon = ShowIcon;
			IconType = type;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable appIcon = null;
			switch (IconType) {
			case ICONTYPE_APP:
				appIcon = ImageUtil.getAppIcon(appDetail.getIcon(), IsShowIcon);
				break;
			case ICONTYPE_EDITOR:
				appIcon = ImageUtil.getAppIcon(appDetail.getEpic(), IsShowIcon);
				break;
			default:
				appIcon = null;
				break;
			}
			return appIcon;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			ImageView imageView = null;
			switch (IconType) {
			case ICONTYPE_APP:
				imageView = (ImageView) findViewById(R.id.app_picture);
				break;
			case ICONTYPE_EDITOR:
				break;
			default:
				imageView = null;
				break;
			}

			// A null result leaves the default icon that initApp already set.
			if (drawable != null && imageView != null) {
				imageView.setImageDrawable(drawable);
				imageView.invalidate();
			}
		}
	}

	
}
