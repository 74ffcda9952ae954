/*
 * Shows the detail page of one evaluation entry, chosen by a csid passed in the launching intent,
 * and drives its share, favorite and download/install/open buttons from the download service's
 * status. onCreate binds the views, then either loads the entry from MarketDB or starts a worker
 * thread that fetches it from the market service, stores it and posts messages to the handler,
 * which swaps the waiting view for the content. Once appDetail is set, initEvaluationActivity
 * fills the static fields and InitAction rebinds the buttons for the current state. InitAction
 * runs again from onResume, from the status broadcast, from onUpdateUi callbacks and from the
 * buttons' own clicks. isNeedDelayToInit keeps onResume away from the views until a fetched entry
 * has arrived.
 */
package com.melsanix.main.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.pojo.EvaluationDetail;
import com.melsanix.main.ui.widget.TextProgressBar;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

/**
 * Implements DownloadCallback so the download service can call onUpdateUi; the callback is
 * registered in onResume and again in InitAction while a download is running.
 */
public class EvaluationDetailActivity extends BaseActivity implements
		DownloadCallback {
	/**
	 * Set in onCreate when the entry is not in MarketDB; while true, onResume skips rendering
	 * because appDetail is still being fetched. showEvaluationAppDetail clears it.
	 */
	private boolean isNeedDelayToInit = false;
	/**
	 * True between onResume and onPause; the status broadcast refreshes the buttons only while the
	 * page is in the foreground.
	 */
	private boolean isRunning;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives for the whole activity
	 * lifetime.
	 */
	private BroadcastReceiver UpdateAppStatusBroadcast = null;
	/**
	 * Key of the evaluation entry, read from the evaluation_csid extra; it stays 0 when the extra
	 * is absent.
	 */
	private long csid;

	/* view id variable */
	private RelativeLayout EvaluationDetailLayout, EvaluationDetailWaiting,
			EvaluationDetailDownloadbtnLayout;
	private ImageView EvaluationDetailImage, EvaluationDetailShareImage,
			EvaluationDetailCollectImage;
	private TextView EvaluationDetailTitle, EvaluationDetailCompany,
			EvaluationDetailVersion, EvaluationDetailShareText,
			EvaluationDetailCollectText, EvaluationDetailDownloadbtnTextview;
	private LinearLayout EvaluationDetailSharelayout,
			EvaluationDetailCollectlayout;
	private WebView EvaluationDetailWebview;
	private TextProgressBar EvaluationDetailTextprogress;

	/**
	 * These listeners are created lazily in InitAction and then reused, because every call to
	 * InitAction reaches the same null checks again.
	 */
	private OnClickListener shareListener = null;
	private OnClickListener pauseListenr = null;
	private OnClickListener cancelListenr = null;
	private OnClickListener favorListenr = null;

	/**
	 * Message codes for the handler; the worker thread in showAppWaiting posts them so that
	 * toasts, finish and view changes happen on the main thread.
	 */
	private final int SUBMIT = 1;
	private final int APPGETFAIL = 2;
	private final int APPCLOSE = 3;
	private final int SHOWEVALUATIONAPP = 4;
	private final int SHOWWAITING = 5;
	/**
	 * Null until it is read from MarketDB or assigned by the worker thread; InitAction and
	 * initEvaluationActivity both dereference it, so they must not run before it is set.
	 */
	private EvaluationDetail appDetail;

	private long updateTime = 43200000L;

	/**
	 * Created as an instance field on the main thread, so the no-argument constructor ties it to
	 * the main looper and messages from the worker thread are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT:
				Toast.makeText(EvaluationDetailActivity.this,
						R.string.msg_submit_notice, Toast.LENGTH_SHORT).show();
				break;
			case APPGETFAIL:
				Toast.makeText(EvaluationDetailActivity.this,
						R.string.msg_getfailed, Toast.LENGTH_SHORT).show();
				break;
			case APPCLOSE:
				finish();
				break;
			// Syncs the status from any existing download task and loads the total size through
			// MarketDB before the first render of a freshly fetched entry.
			case SHOWEVALUATIONAPP:
				if (downloadService != null) {
					int status = downloadService
							.srvGetDownloadTaskCurrentStatus(appDetail);
					appDetail.setStatus(status);
				}
				MarketDB.getAppTotalSize(appDetail);
				showEvaluationAppDetail();
				break;
			case SHOWWAITING:
				if (EvaluationDetailWaiting != null
						&& EvaluationDetailLayout != null) {
					TextView waitingTips = (TextView) findViewById(R.id.waiting_tips);
					// Picks a random tip: Math.random() lies in [0,1), so the index runs from 0 to
					// length-1. For example, with 4 tips a value of 0.8 gives index 3.
					waitingTips.setText(Constants.WaitingTipsArray[(int) (Math
							.random() * Constants.WaitingTipsArray.length)]);

					EvaluationDetailWaiting.setVisibility(View.VISIBLE);
					EvaluationDetailLayout.setVisibility(View.GONE);
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_detail_activity);
		InitWidget();

		Intent intent = getIntent();
		if (intent != null) {
			// Read before the MarketDB check below, which depends on it.
			csid = intent.getLongExtra("evaluation_csid", 0);
			String rn = intent.getStringExtra("rn");
			HoLog.i("lkl", "测评界面的到的rn=" + rn);
			TextView title = (TextView) findViewById(R.id.title_text);
			title.setText(rn);
		}

		// A cached entry is used at once and rendered later in onResume; otherwise the worker
		// thread fetches it and the page waits for SHOWEVALUATIONAPP.
		if (MarketDB.isInEvaluationDetailDB(csid)) {
			appDetail = MarketDB.getEvaluationDetailByCsid(csid);
		} else {
			showAppWaiting(csid, this);
			isNeedDelayToInit = true;
		}
		IntentFilter intentFilter = new IntentFilter();
		if (intentFilter != null) {
			intentFilter.addAction("bkfishcom.zytx.homarket.netstate");
			UpdateAppStatusBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					HoLog.i("action", action);
					String bkfishcomnetstate = "bkfishcom.zytx.homarket.netstate";
					if (action != null && action.equals(bkfishcomnetstate)) {
						boolean appStatusChanged = intent.getBooleanExtra(
								"bkfishapp_status_changed", false);

						// Only broadcasts flagged with bkfishapp_status_changed cause a refresh. A
						// change that arrives while paused is picked up by onResume, which
						// refreshes the status and rerenders.
						if (appStatusChanged == true) {

							// The appDetail check matters because the broadcast can arrive before
							// the fetch finishes.
							if (isRunning == true && appDetail != null) {
								if (downloadService != null) {
									int status = downloadService
											.srvGetDownloadTaskCurrentStatus(appDetail);
									appDetail.setStatus(status);
								}
								MarketDB.getAppTotalSize(appDetail);
								InitAction();
							}
						}
					}
				}

			};

			if (UpdateAppStatusBroadcast != null) {
				registerReceiver(UpdateAppStatusBroadcast, intentFilter);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		Constants.init(this);

		if (downloadService != null) {
			// Re-registers for progress callbacks each time the page comes to the front.
			downloadService.srvSetUiCallback(this);
		}

		// Brings the local status in line with the service before rendering, since a download may
		// have changed while the page was hidden.
		if (downloadService != null && appDetail != null) {
			int status = downloadService
					.srvGetDownloadTaskCurrentStatus(appDetail);
			appDetail.setStatus(status);
		}
		// Skipped while the entry is still being fetched; the handler renders it when it arrives.
		if (isNeedDelayToInit == false) {
			initEvaluationActivity();
			InitAction();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UpdateAppStatusBroadcast != null) {
			unregisterReceiver(UpdateAppStatusBroadcast);
		}
		isRunning = false;
	}

	/**
	 * Rebinds the share slot, the favorite slot and the main button for the entry's rtype and
	 * download state. The same views get different images, texts and listeners in each state; for
	 * example, while downloading, the share slot becomes pause and the favorite slot becomes
	 * cancel. Listeners kept in fields are reused on each call, but the main-button listeners for
	 * each state are created afresh on every call. appDetail must be non-null.
	 */
	private void InitAction() {
		if (shareListener == null) {
			shareListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					if (intent != null) {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT,
								appDetail.getShareContent());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent,
								getString(R.string.msg_share)));
					}

				}
			};
		}

		if (pauseListenr == null) {
			pauseListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets status 5 locally before asking the service, then rerenders from that
					// status without waiting for a service callback.
					appDetail.setStatus(5);
					if (downloadService != null) {
						downloadService.srvPauseDownloadTask(appDetail);
					}
					InitAction();
				}
			};
		}

		if (cancelListenr == null) {
			cancelListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets status 0, stops the service task, deletes the partial apk through
					// deleteTmpApk, then rerenders.
					appDetail.setStatus(0);
					if (downloadService != null) {
						downloadService.srvCancelDownloadTask(appDetail);
					}
					appDetail.deleteTmpApk();
					InitAction();
				}
			};
		}

		if (favorListenr == null) {
			favorListenr = new OnClickListener() {
				@Override
				public void onClick(View v) {
					HoLog.i("initAction", "favorListener onClick");
					boolean ret = false;

					// Toggles the favorite: it removes the entry if it is already listed and adds
					// it otherwise. The button is redrawn only when the service reports success,
					// so a failed call leaves the old image.
					ret = Singletons.getMarketService().AppCollectCheckitem(
							appDetail, v.getContext());
					if (ret) {
						HoLog.i("initAction", "app is already in favor");
						ret = Singletons.getMarketService().AppCollectRemove(
								appDetail, v.getContext());
						HoLog.i("initAction", "remove app in favor,ret=" + ret);
					} else {
						HoLog.i("initAction", "app is not already in favor");
						ret = Singletons.getMarketService().AppCollectAdd(
								appDetail, v.getContext());
						HoLog.i("initAction", "add app into favor,ret=" + ret);
					}

					if (ret) {
						RefreshCollectButton();
					}
				}
			};
		}

		// Only rtype 1 has a download flow; 2 and 3 show only an open button, and any other rtype
		// leaves the views exactly as they were.
		switch (appDetail.getRtype()) {
		case 1:
		    // The checks run in the order downloading, downloaded, installed, paused, so an entry
		    // that reports more than one state takes the first branch that matches.
		    if (appDetail.isDownloading()) {
				if (downloadService != null) {

					downloadService.srvSetUiCallback(this);

				}

				EvaluationDetailCollectImage
						.setImageResource(R.drawable.collect_already);
				EvaluationDetailCollectText.setText(R.string.msg_collect);
				EvaluationDetailShareImage
						.setImageResource(R.drawable.control_pause);
				EvaluationDetailShareText.setText(R.string.msg_pause);
				// Reads the progress already on the bar rather than from the task. While it is 0
				// the main button shows a downloading label with no icon and no click action; once
				// it is above 0 the button is hidden.
				int progress = EvaluationDetailTextprogress.getProgress();
				HoLog.d("initAction", "progress=" + progress);
				if (progress == 0) {
					EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);

					EvaluationDetailDownloadbtnTextview.setText(R.string.msg_downloading1);

					EvaluationDetailDownloadbtnTextview
							.setCompoundDrawables(null, null, null, null);
					EvaluationDetailDownloadbtnLayout
							.setOnClickListener(null);
				} else {
					EvaluationDetailDownloadbtnLayout.setVisibility(View.GONE);
				}
				EvaluationDetailTextprogress.setProgress(progress);
				EvaluationDetailSharelayout
						.setOnClickListener(pauseListenr);
				EvaluationDetailCollectlayout
						.setOnClickListener(cancelListenr);
				EvaluationDetailShareImage
						.setOnClickListener(pauseListenr);
				EvaluationDetailShareText
						.setOnClickListener(pauseListenr);
				EvaluationDetailCollectImage
						.setOnClickListener(cancelListenr);
				EvaluationDetailCollectText
						.setOnClickListener(cancelListenr);
            } else if (appDetail.isDownloaded()) {
				RefreshCollectButton();
				 EvaluationDetailShareImage
                .setImageResource(R.drawable.control_page_share);
        EvaluationDetailShareText.setText(R.string.msg_share1);
				// when finished downloading and still running
				EvaluationDetailTextprogress.setProgress(100);
				Drawable imgInstall = getResources().getDrawable(
						R.drawable.control_page_install);
				EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
				EvaluationDetailDownloadbtnTextview.setText(R.string.msg_install);
				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),
						imgInstall.getIntrinsicHeight());

				EvaluationDetailDownloadbtnTextview.setCompoundDrawables(imgInstall,
						null, null, null);
				// Captured as final for the click listener; when the apk's package name equals
				// this app's own package, notification 1 is cancelled before the install starts.
				final String packageName = getApplication().getPackageName();
				HoLog.i("PackageName===========================", packageName);
				OnClickListener downloadListenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						/********** 如果安装的是自己 则移除后台下载通知**************/
						String apk_id = appDetail.getApkp();
						HoLog.i("apk_id===========================", apk_id);

						if (packageName.equals(apk_id)) {
							NotificationManager mNotificationManager;
							mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(1);
						}

						/********** 打开安装包 **************/
						boolean result = Util.installAPK(
								EvaluationDetailActivity.this, appDetail);
						/****************** 没有了安装包 ************/
						if (!result && downloadService != null) {
							// If installAPK reports failure, the service task is cancelled.
							downloadService.srvCancelDownloadTask(appDetail);
						}
					}
				};
				EvaluationDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
				EvaluationDetailSharelayout.setOnClickListener(shareListener);
				EvaluationDetailCollectlayout
						.setOnClickListener(favorListenr);
				EvaluationDetailShareImage
						.setOnClickListener(shareListener);
				EvaluationDetailShareText
						.setOnClickListener(shareListener);
				EvaluationDetailCollectImage
						.setOnClickListener(favorListenr);
				EvaluationDetailCollectText
						.setOnClickListener(favorListenr);
            } else if (appDetail.isInstalled()) {
				RefreshCollectButton();
				 EvaluationDetailShareImage
                .setImageResource(R.drawable.control_page_share);
        EvaluationDetailShareText.setText(R.string.msg_share1);
				EvaluationDetailTextprogress.setProgress(100);
				Drawable imgInstall = getResources().getDrawable(
						R.drawable.control_page_open);
				EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
				EvaluationDetailDownloadbtnTextview.setText(R.string.msg_open);
				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),
						imgInstall.getIntrinsicHeight());

				EvaluationDetailDownloadbtnTextview.setCompoundDrawables(imgInstall,
						null, null, null);
				OnClickListener downloadListenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					    /********** 打开 安装包 成功//没有了安装包 显示失败 **************/
					    try{
					    // Any exception from startApp becomes a short toast instead of escaping
					    // the click handler.
					    Util.startApp(EvaluationDetailActivity.this, appDetail,
							    downloadService);
					    } catch (Exception e) {
					    	Toast.makeText(EvaluationDetailActivity.this,											R.string.msg_open_failed, Toast.LENGTH_SHORT).show();
						}
					}
				};
				EvaluationDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
				EvaluationDetailSharelayout.setOnClickListener(shareListener);
				EvaluationDetailCollectlayout
						.setOnClickListener(favorListenr);
				EvaluationDetailShareImage
						.setOnClickListener(shareListener);
				EvaluationDetailShareText
						.setOnClickListener(shareListener);
				EvaluationDetailCollectImage
						.setOnClickListener(favorListenr);
				EvaluationDetailCollectText
						.setOnClickListener(favorListenr);
            } else if (appDetail.isPaused()) {
				// when paused status
				EvaluationDetailCollectImage
				 .setImageResource(R.drawable.collect_already);
        EvaluationDetailCollectText.setText(R.string.msg_collect);
				EvaluationDetailShareImage
						.setImageResource(R.drawable.control_page_continue);
				EvaluationDetailShareText.setText(R.string.msg_continue);
				// Unlike the downloading branch, the paused branch asks the entry for its progress
				// through the service.
				int pro = appDetail.getProgress(downloadService);
				EvaluationDetailTextprogress.setProgress(pro);
				if (pro == 0) {
					EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);

					EvaluationDetailDownloadbtnTextview.setText(R.string.msg_downloading1);

					EvaluationDetailDownloadbtnTextview
							.setCompoundDrawables(null, null, null, null);
					EvaluationDetailDownloadbtnLayout
							.setOnClickListener(null);
				} else {
					EvaluationDetailDownloadbtnLayout.setVisibility(View.GONE);
				}
				OnClickListener downloadListenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets status 1 and resumes the existing task, then rerenders from the new
						// status.
						appDetail.setStatus(1);
						if (downloadService != null) {
							downloadService.srvResumeDownloadTask(appDetail);
						}
						InitAction();
					}
				};
				// In this state the share slot resumes the download and the favorite slot cancels
				// it.
				EvaluationDetailSharelayout.setOnClickListener(downloadListenr);
				EvaluationDetailCollectlayout
						.setOnClickListener(cancelListenr);
				EvaluationDetailShareImage
						.setOnClickListener(downloadListenr);
				EvaluationDetailShareText
						.setOnClickListener(downloadListenr);
				EvaluationDetailCollectImage
						.setOnClickListener(cancelListenr);
				EvaluationDetailCollectText
						.setOnClickListener(cancelListenr);

            } else {
				// Fallback for rtype 1 when no download state applies: the progress bar is reset
				// to 0 and the main button offers a new download.
				RefreshCollectButton();
				// when not downloading and not installed and not running
				 EvaluationDetailShareImage
                 .setImageResource(R.drawable.control_page_share);
         EvaluationDetailShareText.setText(R.string.msg_share1);
				EvaluationDetailTextprogress.setProgress(0);
				Drawable imgInstall = getResources().getDrawable(
						R.drawable.control_install_disable_incorrect);
				EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
				EvaluationDetailDownloadbtnTextview.setText(R.string.msg_download);
				imgInstall.setBounds(0, 0, imgInstall.getIntrinsicWidth(),
						imgInstall.getIntrinsicHeight());
				EvaluationDetailDownloadbtnTextview.setCompoundDrawables(imgInstall,
						null, null, null);
				OnClickListener downloadListenr = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts a new task through srvNewDownloadTask rather than resuming one,
						// then rerenders.
						appDetail.setStatus(1);
						if (downloadService != null) {
							downloadService.srvNewDownloadTask(appDetail);
						}
						InitAction();
					}
				};
				EvaluationDetailDownloadbtnLayout.setOnClickListener(downloadListenr);
				EvaluationDetailSharelayout.setOnClickListener(shareListener);
				EvaluationDetailCollectlayout
						.setOnClickListener(favorListenr);
				EvaluationDetailShareImage
						.setOnClickListener(shareListener);
				EvaluationDetailShareText
						.setOnClickListener(shareListener);
				EvaluationDetailCollectImage
						.setOnClickListener(favorListenr);
				EvaluationDetailCollectText
						.setOnClickListener(favorListenr);

			}

			break;

		case 2:
		case 3:
            // rtype 2 and 3 skip all status checks and always show full progress with an open
            // button.
            RefreshCollectButton();
            EvaluationDetailShareImage.setImageResource(R.drawable.control_page_share);
            EvaluationDetailShareText.setText(R.string.msg_share1);
            EvaluationDetailTextprogress.setProgress(100);

            Drawable imgLaunch = getResources().getDrawable(R.drawable.control_page_open);
            EvaluationDetailDownloadbtnLayout.setVisibility(View.VISIBLE);
            EvaluationDetailDownloadbtnTextview.setText(R.string.msg_open);
            imgLaunch.setBounds(0, 0, imgLaunch.getIntrinsicWidth(), imgLaunch.getIntrinsicHeight());
            EvaluationDetailDownloadbtnTextview.setCompoundDrawables(imgLaunch, null, null, null);
            OnClickListener startListenr = new OnClickListener() {
                @Override
                public void onClick(View v) {
                	
 					try{
					Util.startApp(EvaluationDetailActivity.this, appDetail, downloadService);
					} catch (Exception e) {
						Toast.makeText(EvaluationDetailActivity.this,
								R.string.msg_open_failed, Toast.LENGTH_SHORT).show();
					}
                }
            };
            EvaluationDetailDownloadbtnLayout.setOnClickListener(startListenr);
            
			EvaluationDetailSharelayout
					.setOnClickListener(shareListener);
			EvaluationDetailCollectlayout.setOnClickListener(favorListenr);
            EvaluationDetailShareImage.setOnClickListener(shareListener);
            EvaluationDetailShareText.setOnClickListener(shareListener);
            EvaluationDetailCollectImage.setOnClickListener(favorListenr);
            EvaluationDetailCollectText.setOnClickListener(favorListenr);
            break;
        default:
            break;
		}
		// Forces a redraw of the four control views after the images and texts have been changed.
		EvaluationDetailCollectImage.invalidate();
		EvaluationDetailCollectText.invalidate();
		EvaluationDetailShareImage.invalidate();
		EvaluationDetailShareText.invalidate();
	}

	/**
	 * Looks up every view once after setContentView. The handler, InitAction and onUpdateUi all
	 * use these fields, so this must run before any of them.
	 */
	private void InitWidget() {
		EvaluationDetailWaiting = (RelativeLayout) findViewById(R.id.evaluation_detail_waiting);
		EvaluationDetailLayout = (RelativeLayout) findViewById(R.id.evaluation_detail_layout);
		EvaluationDetailImage = (ImageView) findViewById(R.id.evaluation_detail_app_image);
		EvaluationDetailTitle = (TextView) findViewById(R.id.evaluation_detail_app_title);
		EvaluationDetailCompany = (TextView) findViewById(R.id.evaluation_detail_app_company);
		EvaluationDetailVersion = (TextView) findViewById(R.id.evaluation_detail_app_version);
		EvaluationDetailWebview = (WebView) findViewById(R.id.evaluation_detail_app_webview);

		EvaluationDetailSharelayout = (LinearLayout) findViewById(R.id.evaluation_detail_app_control_share_layout);
		EvaluationDetailShareImage = (ImageView) findViewById(R.id.evaluation_detail_app_control_share_image);
		EvaluationDetailShareText = (TextView) findViewById(R.id.evaluation_detail_app_control_share_text);
		EvaluationDetailTextprogress = (TextProgressBar) findViewById(R.id.evaluation_detail_app_control_download_textprogress);
		EvaluationDetailDownloadbtnTextview = (TextView) findViewById(R.id.evaluation_detail_app_control_download_text);
		EvaluationDetailDownloadbtnLayout = (RelativeLayout) findViewById(R.id.evaluation_detail_app_control_download_layout);
		EvaluationDetailCollectlayout = (LinearLayout) findViewById(R.id.evaluation_detail_app_control_collect_layout);
		EvaluationDetailCollectImage = (ImageView) findViewById(R.id.evaluation_detail_app_control_collect_image);
		EvaluationDetailCollectText = (TextView) findViewById(R.id.evaluation_detail_app_control_collect_text);

	}

	/**
	 * Called by the download service. It looks up the task by aid and does nothing when there is
	 * none. Otherwise it refreshes the status: status 1 only moves the progress bar, and hides the
	 * main button once progress is above 0; statuses 2, 5 and 6 rebuild the control area through
	 * InitAction.
	 */
	@Override
	public void onUpdateUi() {
		if (appDetail != null && downloadService != null) {
			appDetail.getApkp();
			int aid = appDetail.getAid();
			DownloadTaskInfo info = downloadService.srvGetDownloadTaskInfo(aid);
			if (info != null) {
				appDetail
						.setStatus(downloadService
								.srvGetDownloadTaskCurrentStatus(appDetail));
				switch (appDetail.getStatus()) {
				case 1:
					int progress = info.getProgress();

					if (progress != 0 && EvaluationDetailDownloadbtnLayout != null) {
						EvaluationDetailDownloadbtnLayout.setVisibility(View.GONE);
					}
					EvaluationDetailTextprogress.setProgress(progress);
					break;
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

	/**
	 * Chooses the favorite image by asking the market service whether this entry is already in the
	 * favorites list.
	 */
	private void RefreshCollectButton() {
		boolean ret = false;
		ret = Singletons.getMarketService()
				.AppCollectCheckitem(appDetail, this);
		if (ret) {
			EvaluationDetailCollectImage
					.setImageResource(R.drawable.control_page_collect_cancel);
			EvaluationDetailCollectText.setText(R.string.msg_cancel_favor);
		} else {
			EvaluationDetailCollectImage
					.setImageResource(R.drawable.control_page_collect);
			EvaluationDetailCollectText.setText(R.string.msg_cancel_favor);
		}
		EvaluationDetailCollectImage.invalidate();
	}

	/**
	 * Fills the icon, title, size and download line, version and HTML body from appDetail; it
	 * needs appDetail to be non-null and the views to be bound.
	 */
	private void initEvaluationActivity() {

		if (EvaluationDetailImage != null) {

			// Tries the locally stored icon first; when there is none, it shows the default
			// picture and loads the icon in the background, passing along the MyToll.ICON setting.
			Drawable d = ImageUtil.getAppIconFromLocal(appDetail.getIcon());
			if (d == null) {
				Bitmap defaultIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.default_picture);
				EvaluationDetailImage.setImageBitmap(defaultIcon);
				int IsShowIcon = Util.getIntSetting(this,
						MyToll.ICON);
				AsyncLoadImage asyncLoadImage = new AsyncLoadImage(
						IsShowIcon);
				if (asyncLoadImage != null) {
					asyncLoadImage.execute();
				}
			} else {
				EvaluationDetailImage.setImageDrawable(d);
			}

		}
		if (EvaluationDetailTitle != null) {
			EvaluationDetailTitle.setText(appDetail.getRn());
		}
		if (EvaluationDetailCompany != null) {
			String downloadCountString = null;
			int downloadCount = appDetail.getDcount();
			// Counts of 10000 or more are shown in units of 万 using integer division, so 25300
			// becomes "2万"; smaller counts are shown as they are, for example 9999.
			if (downloadCount >= 10000) {
				downloadCountString = (new StringBuilder(String
						.valueOf(downloadCount / 10000)).append("万")).toString();
			} else {
				downloadCountString = (new StringBuilder(String
						.valueOf(downloadCount)).toString());
			}

			String evaluationDesString = getString(R.string.evaluation_detail_des);
			// rsize and the count string fill the resource format's placeholders in that order.
			String evaluationDesFormatString = String.format(
					evaluationDesString, appDetail.getRsize(),
					downloadCountString);
			EvaluationDetailCompany.setText(evaluationDesFormatString);
		}

		if (EvaluationDetailVersion != null) {
			EvaluationDetailVersion.setText((new StringBuilder(getString(
					R.string.msg_version)).append(appDetail.getVname()))
					.toString());
		}

		if (EvaluationDetailWebview != null) {
			String data = appDetail.getEc();

			WebSettings ws = EvaluationDetailWebview.getSettings();
			if (ws != null) {
				ws.setAppCacheEnabled(true);
				ws.setDefaultTextEncodingName("UTF-8");
				// LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and
				// goes to the network only when nothing is cached.
				ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			// Loads the HTML from getEc with a null base URL, so relative URLs in it resolve
			// against about:blank.
			EvaluationDetailWebview.loadDataWithBaseURL(null, data, "text/html",
					"UTF-8", null);
		}

	}

	/**
	 * Fetches the icon off the main thread. onPostExecute runs on the main thread and replaces the
	 * default picture only when a drawable came back.
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Void, Drawable> {
		/**
		 * Holds the MyToll.ICON setting that is passed on to ImageUtil.getAppIcon.
		 */
		int IsShowIcon = 0;

		public AsyncLoadImage(int ShowIcon) {
			IsShowIcon = ShowIcon;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return ImageUtil.getAppIcon(appDetail.getIcon(), IsShowIcon);
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			if (drawable != null && EvaluationDetailImage != null) {
				EvaluationDetailImage.setImageDrawable(drawable);
				EvaluationDetailImage.invalidate();
			}
		}
	}

	/**
	 * Reached on the main thread through SHOWEVALUATIONAPP. It clears the delay flag so that later
	 * onResume calls render directly, swaps the waiting view for the content, then renders.
	 */
	private void showEvaluationAppDetail() {

		isNeedDelayToInit = false;
		if (EvaluationDetailWaiting != null && EvaluationDetailLayout != null) {
			EvaluationDetailWaiting.setVisibility(View.GONE);
			EvaluationDetailLayout.setVisibility(View.VISIBLE);

		}
		Constants.init(this);
		initEvaluationActivity();
		InitAction();
	}

	/**
	 * Fetches the entry on a new thread. It sleeps 50 ms and posts SHOWWAITING, then initialises
	 * MarketURL, fetches the entry by csid, stamps it with the csid and stores it in MarketDB. If
	 * the result is null, or a ServiceException or NetworkException was caught, it posts
	 * APPGETFAIL, waits 2000 ms and posts APPCLOSE to finish the page; otherwise it posts
	 * SHOWEVALUATIONAPP.
	 */
	private void showAppWaiting(final long csid, final Context ctx) {
		Runnable checkUpDateTimeThread = new Runnable() {
			public void run() {

				try {
					Thread.sleep(50L);
					handler.sendEmptyMessage(SHOWWAITING);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					MarketURL.init(EvaluationDetailActivity.this);
					MarketURL.serviceInit(EvaluationDetailActivity.this);
					// appDetail is assigned on this worker thread; the handler message passes it
					// to the main thread for rendering.
					appDetail = Singletons.getMarketService()
							.getEvaluationAppDetail(csid, ctx);
					if (appDetail != null) {
					// The csid is set before the insert so the stored entry carries the key that
					// this page looks it up by.
					appDetail.setCsid(csid);
					MarketDB.insertEvaluationDetail(appDetail);
					}
				} catch (ServiceException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}

				{
					// Reached after both catch blocks, so a thrown exception and a null result
					// lead to the same failure path.
					if (appDetail == null) {
						handler.sendEmptyMessage(APPGETFAIL);
						try {
							Thread.sleep(2000);
							handler.sendEmptyMessage(APPCLOSE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(SHOWEVALUATIONAPP);
					}
				}
			}
		};

		if (checkUpDateTimeThread != null) {
            Thread thr = new Thread(checkUpDateTimeThread);
			if (thr != null)
				thr.start();
		}
	}
}
