/*
 * Shows the detail page for one activity event: a web page plus a three-button bar for the app
 * tied to that event (download/pause/cancel/install/start, share, and favourite). onCreate reads
 * the event from the intent and starts a background thread in showAppWaiting that fetches the
 * event detail and reports back only through the handler's message codes. The handler shows a
 * waiting panel, then calls showEvaluationAppDetail, which loads the web page and builds the
 * buttons with InitAction; when the page finishes loading, the content panel replaces the waiting
 * panel. Afterwards InitAction is rerun whenever the download state changes, whether from a button
 * click, a download-service callback (onUpdateUi) or the status broadcast, so the buttons always
 * mirror appdetail's current status.
 */
package com.melsanix.main.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.ActivitiesEvent;
import com.melsanix.main.pojo.ActivitiesEventDetail;
import com.melsanix.main.pojo.AppDetail;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.ui.widget.TextProgressBar;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

/**
 * Acts as the download service's UI callback, so onUpdateUi is invoked with progress and state
 * changes for the app shown here.
 */
public class ActivitiesEventDetailActivity extends BaseActivity implements DownloadCallback{
	private TextView ActivitiesDetailTitle;
	private WebView ActivitiesDetailWebview;
	private RelativeLayout ActivitiesDetailWaiting,ActivitiesDetailLayout;
	private LinearLayout ActivitiesDetailSharelayout,ActivitiesDetailCollectlayout;
	private TextProgressBar ActivitiesDetailTextprogress;
	private ImageView ActivitiesDetailCollectImage,ActivitiesDetailShareImage;
	private ImageView ActivitiesDetailImage;
	/**
	 * Message codes for the handler below; the worker thread in showAppWaiting and the
	 * WebViewClient post these instead of touching views off the main thread.
	 */
	private final int SUBMIT=1;
	private final int APPGETFAIL=2;									   //appgetfail
	private final int APPCLOSE=3;										//close appdetail
	private final int SHOWEVALUATIONAPP=4;							   //showevaluationapp				
	private final int SHOWWAITING=5;									//show appdetail waiting
	private final int SHOWWEBVIEWCONTENT=6;							//show webview content
	
	/**
	 * Listeners that do not depend on the download branch are built once by InitAction and reused
	 * on every later rebuild.
	 */
	private View.OnClickListener shareListener = null;
	private View.OnClickListener pauseListenr = null;
	private View.OnClickListener cancelListenr = null;
	private View.OnClickListener favorListenr = null;
	
	/**
	 * Filled by the worker thread in showAppWaiting; it is read on the main thread only after
	 * SHOWEVALUATIONAPP arrives.
	 */
	private ActivitiesEventDetail activitiesdetail;
	private AppDetail appdetail;
	private TextView ActivitiesDetailDownloadbtnTextview;
	/**
	 * True between onResume and onPause; the status broadcast only rebuilds the buttons while this
	 * is set.
	 */
	private boolean isRunning;
	/**
	 * Set when an event is passed in, so onResume does not load the page or build buttons before
	 * activitiesdetail exists; ShowWebviewContent clears it once the page has rendered, after
	 * which each resume rebuilds normally.
	 */
	private boolean isNeedDelayToInit=false;
	private TextView ActivitiesDetailShareText,ActivitiesDetailCollectText;
	private RelativeLayout ActivitiesDetailDownloadbtnLayout;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
	 * receiver leaks or unregistering throws.
	 */
	private BroadcastReceiver UpdateAppStatusBroadcast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.melsanix.main.R.layout.activities_detail);
		InitWidget();
		// The "activity" extra must hold a serializable ActivitiesEvent; without it no fetch
		// starts and the waiting flag stays false.
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			ActivitiesEvent event = (ActivitiesEvent) b.getSerializable("activity");
			if(event!=null){
				TextView title = (TextView) this.findViewById(R.id.title_text);
				title.setText(event.getTitle());
				// Starts the asynchronous fetch; the activity id is passed in because the worker
				// thread has no other way to reach the event.
				showAppWaiting(event.getActid(),this);
				isNeedDelayToInit = true;
			}
		}
		
		IntentFilter iF = new IntentFilter();
		if (iF != null) {
			iF.addAction("bkfishcom.zytx.homarket.netstate");
			UpdateAppStatusBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					HoLog.i("action", action);
					// Only the custom status action is handled, and only when its boolean extra is
					// true; other broadcasts are logged and ignored.
					if (action != null && action.equals("bkfishcom.zytx.homarket.netstate")) {
						boolean status = intent.getBooleanExtra("bkfishapp_status_changed", false);
						if (status) {
							// Skips the refresh while paused or before the detail has loaded,
							// since InitAction needs appdetail and the button views.
							if (isRunning && appdetail!=null) {
								if(downloadService!=null){
									// Takes the service's live status first, so InitAction picks
									// the branch that matches the real task state.
									int downloadtaskstatus = downloadService.srvGetDownloadTaskCurrentStatus(appdetail);
									appdetail.setStatus(downloadtaskstatus);						
								}
								MarketDB.getAppTotalSize(appdetail);
								InitAction();
							}
						}
					}
				}
			};
			if (UpdateAppStatusBroadcast != null) {
				this.registerReceiver(UpdateAppStatusBroadcast, iF);
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		isRunning = true;
		Constants.init(this);
		if(downloadService!=null){
			downloadService.srvSetUiCallback(this);
		}
		if(downloadService!=null && appdetail!=null){
			int downloadtaskstatus = downloadService.srvGetDownloadTaskCurrentStatus(appdetail);
			appdetail.setStatus(downloadtaskstatus);
		}
		// On a first launch with an event this is skipped, and showEvaluationAppDetail does the
		// same work once the data arrives.
		if(!isNeedDelayToInit){
			initActivitiesActivity();
			InitAction();
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		isRunning = false;
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (UpdateAppStatusBroadcast != null) {
			this.unregisterReceiver(UpdateAppStatusBroadcast);
		}
		isRunning = false;
	}
	private void InitWidget(){
		ActivitiesDetailWaiting = (RelativeLayout)this.findViewById(R.id.ActivitiesDetailWaiting);
		ActivitiesDetailLayout = (RelativeLayout)this.findViewById(R.id.ActivitiesDetailLayout);
		ActivitiesDetailImage=(ImageView)this.findViewById(R.id.ActivitiesDetailImage);
		ActivitiesDetailTitle=(TextView)this.findViewById(R.id.ActivitiesDetailTitle);
		ActivitiesDetailWebview = (WebView)this.findViewById(R.id.ActivitiesDetailWebview);
		ActivitiesDetailSharelayout = (LinearLayout)this.findViewById(R.id.ActivitiesDetailSharelayout);
		ActivitiesDetailShareImage=(ImageView)this.findViewById(R.id.ActivitiesDetailShareImage);
		ActivitiesDetailShareText=(TextView)this.findViewById(R.id.ActivitiesDetailShareText);
		ActivitiesDetailTextprogress=(TextProgressBar)this.findViewById(R.id.ActivitiesDetailTextprogress);
		ActivitiesDetailDownloadbtnTextview=(TextView)this.findViewById(R.id.ActivitiesDetailDownloadbtnTextview);
		ActivitiesDetailDownloadbtnLayout=(RelativeLayout)this.findViewById(R.id.ActivitiesDetailDownloadbtnLayout);
		ActivitiesDetailCollectlayout=(LinearLayout)this.findViewById(R.id.ActivitiesDetailCollectlayout);
		ActivitiesDetailCollectImage=(ImageView)this.findViewById(R.id.ActivitiesDetailCollectImage);
		ActivitiesDetailCollectText=(TextView)this.findViewById(R.id.ActivitiesDetailCollectText);
	}
	/**
	 * Runs on the main thread from the SHOWEVALUATIONAPP message; it takes the app out of the
	 * fetched detail and then loads the page and builds the buttons, in that order.
	 */
	private void showEvaluationAppDetail(){
		appdetail = activitiesdetail.getAppdetail();
		Constants.init(this);
		initActivitiesActivity();
		InitAction();
	}
	/**
	 * Runs from each SHOWWEBVIEWCONTENT message; calling it again just reapplies the same
	 * visibilities.
	 */
	private void ShowWebviewContent(){
		isNeedDelayToInit=false;
		if(ActivitiesDetailWaiting!=null && ActivitiesDetailLayout!=null ){
			ActivitiesDetailWaiting.setVisibility(View.GONE);
			ActivitiesDetailLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Rebuilds the button bar from activitiesdetail's rtype and appdetail's status; listeners that
	 * change the status call back into this method so the bar updates at once without waiting for
	 * a service callback.
	 */
	public void InitAction(){
		if(shareListener==null){
			shareListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the app's plain-text share content through the system chooser.
					Intent intent_share = new Intent(Intent.ACTION_SEND);
					if (intent_share != null) {
						intent_share.setType("text/plain");
						intent_share.putExtra(Intent.EXTRA_TEXT, appdetail.getShareContent());
						intent_share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent_share, getString(R.string.topapplistapp_allsystemapp_share)));
					}
				}
			};
		}
	
		if (pauseListenr == null) {
			pauseListenr = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the status locally before asking the service, so the rebuild below
					// shows the paused layout even when no service is bound.
					appdetail.setStatus(5);
					if(downloadService!=null){
						downloadService.srvPauseDownloadTask(appdetail);
					}
					InitAction();
				}
			};
		}	
		if (cancelListenr == null) {
			cancelListenr = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel resets the status to 0, removes the service task and deletes the
					// partial APK, so the rebuild falls through to the plain download layout.
					appdetail.setStatus(0);
					if(downloadService!=null){
						downloadService.srvCancelDownloadTask(appdetail);
					}
					appdetail.deleteTmpApk();
					InitAction();
				}
			};
		}
		if(favorListenr==null){
			favorListenr=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HoLog.i("initAction", "favorListener onClick");
					boolean ret;
					// Toggles favourite membership: remove when already present, add otherwise,
					// and redraw the button only when that add or remove reported success.
					ret = Singletons.getMarketService().AppCollectCheckitem(appdetail,v.getContext());
					if(ret){
						HoLog.i("initAction", "app is already in favor");
						ret = Singletons.getMarketService().AppCollectRemove(appdetail,v.getContext());
						HoLog.i("initAction", "remove app in favor,ret="+ret);
					}else{
						HoLog.i("initAction", "app is not already in favor");
						ret = Singletons.getMarketService().AppCollectAdd(appdetail, v.getContext());
						HoLog.i("initAction", "add app into favor,ret="+ret);
					}
					if(ret){
						RefreshCollectButton();
					}
				}
			};
		}
		// Rtype 1 chooses a layout from the download state; 2 and 3 share one start-app layout;
		// any other value leaves the views as they are and only invalidates them.
		switch(activitiesdetail.getRtype()){
		case 1:
			if (appdetail.isDownloading()) {
				if(downloadService!=null){
					downloadService.srvSetUiCallback(this);
	    		}
				ActivitiesDetailCollectImage.setImageResource(R.drawable.ic_find);
				ActivitiesDetailCollectText.setText(R.string.reward_findapp);
				ActivitiesDetailShareImage.setImageResource(R.drawable.ic_pause);
				ActivitiesDetailShareText.setText(R.string.reward_findinmo);
				// Reads the bar's current progress rather than the service's, so a rebuild keeps
				// what onUpdateUi last set.
				int progress=ActivitiesDetailTextprogress.getProgress();
				HoLog.d("initAction", "progress="+progress);
				// While progress is still 0, the button overlay shows the waiting text with no
				// icon and no click action; once any progress exists, the overlay is hidden so the
				// progress bar is visible.
				if(progress==0){
					ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
					ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_sitwating);
					ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(null, null,null,null);
					ActivitiesDetailDownloadbtnLayout.setOnClickListener(null);
				}else{
					ActivitiesDetailDownloadbtnLayout.setVisibility(View.GONE);
				}
				ActivitiesDetailTextprogress.setProgress(progress);
				// In the downloading layout, the share slot pauses and the collect slot cancels,
				// on both the layouts and their icon and text children.
				ActivitiesDetailSharelayout.setOnClickListener(pauseListenr);
				ActivitiesDetailCollectlayout.setOnClickListener(cancelListenr);
				ActivitiesDetailShareImage.setOnClickListener(pauseListenr);
				ActivitiesDetailShareText.setOnClickListener(pauseListenr);
				ActivitiesDetailCollectImage.setOnClickListener(cancelListenr);
				ActivitiesDetailCollectText.setOnClickListener(cancelListenr);
			} else if (appdetail.isDownloaded()) {
				RefreshCollectButton();
				ActivitiesDetailShareImage.setImageResource(R.drawable.ic_archive);
				ActivitiesDetailShareText.setText(R.string.reward_sharetoo);
				ActivitiesDetailTextprogress.setProgress(100);
				Drawable imgInstall = getResources().getDrawable(R.drawable.ic_checked);
				ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
				ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_install);
				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),imgInstall.getIntrinsicHeight());
				ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
				// Captured for the install listener, which compares it with the downloaded APK's
				// package.
				final String packageName = getApplication().getPackageName();
				HoLog.i("PackageName===========================", packageName);
				View.OnClickListener downloadListenr = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String apk_id = appdetail.getApkp();
						HoLog.i("apk_id===========================", apk_id);
						// When the downloaded APK is this app itself, notification id 1 is cleared
						// before installing.
						if (packageName.equals(apk_id)) {
							NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							manager.cancel(1);
						}
						// If installAPK reports failure, the download task is cancelled through
						// the service.
						boolean result=Util.installAPK(ActivitiesEventDetailActivity.this, appdetail);
						if(!result && downloadService!=null){
							downloadService.srvCancelDownloadTask(appdetail);
						}
					}
				};
				ActivitiesDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
				ActivitiesDetailSharelayout.setOnClickListener(shareListener);
				ActivitiesDetailCollectlayout.setOnClickListener(favorListenr);
				ActivitiesDetailShareImage.setOnClickListener(shareListener);
				ActivitiesDetailShareText.setOnClickListener(shareListener);
				ActivitiesDetailCollectImage.setOnClickListener(favorListenr);
				ActivitiesDetailCollectText.setOnClickListener(favorListenr);
			} else if (appdetail.isInstalled()) {
				//refresh collect button
				RefreshCollectButton();
				ActivitiesDetailShareImage.setImageResource(R.drawable.ic_archive);
				ActivitiesDetailShareText.setText(R.string.reward_sharetoo);
				ActivitiesDetailTextprogress.setProgress(100);
				Drawable imgInstall = getResources().getDrawable(R.drawable.ic_start);
				ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
				ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_start);
				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),imgInstall.getIntrinsicHeight());
				ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
				// Starting the installed app can throw; any exception becomes a short toast
				// instead of a crash.
				View.OnClickListener downloadListenr = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Util.startApp(ActivitiesEventDetailActivity.this,appdetail,downloadService);	
						} catch (Exception e) {
							Toast.makeText(ActivitiesEventDetailActivity.this,R.string.topapplistapp_findapperror_content, Toast.LENGTH_SHORT).show();
						}
					}
				};
				ActivitiesDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
				ActivitiesDetailSharelayout.setOnClickListener(shareListener);
				ActivitiesDetailCollectlayout.setOnClickListener(favorListenr);
				ActivitiesDetailShareImage.setOnClickListener(shareListener);
				ActivitiesDetailShareText.setOnClickListener(shareListener);
				ActivitiesDetailCollectImage.setOnClickListener(favorListenr);
				ActivitiesDetailCollectText.setOnClickListener(favorListenr);
			} else {
				if (appdetail.isPaused()) {
					ActivitiesDetailCollectImage.setImageResource(R.drawable.ic_find);
					ActivitiesDetailCollectText.setText(R.string.reward_findapp);
					ActivitiesDetailShareImage.setImageResource(R.drawable.ic_continue);
					ActivitiesDetailShareText.setText(R.string.reward_continue);
					// Progress comes from the service for paused tasks, because the bar may not
					// have been updated since the pause.
					int pro = appdetail.getProgress(downloadService);
					ActivitiesDetailTextprogress.setProgress(pro);
					if(pro==0){
						ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
						ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_sitwating);
						ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(null, null,null,null);
						ActivitiesDetailDownloadbtnLayout.setOnClickListener(null);
					}else{
						ActivitiesDetailDownloadbtnLayout.setVisibility(View.GONE);
					}
					// Resume sets status 1, asks the service to resume, and rebuilds so the
					// downloading layout appears.
					View.OnClickListener downloadListenr = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appdetail.setStatus(1);
							if(downloadService!=null){
								downloadService.srvResumeDownloadTask(appdetail);
							}
							InitAction();
						}
					};
					ActivitiesDetailSharelayout.setOnClickListener(downloadListenr);
					ActivitiesDetailCollectlayout.setOnClickListener(cancelListenr);
					ActivitiesDetailShareImage.setOnClickListener(downloadListenr);
					ActivitiesDetailShareText.setOnClickListener(downloadListenr);
					ActivitiesDetailCollectImage.setOnClickListener(cancelListenr);
					ActivitiesDetailCollectText.setOnClickListener(cancelListenr);
				} else {
					//refresh collect button
					RefreshCollectButton();
					ActivitiesDetailShareImage.setImageResource(R.drawable.ic_archive);
					ActivitiesDetailShareText.setText(R.string.reward_sharetoo);
					ActivitiesDetailTextprogress.setProgress(0);
					Drawable imgInstall = getResources().getDrawable(R.drawable.ic_download);
					ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
					ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_download);
					imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),imgInstall.getIntrinsicHeight());
					ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(imgInstall, null, null, null);
					// A fresh download sets status 1 and creates a new service task; the rebuild
					// then shows the downloading layout with progress 0, which is the waiting
					// text.
					View.OnClickListener downloadListenr = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appdetail.setStatus(1);
							if(downloadService!=null){
								downloadService.srvNewDownloadTask(appdetail);
							}
							InitAction();
						}
					};
					ActivitiesDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
					ActivitiesDetailSharelayout.setOnClickListener(shareListener);
					ActivitiesDetailCollectlayout.setOnClickListener(favorListenr);
					ActivitiesDetailShareImage.setOnClickListener(shareListener);
					ActivitiesDetailShareText.setOnClickListener(shareListener);
					ActivitiesDetailCollectImage.setOnClickListener(favorListenr);
					ActivitiesDetailCollectText.setOnClickListener(favorListenr);
				}
			}
			break;
		case 2:
		case 3:
			RefreshCollectButton();
			ActivitiesDetailShareImage.setImageResource(R.drawable.ic_archive);
			ActivitiesDetailShareText.setText(R.string.reward_sharetoo);
			ActivitiesDetailTextprogress.setProgress(100);
			Drawable imgInstall_other = getResources().getDrawable(R.drawable.ic_start);
			ActivitiesDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
			ActivitiesDetailDownloadbtnTextview.setText(R.string.reward_start);
			imgInstall_other.setBounds(0, 0, imgInstall_other.getIntrinsicWidth(),imgInstall_other.getIntrinsicHeight());
			ActivitiesDetailDownloadbtnTextview.setCompoundDrawables(imgInstall_other, null, null, null);
			View.OnClickListener startListenr = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Util.startApp(ActivitiesEventDetailActivity.this,appdetail,downloadService);	
					} catch (Exception e) {
						Toast.makeText(ActivitiesEventDetailActivity.this,R.string.topapplistapp_findapperror_content, Toast.LENGTH_SHORT).show();
					}
				}
			};
			ActivitiesDetailDownloadbtnLayout.setOnClickListener(startListenr);
			ActivitiesDetailSharelayout.setOnClickListener(shareListener);
			ActivitiesDetailCollectlayout.setOnClickListener(favorListenr);
			ActivitiesDetailShareImage.setOnClickListener(shareListener);
			ActivitiesDetailShareText.setOnClickListener(shareListener);
			ActivitiesDetailCollectImage.setOnClickListener(favorListenr);
			ActivitiesDetailCollectText.setOnClickListener(favorListenr);
			break;
		default:
			break;
		}
		// Forces a redraw of the four slot views after their icons and text were swapped.
		ActivitiesDetailCollectImage.invalidate();
		ActivitiesDetailCollectText.invalidate();
		ActivitiesDetailShareImage.invalidate();
		ActivitiesDetailShareText.invalidate();
	}
	
	/**
	 * Only the icon depends on favourite membership; both branches set the same label.
	 */
	public void RefreshCollectButton(){
		boolean ret;
		ret = Singletons.getMarketService().AppCollectCheckitem(appdetail,ActivitiesEventDetailActivity.this);
		if(ret){
			ActivitiesDetailCollectImage.setImageResource(R.drawable.ic_del);
			ActivitiesDetailCollectText.setText(R.string.reward_slap);
		}else{
			ActivitiesDetailCollectImage.setImageResource(R.drawable.ic_add);
			ActivitiesDetailCollectText.setText(R.string.reward_slap);
		}
		ActivitiesDetailCollectImage.invalidate();
	}
	
	/**
	 * Loads activitiesdetail's URL into the WebView, with caching enabled and UTF-8 as the default
	 * text encoding.
	 */
	private void initActivitiesActivity(){
		if(ActivitiesDetailWebview!=null){
			WebSettings ws = ActivitiesDetailWebview.getSettings();
			if(ws!=null){
				ws.setAppCacheEnabled(true);
				ws.setDefaultTextEncodingName("UTF-8");
				ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			ActivitiesDetailWebview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					HoLog.i("WebViewClien", "onPageFinished url="+url);
					// Fires after every page load, including later link navigations; each one
					// posts SHOWWEBVIEWCONTENT, which is harmless to repeat.
					handler.sendEmptyMessage(SHOWWEBVIEWCONTENT);
					super.onPageFinished(view, url);
				}
			});
			ActivitiesDetailWebview.loadUrl(activitiesdetail.getUrl());
		}
	}
	
	/**
	 * Fetches the event detail on a new thread and reports every outcome to the handler: waiting
	 * first, then either show-detail, or a failure toast followed by closing.
	 */
	private void showAppWaiting(final int actid, final Context ctx){
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// The short 50 ms sleep comes before the waiting message, so the waiting panel
					// is shown a moment after the fetch thread starts.
					Thread.sleep(50);
					handler.sendEmptyMessage(SHOWWAITING);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					// Both MarketURL setup calls run before the service request on this same
					// thread.
					MarketURL.init(ActivitiesEventDetailActivity.this);
					MarketURL.serviceInit(ActivitiesEventDetailActivity.this);
					activitiesdetail = Singletons.getMarketService().getActivitiesEventDetail(actid, ctx);
				} catch (ServiceException e) {
					e.printStackTrace();
					// The exception travels as msg.obj so the handler can toast its message on the
					// main thread.
					Message msg = handler.obtainMessage();
					msg.what = APPGETFAIL;
					msg.obj = e;
					handler.sendMessage(msg);
				} catch (NetworkException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = APPGETFAIL;
					msg.obj = e;
					handler.sendMessage(msg);
				}
				// A null result, whether from an exception or an empty answer, leads to a 2000 ms
				// wait and then APPCLOSE, which gives the failure toast time on screen before the
				// activity finishes.
				if(activitiesdetail==null){
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(APPCLOSE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					handler.sendEmptyMessage(SHOWEVALUATIONAPP);
				}
			}
		};
		if(run!=null){
			Thread t = new Thread(run);
			if(t!=null){
				t.start();
			}
		}
	}
	/**
	 * Created when the activity is constructed on the main thread, so it is bound to the main
	 * looper and every case below may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUBMIT:
					Toast.makeText(ActivitiesEventDetailActivity.this,"2131362036submit", Toast.LENGTH_SHORT).show();
					break;
				case APPGETFAIL:
					Exception ex =(Exception)msg.obj;
					if(ex!=null){
						Toast.makeText(ActivitiesEventDetailActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case APPCLOSE:
					ActivitiesEventDetailActivity.this.finish();
					break;
				case SHOWEVALUATIONAPP:
					showEvaluationAppDetail();
					break;
				case SHOWWAITING:
					if(ActivitiesDetailWaiting!=null&&ActivitiesDetailLayout!=null){
						TextView ActivitiesDetailWaitingTips = (TextView)findViewById(R.id.ActivitiesDetailWaitingTips);
						// Picks a random tip: Math.random() is in [0,1), so with 4 tips a value of
						// 0.99 gives 3.96, which truncates to 3 and always stays within bounds.
						ActivitiesDetailWaitingTips.setText(Constants.WaitingTipsArray[(int)(Math.random()*Constants.WaitingTipsArray.length)]);
						ActivitiesDetailWaiting.setVisibility(View.VISIBLE);
						ActivitiesDetailLayout.setVisibility(View.GONE);
					}
					break;
				case SHOWWEBVIEWCONTENT:
					ShowWebviewContent();
					break;
				default:
					break;
			}
		}

	};
	@Override
	public void onUpdateUi() {
		if(appdetail!=null&&downloadService!=null){
			appdetail.getApkp();
			int aid = activitiesdetail.getAid();
			DownloadTaskInfo info = downloadService.srvGetDownloadTaskInfo(aid);
			if(info!=null){
				// Refreshes the cached status from the service before switching on it, so the
				// branch and any InitAction rebuild use current state.
				appdetail.setStatus(downloadService.srvGetDownloadTaskCurrentStatus(appdetail));
				switch (appdetail.getStatus()) {
				// Status 1 updates only the progress bar and hides the waiting overlay once
				// progress is nonzero, which avoids rebuilding every listener on each progress
				// tick.
				case 1:
					int progress = info.getProgress();
					if(progress!=0 && ActivitiesDetailDownloadbtnLayout!=null){
						ActivitiesDetailDownloadbtnLayout.setVisibility(View.GONE);
					}
					ActivitiesDetailTextprogress.setProgress(progress);
					break;
				// Statuses 2, 5 and 6 need a different button layout, so the whole bar is rebuilt;
				// other statuses leave the screen unchanged.
				case 2:
					InitAction();
					break;
				case 5:
					InitAction();
					break;
				case 6:
					InitAction();
					break;
				default:
					break;
				}				
			}
		}		
	}
}
