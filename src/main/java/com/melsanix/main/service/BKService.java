/*
 * Android background service that owns the download, install and update managers and serves them
 * to bound clients through ServiceBinder. onCreate builds the managers, registers one receiver and
 * schedules a daily alarm whose broadcast comes back to that receiver and runs updateData. When
 * connectivity is lost, all downloads pause. When a network is present, a worker thread refreshes
 * data on 12- and 24-hour thresholds and hands updateData back to the handler; paused tasks then
 * resume on Wi-Fi or trigger a notification on mobile. The static lastAppUpdateTime mirrors the
 * value stored in Preference.
 */
package com.melsanix.main.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.melsanix.main.R;
import com.melsanix.main.UserActionRecord;
import com.melsanix.main.downloadmgr.DownloadManage;
import com.melsanix.main.downloadmgr.InstallManage;
import com.melsanix.main.downloadmgr.UpdateManage;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.interfaces.NotificationCallbackInterface;
import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.network.ImageUtil;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.network.MarketURL;
import com.melsanix.main.network.NetworkException;
import com.melsanix.main.network.ServiceException;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.ui.DownloadManagementActivity;
import com.melsanix.main.util.AppSpreadUtil;
import com.melsanix.main.util.Constants;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.NotifiactionUtils;
import com.melsanix.main.util.Preference;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.util.List;

public class BKService extends Service {

	/**
	 * Fetched in onCreate; onDestroy checks it for null before cancelling the alarm.
	 */
	private AlarmManager mAlram = null;
	private PendingIntent myAlarmpendIntent;
	
	/**
	 * Action of the broadcast that can carry an installed App and/or a package name to drop from
	 * the installed list.
	 */
	private static final String MY_NET_STATE = "bkfishcom.zytx.homarket.netstate";
	/**
	 * Extra key for the package name to remove from the installed list.
	 */
	private static final String BKFSIH_SEVCE_DELETE_INSTALL_LIST = "bkfishinstall_package_name_delete";
	/**
	 * Extra key for the serialized App that finished installing.
	 */
	private static final String BKFISH_SERVCE_INSTALL_APP_NAME = "bkfishinstall_app_InstallManage";
	
	/**
	 * Action fired by the daily alarm; the receiver answers it with updateData.
	 */
	private static final String BKFISH_MARKET_UPDATE = "bkfishBKService_market_update";
	// Signature permission of the manifest: only the system and this app may send to the receiver.
	private static final String BKFISH_BROADCAST_PERMISSION = "com.melsanix.main.permission.BROADCAST";
	
	
	public static Integer paddingleft = null;
	public static Integer paddingleftTmp = null;
	
	
	private NetStateBroadcastReceiver netStateBroadcastReceiver;
	
	private DownloadManage dm;
	private InstallManage im;
	private UpdateManage um;
	
	/**
	 * Created once in onCreate and returned to every client by onBind.
	 */
	public ServiceBinder serviceBinder;
	/**
	 * Zero means not yet loaded; the receiver then reads it from Preference before comparing it
	 * against the 24-hour threshold.
	 */
	public static long lastAppUpdateTime =0;
	
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * service. Message what 0 carries the service in obj and runs updateData there, off the worker
	 * thread that sent it.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				HoLog.i("updateData", "handleMessage");
				updateData((BKService)msg.obj, true);
				break;

			default:
				break;
			}
		}
		
	};
	/**
	 * true selects the finished APK path, false the temporary partial path; a null app does
	 * nothing. It needs dm, so it is only valid after onCreate.
	 */
	public void deleteApkFile(App app ,boolean apkFile) {
		if (app != null) {
			dm.dmDeleteApkFile(apkFile ? app.getSavePath() : app.getTmpSavePath());
		}
	}
	
	/**
	 * 
	 * 此方法用来检查软件的升级信息和市场的更新信息，并更新用户行为记录
	 * @param context 要初始化更新的上下文
	 */
	 private void updateData(final Context context, final boolean background){
		 um.umAppUpdate(context, background);
		 um.umMarketUpdate(context, background);
		 UserActionRecord.myFuncUpdateUserAction(context);
		HoLog.i("userAction", "服务调用 updateDate方法");
	 }
	
	
	
	/**
	 * Runs first in onCreate, before any manager is created, so database, constants and URLs are
	 * set up before the managers and receiver can use them.
	 */
	private void baseInit() {
        new MarketDB(this);
        Constants.init(this);
        MarketURL.serviceInit(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		HoLog.i("TJServce","onCreate");
		baseInit();
		
		// The null checks make each manager a single instance for the service's lifetime.
		if (serviceBinder == null)
			serviceBinder = new ServiceBinder();
		if (dm == null)
			dm = new DownloadManage(getApplicationContext());
		if (im == null)
			im = new InstallManage(BKService.this);
		if(um == null)
			um = new UpdateManage();
		// 注册广播接收器
		ServiceBCReceiverRegister();
		if (mAlram == null) {
			mAlram = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		Intent mIntent = new Intent();
		if (mIntent != null) {
			mIntent.setAction(BKFISH_MARKET_UPDATE);
			// A PendingIntent's identity comes from its action and request code 1, so this is the
			// same intent that onDestroy cancels; FLAG_UPDATE_CURRENT reuses an existing one.
			PendingIntent pIntent = PendingIntent.getBroadcast(
					BKService.this, 1, mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 保存以便在onDestroy中取消定时任务
			myAlarmpendIntent = pIntent;
			// 24*60*60*1000 = 86,400,000 ms, so the first run is one day after creation and then
			// repeats daily; RTC_WAKEUP wakes the device.
			mAlram.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 24 * 60 * 60 * 1000,
					24 * 60 * 60 * 1000, pIntent);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		HoLog.i("TJServce","onStart");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; the start intent is not
		// redelivered.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		HoLog.i("TJServce","onDestroy");
		// Unregistering first stops alarm and network broadcasts from reaching the receiver while
		// the service is torn down.
		ServiceBCReceiverUnregister();
		if (mAlram != null) {
			mAlram.cancel(myAlarmpendIntent);
		}
	}

	// 供外界调用的设置应用更新时间的接口
	public static void setAppUpdateTime(Context context, long currentTime){
		// Writes the static field and Preference together, so later reads from either source
		// agree.
		lastAppUpdateTime = currentTime;
		Preference.saveAppUpdateTime(context, currentTime);
	};
	// 供外界调用的获取应用更新时间的接口
	public static long getAppUpdateTime(Context context){
		// Always reloads from Preference and overwrites the static copy.
		lastAppUpdateTime = Preference.getAppUpdateTime(context);
		return lastAppUpdateTime;
	}
	
	
	/* 注册广播接收器 */
	private boolean ServiceBCReceiverRegister() {
		boolean res = false;
		IntentFilter myIntentFilter = new IntentFilter();
		netStateBroadcastReceiver = new NetStateBroadcastReceiver();
		if ((myIntentFilter != null) && (netStateBroadcastReceiver != null)) {
			myIntentFilter.addAction(MY_NET_STATE);
			myIntentFilter.addAction(BKFISH_MARKET_UPDATE);
			myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// One receiver handles three actions; the permission argument restricts which senders
			// it accepts.
			registerReceiver(netStateBroadcastReceiver, myIntentFilter, BKFISH_BROADCAST_PERMISSION, null);
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	private boolean ServiceBCReceiverUnregister() {
		boolean res = false;
		if (netStateBroadcastReceiver != null) {
			// The reference is not cleared afterwards.
			unregisterReceiver(netStateBroadcastReceiver);
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	private class NetStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			String action = intent.getAction();
			// Broadcasts with no action are ignored.
			if (action != null) {
				HoLog.e("TJServce", "广播接收  action=" + action);
				// Both extras are checked independently, so one broadcast can record an install
				// and remove a package.
				if (MY_NET_STATE.equals(action)) {
					// 将安装完成的应用加入到已安装列表中
					App app = (App) intent
							.getSerializableExtra(BKFISH_SERVCE_INSTALL_APP_NAME);
					if ((im != null) && (app != null)) {
						im.addAppToInstalledList(BKService.this, app);
					}

					if ((dm != null) && (app != null)) {
						// Marks the task installed, then deletes the finished APK, which is no
						// longer needed.
						dm.dmInstallDownloadTask(app);
						deleteApkFile(app, true);// 安装成功后删除文件
					}

					//删除软件 
					String packageName = intent.getStringExtra(BKFSIH_SEVCE_DELETE_INSTALL_LIST);
					if (packageName != null){
						if (im != null){
							im.removeAppFromInstalledList(packageName);
						}
					}
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// 网络变化的处理
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					// No active network, or one that is not available, is treated as offline and
					// pauses every task.
					if (info == null || !info.isAvailable()) {
						// 网络不可用 处理事件
						if (dm != null) {
							dm.dmPauseAllDownloadTask();
						}
					} else {
						// 网络可用 处理事件
						Thread mThread=new Thread() {
							@Override
							public void run() {
								long curTime = System.currentTimeMillis();
								HoLog.e("广播接收器","广播接收器 ---上传用户行为记录");
								UserActionRecord.uploadingUserAction(context);

								// 检测获取首页数据
								if (MarketDB.mainFavor_updateTime == 0) {
									MarketDB.mainFavor_updateTime = MarketDB
											.getTimeByType(1);
								}
								// 超过12小时重新获取首页数据
								if (curTime
										- MarketDB.mainFavor_updateTime > 43200000L) {
									MarketDB.mainFavor_updateTime = curTime;
									try {
										HoLog.e("广播接收器","广播接收器 ---检查首页数据更新");
										Singletons.getMarketService().getFavorAppListFromNet(BKService.this);
									} catch (ServiceException e) {
										e.printStackTrace();
									} catch (NetworkException e) {
										e.printStackTrace();
									}
								}
								// 检测应用更新
								if (lastAppUpdateTime == 0) {
									lastAppUpdateTime = getAppUpdateTime(context);
								}
								HoLog.i("updateData", "BroadcastReceiver");
								// If more than a day has passed, the time is saved first, then app
								// spread runs, then what 0 is posted so the handler runs
								// updateData. Example: last 0 loads from Preference; if that is
								// also old, the update runs now.
								if(curTime - lastAppUpdateTime > 24*60*60*1000){
									HoLog.e("广播接收器","广播接收器 ---网络变化更新");
									 setAppUpdateTime(context, curTime);
									 AppSpreadUtil.getAppSpread(context);
									 Message msg =new Message();
									 msg.what = 0;
									 msg.obj = BKService.this;
									 handler.sendMessage(msg);
								}
							}
						};
						if(mThread != null){
							mThread.start();
						}
						// 判断网络类型
						int currentAccountType = info.getType();
						HoLog.e("广播接收器","广播接收器 网络类型  wifi[1],gprs[0]  currentAccountType=" + currentAccountType);
						if (dm != null) {
							// 检测出所有暂停的下载任务
							List<App> pausedList = dm
									.dmGetDownloadTaskPauseApps();
							// wifi下继续下载
							if (currentAccountType == ConnectivityManager.TYPE_WIFI) {
								if ((pausedList != null)
										&& (pausedList.isEmpty() == false)) {
									// A task for this app's own package resumes with NtfCallabck
									// so progress shows in the notification bar; other tasks
									// resume with no callback.
									for (App pausedApp : pausedList) {
										if (pausedApp != null
												&& BKService.this.getApplicationContext().getPackageName().equals(pausedApp.getApkp())){
											NtfCallabck callabck = new NtfCallabck();
											dm.dmResumeNotifiDownloadTask(pausedApp, callabck);
										} else {
										dm.dmResumeDownloadTask(
												pausedApp, null);
										}
									}
								}
							} else if (currentAccountType == ConnectivityManager.TYPE_MOBILE) {
								// 移动网络下通知用户有暂停的下载任务
								if ((pausedList != null)
										&& (pausedList.isEmpty() == false)) {

									String tickerText = BKService.this.getString(R.string.notification_title);
									long when = System.currentTimeMillis();
									// The body shows the paused count, e.g. 3 tasks gives "3 "
									// plus the text. Fixed id 3 means a new notice replaces the
									// old one, and FLAG_AUTO_CANCEL removes it on tap.
									Notification notification = new Notification(
											R.drawable.ic_launcher_dock,
											tickerText, when);
									if (notification != null) {
										Intent notificationIntent = new Intent(
												context,
												DownloadManagementActivity.class);
										Bundle bundle = new Bundle();
										if ((notificationIntent != null)
												&& (bundle != null)) {
											// The FROM extra tells DownloadManagementActivity that
											// it was opened from this notification.
											bundle.putSerializable(
													"FROM",
													"marketupdatenotification");
											notificationIntent
													.putExtras(bundle);
											PendingIntent contentIntent = PendingIntent
													.getActivity(context, 0,
															notificationIntent,
															0);
											notification.contentIntent = contentIntent;
											notification.flags |= Notification.FLAG_AUTO_CANCEL;
											notification
													.setLatestEventInfo(context,
															BKService.this
																	.getString(R.string.market_notification_info),
															pausedList
																	.size()
																	+ " "
																	+ BKService.this
																			.getString(R.string.market_notification_info_text),
															contentIntent);
											NotificationManager notificationManager = (NotificationManager) context
													.getSystemService(Context.NOTIFICATION_SERVICE);
											notificationManager.notify(3,
													notification);
										}
									}

								}
							}
						}
					}
				} else if (BKFISH_MARKET_UPDATE.equals(action)) {
					HoLog.i("updateData", "arlam");
					updateData(BKService.this,true);
				}
			}

		}
	}
	
	/**
	 * Turns the download events for this app's own package into notifications through
	 * NotifiactionUtils. onPause reuses sendFailNotify with the pause texts.
	 */
	class NtfCallabck implements NotificationCallbackInterface {

		@Override
		public void onProgress(int progress) {
			NotifiactionUtils myNotifiactionUtils = NotifiactionUtils
					.getNotifiaction(BKService.this);
			myNotifiactionUtils.sendProgressNotify(R.drawable.ic_launcher_dock,
					BKService.this.getString(R.string.notification_title)
							+ BKService.this
									.getString(R.string.notification_progress_info),
					R.layout.tj_appdownload_notification_layout, R.id.iv_tj_appdown, BKService.this
							.getString(R.string.notification_title)
							+ BKService.this
									.getString(R.string.notification_progress_info)
							+ "：", progress, R.id.pb_tj_appdown, R.id.tv_tj_appdown);
		}

		@Override
		public void onSuccess(String installUrl) {
			NotifiactionUtils myNotification = NotifiactionUtils
					.getNotifiaction(BKService.this);
			myNotification.sendSuccessNotify(R.drawable.ic_launcher_dock,
					BKService.this
							.getString(R.string.notification_progress_success),
					installUrl,
					BKService.this
							.getString(R.string.notification_progress_success),
					BKService.this
							.getString(R.string.notification_progress_sucess_info));

		}

		@Override
		public void onFail() {
			NotifiactionUtils myNotification = NotifiactionUtils
					.getNotifiaction(BKService.this);
			myNotification.sendFailNotify(R.drawable.ic_launcher_dock,
					BKService.this
							.getString(R.string.notification_progress_fail),
					BKService.this
							.getString(R.string.notification_progress_fail_info),
					BKService.this
							.getString(R.string.notification_progress_fail_info_is_retry));
		}

		@Override
		public void onPause() {
			NotifiactionUtils myNotification = NotifiactionUtils
					.getNotifiaction(BKService.this);
			myNotification.sendFailNotify(R.drawable.ic_launcher_dock,
					BKService.this
							.getString(R.string.market_notification_info),
					BKService.this
							.getString(R.string.market_notification_info),
					BKService.this
							.getString(R.string.market_notification_info_text));
		}
		
	}
	
	/**
	 * Client-facing API. Each method delegates to dm, im or um and returns false, null or does
	 * nothing when that manager is missing.
	 */
	public class ServiceBinder extends Binder implements TJServiceInterface {

		@Override
		public boolean srvNewDownloadTask(App app) {
			boolean resFlag = false;
			if (dm != null) {
				HoLog.i("TJServce","srvNewDownloadTask");
				HoLog.i("TJServce"," app = " + app.toString());
				resFlag = dm.dmNewDownloadTask(app, null);

			}
			return resFlag;
		}

		@Override
		public boolean srvPauseDownloadTask(App app) {
			boolean resFlag = false;
			if (dm != null) {
				HoLog.i("TJServce","srvPauseDownloadTask");
				resFlag = dm.dmPauseDownloadTask(app);
			}
			return resFlag;
		}

		@Override
		public boolean srvResumeDownloadTask(App app) {
			boolean resFlag = false;
			// Resumes only if Util.checkNet or Wi-Fi reports a network; otherwise it shows a toast
			// and returns false.
			if (Util.checkNet(BKService.this) || (Util.isWifiEnabled(BKService.this))) {
				if (dm != null) {
					HoLog.i("TJServce","srvResumeDownloadTask");

					if (app != null
							&& BKService.this.getApplicationContext().getPackageName().equals(app.getApkp())){
						NtfCallabck callabck = new NtfCallabck();
						resFlag = dm.dmResumeNotifiDownloadTask(app, callabck);
					} else {
						resFlag = dm.dmResumeDownloadTask(app, null);
					}
				}
			} else {
				Toast.makeText(BKService.this, R.string.download_check_nets, 1000).show();
			}
			return resFlag;
		}

		@Override
		public boolean srvCancelDownloadTask(App app) {
			boolean resFlag = false;
			if (dm != null) {
				HoLog.i("TJServce","srvCancelDownloadTask");
				resFlag = dm.dmCancelDownloadTask(app);
				// Cancelling deletes the temporary partial file, not the finished APK.
				deleteApkFile(app, false); // 删除没有下载完成的文件
			}
			return resFlag;
		}

		@Override
		public void srvSetUiCallback(DownloadCallback callback) {
			if (dm != null) {
				HoLog.i("TJServce","srvCheckProgressCallback");
				dm.dmSetUiCallback(callback);
			}
		}

		@Override
		public List<Integer> srvGetDownloadTaskStatusID() {
			List<Integer> resList = null;
			if (dm != null) {
				HoLog.i("TJServce","srvGetDownloadTaskStatusID");
				resList = dm.dmGetDownloadTaskStatusID();
			}
			return resList;
		}

		@Override
		public DownloadTaskInfo srvGetDownloadTaskInfo(int appID) {
			DownloadTaskInfo res = null;
			if (dm != null) {
				res = dm.dmGetDownloadTaskInfo(appID);
				if (res == null) {
					res = null;
				}
			}
			return res;
		}

		@Override
		public List<App> srvGetDownloadTaskSuccessApps() {
			List<App> resList = null;
			if (dm != null) {
				HoLog.i("TJServce","srvGetDownloadTaskSuccessApps");
				resList = dm.dmGetDownloadTaskSuccessApps(false);
				if (resList == null) {
					resList = null;
				}
			}
			return resList;
		}

		@Override
		public List<App> srvGetDownloadTaskPauseApps() {
			List<App> resList = null;
			if (dm != null) {
				HoLog.i("TJServce","srvGetDownloadTaskPauseApps");
				resList = dm.dmGetDownloadTaskPauseApps();
				if (resList == null) {
					resList = null;
				}
			}
			return resList;
		}

		@Override
		public List<App> srvGetDownloadTaskProgressApps() {
			List<App> resList = null;
			if (dm != null) {
				HoLog.i("TJServce","srvGetDownloadTaskProgressApps");
				resList = dm.dmGetDownloadTaskProgressApps();
				if (resList == null) {
					resList = null;
				}
			}
			return resList;
		}

		@Override
		public int srvGetDownloadTaskCurrentStatus(App app) {
			int appStatus = 0;
			if (app != null) {
				// 资源类型为2或3时直接返回3
				if ((app.getRtype() == 2)
						|| (app.getRtype() == 3)) {
					return 3;
				} else {
					// 检测下载任务是否存在
					int appID = app.getAid();
					DownloadTaskInfo dti = srvGetDownloadTaskInfo(appID);
					if (dti != null) {
						appStatus = dti.getStatus();
						return appStatus;
					} else {
						// 如果下载任务不存在，需要检测已安装列表
						// 获取并比较版本号
						String appApkID = app.getApkp();
						if (appApkID != null) {
							App installApp = srvGetAppFromInstalledList(appApkID);
							if (installApp != null) {
								if (app.getVcode() > installApp.getVcode()) {
									// 需要升级，已安装版本比较旧
									return 9;
								} else {
									// 已安装
									return 3;
								}
							} else {
								// 未安装
								return 0;
							}
						} else {
							// 无法找到应用的包名
							return 0;
						}
					}
				}
			} else {
				// 传入参数错误
				return 0;
			}
		}

		@Override
		public void srvCheckAppUpdate(Context context,boolean background) {
			if(um != null){
				um.umAppUpdate(BKService.this, background);
			}
		}

		

		@Override
		public void srvCheckBGUpdate(final Context context) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					UpdateInfo bgInfo = null;
					bgInfo = srvCheckBG(context);
					HoLog.e("CountService", "bgInfo," + bgInfo);
					if (bgInfo != null && bgInfo.hasUpdate()) {
						Drawable d = ImageUtil.getBgImage(bgInfo.getPicurl(),
								false, false);
						HoLog.e("CountService", "d," + d);
						Preference.saveBGCode(getApplicationContext(),
								bgInfo.getNewv());
						Preference.saveBGURL(getApplicationContext(),
								bgInfo.getPicurl());
					}
				}

			};
			if (runnable != null) {
				Thread mThread = new Thread(runnable);
				if (mThread != null) {
					mThread.start();
				}
			}
		}

		/**
		 * Sends the stored background code; service or network errors are printed and give null,
		 * which the caller treats as no update.
		 */
		private UpdateInfo srvCheckBG(Context context) {
			UpdateInfo res = null;
			try {
				res = Singletons.getMarketService().checkBGUpdate(Preference.getBGCode(context),context);
			} catch (ServiceException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public void srvMarketCheck(Context context,boolean background) {
			if(um != null){
				um.umMarketUpdate(context,background);
			}
		}
		
		@Override
		public void srvMarketUpdate(Context contexts, UpdateInfo updateInfo) {
	        App app = new App();
	        if (app != null){
	        	app.setRn(updateInfo.getRn());
	        	updateInfo.getApkp();
	           	String aPackageName = contexts.getPackageName();
				HoLog.i("apk_id============", aPackageName);
	           	app.setApkp(aPackageName);
	           	app.setVcode(updateInfo.getOldv());
	        	app.setVname(updateInfo.getOldvn());
	        	app.setRurl(updateInfo.getBkurl());
	        	app.setIcon(updateInfo.getIcon());
	        	app.setAid(updateInfo.getAid());
	        	app.setRsize(updateInfo.getRsize());
	           	NtfCallabck downloadTask = new NtfCallabck();
	           	if(downloadTask != null){
	           		if(dm != null){
	           			dm.dmNewNotifiDownloadTask(app, downloadTask);
	           		}
	           	    HoLog.i("市场升级合并到软件升级", "Service服务运行");
	           	}
	        }
		}
		
		@Override
		public App srvGetAppFromInstalledList(String apkID) {
			App resApp = null;

			if (im != null) {
				if (apkID != null) {
					resApp = im.getAppFromInstalledList(apkID);
				}
			}
			return resApp;
		}

		
		/**
		 * Sorting is done by InstallManage; the result is null when im is missing.
		 */
		public List<App> srvSortInstalledListByType(AppSortType ast) {
			List<App> resList = null;

			if (im != null) {
				resList = im.sortInstalledListByType(BKService.this, ast);
			}

			return resList;
		}

		
		@Override
		public void SrvRemoveDownloadedTask(App app) {
			if (dm != null && app != null) {
				HoLog.e("TJServce", "删除已下载完成的应用");
				dm.dmInstallDownloadTask(app);
				deleteApkFile(app, true); // 安装成功后删除文件
			}
		
		}
		
	}
}
