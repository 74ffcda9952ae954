package com.melsanix.main.pojo;

/**
 * Snapshot of one download task, handed from DownloadManage to the UI through the local binder.
 * progress is 0-100, speed is bytes per second (-1 when not downloading), status is one of
 * DownloadTask.TASK_STATUS_*.
 */
public class DownloadTaskInfo {
	private int apk_ver;	// 安装包版本号
	private int progress;	// 下载进度
	private long speed;		// 下载速度
	private int status;		// 任务状态
	private App app;

	public void setApk_ver(int apk_ver) {
		this.apk_ver = apk_ver;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setApp(App app) {
		this.app = app;
	}
}
