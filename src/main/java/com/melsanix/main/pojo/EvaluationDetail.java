/*
 * Describes one evaluation article on top of App, adding its content and a share URL. It maps
 * status codes to download states and builds APK save paths the same way AppDetail does. Progress
 * is read from a TJServiceInterface by aid.
 */
package com.melsanix.main.pojo;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.util.Constants;

import java.io.File;
import java.io.Serializable;

/**
 * 评测详细信息
 */
public class EvaluationDetail extends App implements Serializable{
	private String ec = "";       // 评测内容
	private String shareurl = ""; // 分享评测的URL
	
	public String getEc() {
		return ec;
	}
	public void setEc(String evaluateContent) {
		this.ec = evaluateContent;
	}
	
	@Override
	public boolean isDownloading() {
		return this.status == 1;
	}
	@Override
	public boolean isDownloaded() {
		return this.status == 2;
	}
	@Override
	public boolean isInstalled() {
		return this.status == 3;
	}
	@Override
	public boolean isPaused() {
		return this.status == 5;
	}
	@Override
	public String getSavePath() {
		File file = new File(Constants.PATH_APK);
		if (file == null) return null;
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() +  File.separator + getApkName();
	}
	/**
	 * The temp path is the save path plus .ho.
	 */
	@Override
	public String getTmpSavePath() {
		return getSavePath() + ".ho";
	}
	
	@Override
	public void deleteTmpApk() {
		File tmp = new File(getTmpSavePath());
		if (tmp != null && tmp.exists()) {
			tmp.delete();
		}
	}
	
	/**
	 * Returns 0 when the service or the task for aid is missing.
	 */
	public int getProgress(TJServiceInterface srv){
		int retValue = 0;
		if (srv != null) {
			DownloadTaskInfo info = srv.srvGetDownloadTaskInfo(aid);
			retValue = (info != null) ? info.getProgress() : 0;
		}
		return retValue;
	}
	
	/**
	 * Builds share text from rn and getRurl(): with rn Foo and URL u, the result is 分享:[Foo]u.
	 */
	@Override
	public String getShareContent() {
		return "分享:[" + rn +"]" + getRurl();
	}
	
	@Override
	public String toString() {
		return super.toString() + "EvaluationDetail []";
	}
}
