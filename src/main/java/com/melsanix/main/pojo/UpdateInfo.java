/*
 * Holds a server reply about whether an update exists for an app, with old and new version numbers
 * and names, a download link and extra config. hasUpdate reads the result flag, which counts only
 * when it equals "1" ignoring case. getApp builds an App from the flat fields on the first call
 * and caches it, so later changes to aid, rn or the other fields are not reflected in the App it
 * returns.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;
import java.util.Map;

public class UpdateInfo implements Serializable {
	private String ret = ""; // 返回结果
	private String desc = ""; // 异常描述信息
	private String res = ""; // 是否有更新 1:是
	private String uinfo = ""; // 升级信息
	private int aid; // 软件ID
	private int oaid; // 原软件ID
	private String apkp = ""; // APK包名称
	private int newv; // 新版本的内部版本
	private int oldv; // 旧版本的内部版本
	private String rn = ""; // 软件名称
	private String rsize = ""; // 软件大小
	private String icon = ""; // 软件ICON图标URL
	private String newvn = "";
	private String oldvn = "";
	private String bkurl = "";
	private String picurl = "";

	private Map<String, String> config; // 相关配置信息
	/**
	 * Package-private cache filled by getApp; null until the first call.
	 */
	App app;

	public App getApp() {
		// Passes aid, rn, apkp, icon, rsize and the bkurl download link to the new App; version
		// numbers, version names and picurl are not passed.
		if (app == null) {
			app = new App();
			if (app == null) {
				return null;
			}
			app.setAid(aid);
			app.setRn(rn);
			app.setApkp(apkp);
			app.setIcon(icon);
			app.setRsize(rsize);
			app.setIcon(icon);
			app.setRurl(bkurl);
		}
		return app;
	}

	public String getNewvn() {
		return newvn;
	}

	public void setNewvn(String newvn) {
		this.newvn = newvn;
	}

	public String getOldvn() {
		return oldvn;
	}

	public void setOldvn(String oldvn) {
		this.oldvn = oldvn;
	}

	public int getOldv() {
		return oldv;
	}

	public void setOldv(int oldv) {
		this.oldv = oldv;
	}

	public String getBkurl() {
		return bkurl;
	}

	public void setBkurl(String bkurl) {
		this.bkurl = bkurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setRes(String isupdate) {
		res = isupdate;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}

	public String getUinfo() {
		return uinfo;
	}

	public void setUinfo(String uinfo) {
		this.uinfo = uinfo;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getOaid() {
		return oaid;
	}

	public void setOaid(int oaid) {
		this.oaid = oaid;
	}

	public String getApkp() {
		return apkp;
	}

	public void setApkp(String apkp) {
		this.apkp = apkp;
	}

	public int getNewv() {
		return newv;
	}

	public void setNewv(int newv) {
		this.newv = newv;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getRsize() {
		return rsize;
	}

	public void setRsize(String rsize) {
		this.rsize = rsize;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean hasUpdate() {
		// A null flag or any other value, e.g. "0" or "", returns false.
		if (res != null && res.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "UpdateInfo [ret=" + ret + ", desc=" + desc + ", res=" + res
				+ ", uinfo=" + uinfo + ", aid=" + aid + ", oaid=" + oaid
				+ ", apkp=" + apkp + ", newv=" + newv + ", oldv=" + oldv
				+ ", rn=" + rn + ", rsize=" + rsize + ", icon=" + icon
				+ ", newvn=" + newvn + ", oldvn=" + oldvn + ", bkurl=" + bkurl
				+ ", picurl=" + picurl + ", config=" + config + ", app=" + app
				+ "]";
	}

}
