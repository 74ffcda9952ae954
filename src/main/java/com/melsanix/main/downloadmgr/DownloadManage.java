/*
 * Keeps a cache of download tasks keyed by app id and offers start, pause, resume, cancel, success
 * and failure operations that change each task's status through DownloadTask. The cache map is
 * passed to MarketDB.InitDownloadTaskList during construction. Ids of actively downloading tasks
 * sit in currentTaskID. When the first one is added, a two-second Timer starts posting message 0
 * to the handler, which resets speeds, asks the UI callback to redraw and refreshes each active
 * task's data. The timer stops when that list empties. Every action records the id in
 * currentStatusID, and dmGetDownloadTaskStatusID hands those ids to the UI. The handler is also
 * passed to DownloadTask.StartDownloadTask, and messages 1 and 2 with the id in arg1 lead to the
 * failure and success paths.
 */
package com.melsanix.main.downloadmgr;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.melsanix.main.Credit.CreditMgr;
import com.melsanix.main.R;
import com.melsanix.main.UserActionRecord;
import com.melsanix.main.interfaces.DownloadCallback;
import com.melsanix.main.interfaces.NotificationCallbackInterface;
import com.melsanix.main.network.MarketDB;
import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.pojo.UserSession;
import com.melsanix.main.util.HoLog;
import com.melsanix.main.util.Singletons;
import com.melsanix.main.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManage {

	/**
	 * Tasks keyed by app id (App.getAid). The map is synchronized because worker threads and the
	 * handler both reach it, but copying its values still locks on it explicitly.
	 */
	private Map<Integer, DownloadTask> dtCaches = null;
	/**
	 * Ids of tasks now downloading. Going from empty to one entry starts the timer, and going back
	 * to empty stops it.
	 */
	private List<Integer> currentTaskID;
	/**
	 * Snapshot of changed ids given to the UI. The same list instance is returned on every poll.
	 */
	private List<Integer> uiUpdateID;
	/**
	 * Ids touched by any action since the last UI poll. Duplicates are kept.
	 */
	private List<Integer> currentStatusID;
	private Context context;
	private String packageName;
	private Timer timer;
	/**
	 * When this is null, a timer tick skips the speed reset and redraw but still refreshes task
	 * data.
	 */
	private DownloadCallback uiCallback;
	/**
	 * Built again after closeTimer clears it, because a TimerTask can be scheduled only once.
	 */
	private TimerTask tiTask;

	public DownloadManage(Context context) {
		HoLog.i("DownloadManage", "init_DM");
		this.context = context;
		this.packageName = context.getPackageName();
		currentTaskID = new LinkedList<Integer>();
		currentStatusID = new LinkedList<Integer>();
		uiUpdateID = new LinkedList<Integer>();
		dtCaches = Collections.synchronizedMap(new HashMap<Integer, DownloadTask>());
		MarketDB.InitDownloadTaskList(dtCaches);
		// The pool is static and shared by every instance, so only the first construction creates
		// it, with five worker threads.
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(5);
		}
	}

	private static ExecutorService executorService;

	/**
	 * Returns null until some DownloadManage has been constructed. The given Thread runs as a
	 * Runnable on a pool worker and is not started itself.
	 */
	public static Future<?> SubmitNewDownloadThread(Thread DownloadThread) {
		if (executorService != null) {
			return executorService.submit(DownloadThread);
		}
		return null;
	}

	/**
	 * Message 0 is a timer tick, 1 is a failed download and 2 a finished one. In each case arg1
	 * carries the app id.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			int id = msg.arg1;

			switch (msg.what) {
			case 0:
				if (uiCallback != null) {
					reseatDownloadTaskSpeed();
					uiCallback.onUpdateUi();
				}
				updateDownloadingTaskDate();
				break;

			case 1:
				dmFailDownloadTask(id);
				break;

			case 2:
				dmSuccessDownloadTask(id);
				break;
			}
		};
	};

	private synchronized void addCurrentStatusID(int id) {
		if (currentStatusID != null) {
			currentStatusID.add(id);
		}
	}

	/**
	 * Moves pending ids into uiUpdateID and empties the pending list. With nothing pending, the
	 * previous snapshot stays. Example: pausing then resuming id 7 leaves [7, 7] pending, so a
	 * poll returns [7, 7]; a second poll with no new actions returns [7, 7] again.
	 */
	private synchronized void addUiUpdateID() {
		if (currentStatusID == null || currentStatusID.isEmpty()
				|| uiUpdateID == null) {
			return;
		}

		uiUpdateID.clear();
		uiUpdateID.addAll(currentStatusID);
		currentStatusID.clear();

	}

	private synchronized void updateDownloadingTaskDate() {
		if (currentTaskID == null || currentTaskID.isEmpty()) {
			return;
		}
		for (Integer id : currentTaskID) {
			RefreshDownloadTaskData(id);
		}
	}

	/**
	 * Duplicates are ignored, and only the step from zero to one active task opens the timer, so a
	 * second task does not schedule it again.
	 */
	private synchronized void addCurrentTaskID(Integer id) {
		if (currentTaskID != null && !currentTaskID.contains(id)) {
			HoLog.i("DownloadManage", "addCurrentTaskID");
			currentTaskID.add(id);
			if (currentTaskID.size() == 1) {
				openTimer();
			}

		}
	}

	/**
	 * The parameter is an Integer, so remove drops the element equal to id rather than the element
	 * at index id. An absent id changes nothing.
	 */
	private synchronized void deleteCurrentTaskID(Integer id) {
		if (currentTaskID != null) {
			HoLog.i("DownloadManage", "deleteCurrentTaskID");
			currentTaskID.remove(id);
			if (currentTaskID.isEmpty()) {
				closeTimer();
			}

		}
	}

	/**
	 * Reads live status, speed and progress from the task and writes the status onto its App as
	 * well, so the cached App reflects it. Returns null when the task or its app is missing.
	 */
	private DownloadTaskInfo getDownloadTaskInfo(DownloadTask task) {
		if (task == null) {
			return null;
		}
		int status = task.GetDownloadTaskStatus();
		long speed = task.GetDownloadTaskSpeed();
		int progress = task.GetDownloadTaskProgress();
		App app = task.GetDownloadApp();

		DownloadTaskInfo info = new DownloadTaskInfo();

		if (info == null || app == null) {
			return null;
		}

		app.setStatus(status);

		int apk_ver = app.getVcode();

		info.setApk_ver(apk_ver);
		info.setProgress(progress);
		info.setSpeed(speed);
		info.setStatus(status);
		info.setApp(app);
		return info;
	}

	private synchronized void reseatDownloadTaskSpeed() {
		if (currentTaskID == null || currentTaskID.isEmpty()) {
			return;
		}

		for (Integer id : currentTaskID) {
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtReseatDownloadTaskSpeed();
			}
		}
	}

	/**
	 * With bool true, the id is marked active and may open the timer even when task is null and
	 * nothing gets cached.
	 */
	private void addTaskToCache(Integer id, DownloadTask task, boolean bool) {
		HoLog.i("DownloadManage", "addTaskToCache");
		if (bool == true) {
			addCurrentTaskID(id);
		}
		if (task == null || dtCaches == null) {
			return;
		}

		dtCaches.put(id, task);
	}

	private DownloadTask getIdToDownloadTask(Integer id) {
		if (dtCaches == null) {
			HoLog.i("DownloadManage", "getIdToDownloadTask");
			return null;
		}
		return dtCaches != null ? dtCaches.get(id) : null;
	}

	/**
	 * Values are copied under the map's lock so iteration can't clash with puts or removes from
	 * other threads. Returns null only when nothing is cached; otherwise returns a list, possibly
	 * empty. With isFromNotify set, this application's own package is skipped.
	 */
	private List<App> getDownloadTaskStatusApps(int statusFlag,
			boolean isFromNotify) {
		if (dtCaches == null || dtCaches.isEmpty()) {
			return null;
		}

		Collection<DownloadTask> values;
		synchronized (dtCaches) {
			values = new ArrayList<DownloadTask>(dtCaches.values());
		}
		List<App> taskSuccessAppsList = new ArrayList<App>();
		if (taskSuccessAppsList == null) {
			return null;
		}
		for (DownloadTask task : values) {
			if (task == null || statusFlag != task.GetDownloadTaskStatus()) {
				continue;
			}
			App app = task.GetDownloadApp();
			if (app == null) {
				continue;
			}
			if (isFromNotify && null != packageName
					&& packageName.equals(app.getApkp())) {
				continue;
			}
			app.setStatus(statusFlag);
			taskSuccessAppsList.add(app);
		}

		return taskSuccessAppsList != null ? taskSuccessAppsList : null;
	}

	public boolean dmNewNotifiDownloadTask(App taskApp,
			NotificationCallbackInterface notifyCallback) {
		HoLog.i("DownloadManage", "dmNewDownloadTask");
		return dmNewDownloadTask(taskApp, notifyCallback);
	}

	/**
	 * If the final file exists and a task is cached, the download is treated as complete:
	 * onSuccess gets the path, the UI redraws, the status is set to success and nothing is
	 * fetched. An existing file without a task is deleted and downloaded again. Otherwise the task
	 * is built and started on a new thread, so true means only that the thread started.
	 */
	public boolean dmNewDownloadTask(final App app,
			final NotificationCallbackInterface notifyCallback) {
		HoLog.i("DownloadManage", "dmNewDownloadTask");
		if (app == null) {
			return false;
		}
		String path = app.getSavePath();
		File file = new File(path);
		final int id = app.getAid();
		if (null != file && file.exists()) {
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				NotificationCallbackInterface notifaCallback = dmGetNotifaCallback(id);
				if (notifaCallback != null) {
					notifaCallback.onSuccess(path);
				}
				if (uiCallback != null) {
					uiCallback.onUpdateUi();
				}
				setSuccessDownloadTaskStatus(id);
				return true;
			}
			file.delete();
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadTask task = new DownloadTask(app);
				if (task != null && handler != null) {
					// Caching and marking the id active come before StartDownloadTask, so a
					// message 1 or 2 for this id can find the task in the cache.
					addTaskToCache(id, task, true);
					task.StartDownloadTask(handler, context);
					setNewDownloadTaskStatus(id);
					addCurrentStatusID(id);

					if (null != notifyCallback) {
						task.dtSetNotifyCallback(notifyCallback);
					}
				}

			}
		});

		if (thread != null) {
			thread.start();
			return true;
		}
		return false;

	}

	/**
	 * Returns false when nothing is cached and true when nothing is downloading. It stops at the
	 * first task that fails to pause, leaving earlier ones paused.
	 */
	public boolean dmPauseAllDownloadTask() {
		List<App> DownloadingAppList = getDownloadTaskStatusApps(
				DownloadTask.TASK_STATUS_DOWNLOADING, false);
		if (null == DownloadingAppList) {
			return false;
		}
		if (DownloadingAppList.isEmpty()) {
			return true;
		}
		for (App TaskItem : DownloadingAppList) {
			if (!dmPauseDownloadTask(TaskItem)) {
				HoLog.i("DownloadManage", "dmPauseAllDownloadTask failed,"
						+ "taskitem.getApkName=" + TaskItem.getApkName());
				return false;
			}
		}
		return true;
	}

	/**
	 * The id is recorded as changed even on a false return. With no active tasks at all, returns
	 * false even when this task is cached.
	 */
	public boolean dmPauseDownloadTask(App app) {
		if (dtCaches == null || app == null) {
			return false;
		}
		HoLog.i("DownloadManage", "dmPauseDownloadTask");
		int id = app.getAid();
		addCurrentStatusID(id);
		if (currentTaskID.isEmpty()) {
			return false;
		}

		DownloadTask task = getIdToDownloadTask(id);
		if (task != null) {
			task.PauseDownloadTask();
			deleteCurrentTaskID(id);
			setPauseDownloadTaskStatus(id);

			NotificationCallbackInterface cb = task.dtGetNotifyCallback();
			if (cb != null) {
				cb.onPause();
			}
			return true;
		}

		return false;
	}

	public boolean dmResumeNotifiDownloadTask(App app,
			final NotificationCallbackInterface notifyCallback) {
		return dmResumeDownloadTask(app, notifyCallback);
	}

	/**
	 * Returns false when the task isn't cached or the temporary path is null. If the temporary
	 * file no longer exists, the task's stored thread info is deleted before the task starts
	 * again.
	 */
	public boolean dmResumeDownloadTask(App app,
			final NotificationCallbackInterface notifyCallback) {
		if (dtCaches == null || app == null) {
			return false;
		}
		HoLog.i("DownloadManage", "dmResumeDownloadTask");
		int id = app.getAid();
		addCurrentStatusID(id);
		String tPath = app.getTmpSavePath();
		DownloadTask task = getIdToDownloadTask(id);
		if (task != null && tPath != null && handler != null) {
			File tFile = new File(tPath);
			if (tFile != null && !tFile.exists()) {
				task.DownloadTaskDeleteThreadInfo();
			}

			task.StartDownloadTask(handler, context);

			if (null != notifyCallback) {
				task.dtSetNotifyCallback(notifyCallback);
			}
			addCurrentTaskID(id);
			setResumeDownloadTaskStatus(id);
			return true;
		}

		return false;
	}

	/**
	 * DeleteDownloadTaskData looks the task up by id, so it must run before the entry is removed
	 * from the map.
	 */
	public boolean dmCancelDownloadTask(App app) {
		if (dtCaches == null || app == null) {
			return false;
		}
		HoLog.i("DownloadManage", "dmCancelDownloadTask");
		int id = app.getAid();
		addCurrentStatusID(id);

		DownloadTask task = getIdToDownloadTask(id);
		if (task == null) {
			return false;
		}

		task.CancelDownloadTask();
		deleteCurrentTaskID(id);
		setCancelDownloadTaskStatus(id);
		DeleteDownloadTaskData(id);
		dtCaches.remove(id);
		return true;
	}

	/**
	 * Reached through message 2. The temporary file is renamed to the save path and the action is
	 * recorded before installation is tried. A successful install with a login session reports a
	 * credit change for the app. A failed install cancels the task, which also removes it from the
	 * cache. onSuccess fires only when the save path is non-empty.
	 */
	public void dmSuccessDownloadTask(int id) {
		if (dtCaches == null) {
			return;
		}
		HoLog.i("DownloadManage", "dmSuccessDownloadTask");
		DownloadTask task = getIdToDownloadTask(id);
		addCurrentStatusID(id);
		App app = null;
		if (task != null) {
			app = task.GetDownloadApp();
			if (app != null) {
				renameTmp(app);
				boolean result = false;
				UserActionRecord.recordUserAction(app, 0, context);
				if (result = Util.installAPK(context, app)) {
					UserSession us = Singletons.getMarketService()
							.UserGetLoginSession(context);
					if (us != null) {
						CreditMgr.CreditMgrChanged(context, 1,
								us.getToken(), us.getAccount(), app.getAid());
					}

				} else {
					dmCancelDownloadTask(app);
				}
			}

			NotificationCallbackInterface cb = task.dtGetNotifyCallback();
			String path = task.GetDownloadSavePath();

			if (null == path || path.equals("")) {
				// 错误
			} else {
				if (cb != null) {
					cb.onSuccess(task.GetDownloadSavePath());
				}
			}
		}

		deleteCurrentTaskID(id);
		setSuccessDownloadTaskStatus(id);

	}
	
	/**
	 * Removes the entry the same way as a cancel, but without calling CancelDownloadTask or
	 * touching the active list.
	 */
	public void dmInstallDownloadTask(App app) {
		if (dtCaches == null || app == null) {
			return;
		}
		HoLog.i("DownloadManage", "dmSuccessDownloadTask");
		int id = app.getAid();
		addCurrentStatusID(id);		
		setCancelDownloadTaskStatus(id);
		DeleteDownloadTaskData(id);
		dtCaches.remove(id);
	}

	/**
	 * Reached through message 1. The task ends up paused: directly on the task and again through
	 * setPauseDownloadTaskStatus, and it leaves the active list.
	 */
	public void dmFailDownloadTask(int id) {
		if (dtCaches == null) {
			return;
		}
		HoLog.i("DownloadManage", "dmFailDownloadTask");

		addCurrentStatusID(id);
		DownloadTask task_fail = getIdToDownloadTask(id);
		HoLog.i("DownloadManage", "task_fail = " + task_fail);
		if (task_fail != null) {
			NotificationCallbackInterface cb = task_fail
					.dtGetNotifyCallback();
			if (cb != null) {
				cb.onFail();
			}

			Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT)
					.show();
			task_fail.GetDownloadApp();
			task_fail.PauseDownloadTask();
			task_fail.dtSetPauseDownloadTaskStatus();
		}

		deleteCurrentTaskID(id);
		setPauseDownloadTaskStatus(id);
	}

	public NotificationCallbackInterface dmGetNotifaCallback(int aid) {
		if (dtCaches == null) {
			return null;
		}
		HoLog.i("DownloadManage", "dmGetNotifaCallback");
		DownloadTask task = dtCaches.get(aid);

		if (task != null) {
			NotificationCallbackInterface nci = task.dtGetNotifyCallback();
			if (nci != null) {
				return nci;
			}
		}
		return null;
	}

	public void dmSetUiCallback(DownloadCallback uiCallback) {
		HoLog.i("DownloadManage", "切换uiCallback");
		this.uiCallback = uiCallback;
	}

	/**
	 * Status value 2 is passed through unchanged to the shared filter.
	 */
	public List<App> dmGetDownloadTaskSuccessApps(boolean isFromNotify) {
		return getDownloadTaskStatusApps(2, isFromNotify);
	}

	public List<App> dmGetDownloadTaskPauseApps() {
		return getDownloadTaskStatusApps(5, false);
	}

	public synchronized List<App> dmGetDownloadTaskProgressApps() {
		return getDownloadTaskStatusApps(1, false);
	}

	/**
	 * Returns the shared uiUpdateID list itself, so a later call clears and refills what the
	 * caller holds.
	 */
	public List<Integer> dmGetDownloadTaskStatusID() {
		addUiUpdateID();

		if (uiUpdateID == null) {
			return null;
		}
		return uiUpdateID;
	}

	/**
	 * Returns null when nothing is cached or no task exists for aid.
	 */
	public DownloadTaskInfo dmGetDownloadTaskInfo(int aid) {
		if (dtCaches == null || dtCaches.isEmpty()) {
			return null;
		}
		HoLog.i("DownloadManage", "dmGetDownloadTaskInfo");
		DownloadTask task = dtCaches.get(aid);
		if (task != null) {
			return getDownloadTaskInfo(task);
		}
		return null;
	}

	public void dmDeleteApkFile(String filePath) {
		if (filePath != null) {
			deleteFile(filePath);
		}
	}

	/**
	 * Runs for each active id on every tick. It updates the task's thread info, then reports the
	 * current progress to the notify callback.
	 */
	private void RefreshDownloadTaskData(int aid) {
		if (dtCaches == null) {
			return;
		}
		HoLog.i("DownloadManage", "dmRefreshDownloadTaskData");
		DownloadTask task = getIdToDownloadTask(aid);

		HoLog.i("DownloadManage", "task = " + task);
		if (task != null) {
			task.DownloadTaskUpdateThreadInfo();
			NotificationCallbackInterface cb = task.dtGetNotifyCallback();
			if (null != cb) {
				cb.onProgress(task.GetDownloadTaskProgress());
			}
		}

	}

	private void DeleteDownloadTaskData(int aid) {
		HoLog.i("DownloadManage", "dmDeleteDownloadTaskData");
		if (dtCaches != null) {
			DownloadTask task = getIdToDownloadTask(aid);
			if (null != task) {
				task.DownloadTaskDeleteThreadInfo();
			}
		}
	}

	/**
	 * Zero delay means the first tick fires at once, followed by one every 2000 ms.
	 */
	private void openTimer() {
		HoLog.i("DownloadManage", "openTimer");
		if (timer == null) {
			timer = new Timer();
		}
		if (tiTask == null) {
			tiTask = new TimerTask() {
				public void run() {
					updateTimer();
				}
			};
		}
		timer.schedule(tiTask, 0, 2000);
	}

	/**
	 * Both references are dropped so the next openTimer builds fresh ones. One last message 0 lets
	 * the UI show the final state.
	 */
	private void closeTimer() {
		HoLog.i("DownloadManage", "closeTimer");
		if (timer != null) {
			timer.cancel();
			tiTask = null;
			timer = null;
			updateTimer();
		}
	}

	private void updateTimer() {
		HoLog.i("DownloadManage", "updateTimer");
		handler.sendEmptyMessage(0);

	}

	private void setCancelDownloadTaskStatus(int id) {
		if (dtCaches != null) {
			HoLog.i("DownloadManage", "setCancelDownloadTaskStatus");
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtSetCancelDownloadTaskStatus();
			}
		}
	}

	private void setResumeDownloadTaskStatus(int id) {
		if (dtCaches != null) {
			HoLog.i("DownloadManage", "setResumeDownloadTaskStatus");
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtSetResumeDownloadTaskStatus();
			}
		}
	}

	private void setPauseDownloadTaskStatus(int id) {
		if (dtCaches != null) {
			HoLog.i("DownloadManage", "setPauseDownloadTaskStatus");
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtSetPauseDownloadTaskStatus();
			}
		}
	}

	private void setNewDownloadTaskStatus(int id) {
		if (dtCaches != null) {
			HoLog.i("DownloadManage", "setNewDownloadTaskStatus");
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtSetNewDownloadTaskStatus();
			}
		}
	}

	private void setSuccessDownloadTaskStatus(int id) {
		if (dtCaches != null) {
			HoLog.i("DownloadManage", "setSuccessDownloadTaskStatus");
			DownloadTask task = getIdToDownloadTask(id);
			if (task != null) {
				task.dtSetSuccessDownloadTaskStatus();
			}
		}
	}

	/**
	 * Nothing happens when either path is null or the temporary file is absent.
	 */
	private void renameTmp(App app) {
		if (app != null) {
			String sPath = app.getSavePath();
			String tPath = app.getTmpSavePath();
			if (sPath != null && tPath != null) {
				File tFile = new File(tPath);
				if (tFile != null && tFile.exists()) {
					File sFile = new File(sPath);
					if (sFile != null) {
						tFile.renameTo(sFile);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the file existed and was deleted.
	 */
	private boolean deleteFile(String path) {
		if (path != null) {
			File file = new File(path);

			if (file != null && file.exists()) {
				return file.delete();
			}
		}
		return false;
	}
}
