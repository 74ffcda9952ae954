/*
 * Holds one app record, made of catalogue fields plus local download and install state, and
 * defines its own serialized form. Catalogue strings start as "", and status is a numeric state
 * read by isDownloading, isDownloaded, isInstalled and isPaused. getSavePath, getTmpSavePath and
 * deleteTmpApk derive file locations from Constants.PATH_APK and the name in rn. getPackageInfo
 * and setPackageInfo map apkp, vcode and vname to and from an Android PackageInfo. writeObject and
 * readObject share one fixed field order, which leaves out the download progress, file and install
 * fields.
 */
package com.melsanix.main.pojo;

import android.content.pm.PackageInfo;

import com.melsanix.main.util.Constants;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class App implements Serializable {

	protected int rtype;
	protected int aid;
	protected String rn = "";
	protected String picurl = "";
	protected String tags = "";
	protected String rurl = "";
	protected String jumpurl = "";
	protected String provider = "";
	protected String vname = "";
	protected String rsize = "";
	protected String icon = "";
	protected String rcn = "";
	protected String ename = "";
	protected String epic = "";
	protected int dcount;
	protected long rcid;
	protected long csid;
	protected String cn = "";
	protected String evt = "";
	protected String tn = "";
	protected int tid;
	protected int ftimes;
	protected String week = "";
	protected String dym = "";
	protected String dd = "";
	protected String yy = "";
	protected String noweek = "";
	protected String title = "";
	protected String pic = "";
	protected String actd = "";
	protected int flag = 0;
	protected String flagd = "";
	protected int actid;
	protected String apkp = "";
	protected int classifyType = 0;
	protected String isImg = "";
	protected String res = "";
	protected int vcode;
	
	protected int bc;
	
	
	/**
	 * The predicates below test these codes: 1 downloading, 2 downloaded, 3 installed and 5
	 * paused. Any other value, including the default 0, makes all four false.
	 */
	protected int status;
	/**
	 * None of these five fields is serialized. After a round trip the sizes and installTime are 0,
	 * isPYApp is false and apkFile is null.
	 */
	protected long totalSize;
	protected long downloadSize;
	protected long installTime;
	protected boolean isPYApp = false;
	
	protected File apkFile;
	
	public int getClassifyType() {
		return classifyType;
	}
	public void setClassifyType(int classifyType) {
		this.classifyType = classifyType;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getDym() {
		return dym;
	}
	public void setDym(String dym) {
		this.dym = dym;
	}
	public String getDd() {
		return dd;
	}
	public void setDd(String dd) {
		this.dd = dd;
	}
	public String getYy() {
		return yy;
	}
	public void setYy(String yy) {
		this.yy = yy;
	}
	public int getRtype() {
		return rtype;
	}
	public void setRtype(int rtype) {
		this.rtype = rtype;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	public String getRcn() {
		return rcn;
	}
	public void setRcn(String rcn) {
		this.rcn = rcn;
	}
	public String getEname() {
		return ename;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public String getEpic() {
		return epic;
	}
	public void setEpic(String epic) {
		this.epic = epic;
	}
	public int getDcount() {
		return dcount;
	}
	public void setDcount(int dcount) {
		this.dcount = dcount;
	}
	public long getRicd() {
		return rcid;
	}
	public void setRicd(long ricd) {
		this.rcid = ricd;
	}
	public long getCsid() {
		return csid;
	}
	public void setCsid(long csid) {
		this.csid = csid;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getEvt() {
		return evt;
	}
	public void setEvt(String evt) {
		this.evt = evt;
	}
	public int getBc() {
		return bc;
	}
	public void setBc(int bc) {
		this.bc = bc;
	}
	public String getTn() {
		return tn;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public int getFtimes() {
		return ftimes;
	}
	public void setFtimes(int ftimes) {
		this.ftimes = ftimes;
	}
	public void setPYApp(boolean isPYApp) {
		this.isPYApp = isPYApp;
	}
	/**
	 * Builds a fresh PackageInfo that carries only the package name, version code and version
	 * name. Its other fields, such as applicationInfo, keep their defaults.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = apkp;
		packageInfo.versionCode = vcode;
		packageInfo.versionName = vname;
		return packageInfo;
	}
	/**
	 * Needs packageInfo and its applicationInfo, with a non-null sourceDir, because all of them
	 * are dereferenced unchecked. installTime becomes the APK file's last-modified time in
	 * milliseconds, and keeps its previous value if that file does not exist.
	 */
	public void setPackageInfo(PackageInfo packageInfo) {
		this.apkp = packageInfo.packageName;
		this.vcode = packageInfo.versionCode;
		this.vname = packageInfo.versionName;
		
		File apk = new File(packageInfo.applicationInfo.sourceDir);
		if (apk != null && apk.exists()) {
			installTime = apk.lastModified();
		}
	}
	public long getInstallTime() {
		return installTime;
	}
	
	public File getApkFile() {
		return apkFile;
	}
	public void setApkFile(File apkFile) {
		this.apkFile = apkFile;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String author) {
		this.provider = author;
	}
	public String getRn() {
		return rn;
	}
	public void setRn(String title) {
		this.rn = title;
	}
	public String getApkp() {
		return apkp;
	}
	public void setApkp(String apk_id) {
		this.apkp = apk_id;
	}
	public int getVcode() {
		return vcode;
	}
	public void setVcode(int apk_ver) {
		this.vcode = apk_ver;
	}
	public String getVname() {
		return vname;
	}
	public void setVname(String apk_cn) {
		this.vname = apk_cn;
	}
	/**
	 * Falls back in the order icon, picurl, null. With icon "" and picurl "p.png" it returns
	 * "p.png", and when both are empty it returns null rather than "".
	 */
	public String getIcon() {
		if (icon != null && icon.length() > 0) {
			
			return icon;
			
		} else if (picurl != null && picurl.length() > 0) {
			
			return picurl;
		
		} else {
		
			return null;
		}

	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public String getRsize() {
		return rsize;
	}
	public void setRsize(String size) {
		this.rsize = size;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public String getJumpurl() {
		return jumpurl;
	}
	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTags() {
		return tags;
	}
	public long getDownloadSize() {
		return downloadSize;
	}
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
	public boolean isDownloading() {
		return status == 1;
	}
	public boolean isDownloaded() {
		return status == 2;
	}
	public boolean isInstalled() {
		return status == 3;
	}
	public boolean isPaused() {
		return status == 5;
	}
	/**
	 * rn "Snake" gives "Snake.apk", and an empty rn gives ".apk".
	 */
	public String getApkName() {
		return rn + ".apk";
	}
	/**
	 * Creates the download directory if it is missing, ignoring whether mkdirs succeeds. It then
	 * joins the directory's absolute path with getApkName, so two apps with the same rn share one
	 * path.
	 */
	public String getSavePath() {
		File f = new File(Constants.PATH_APK);
		if (f == null) {
			return null;
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath() + File.separator + getApkName();
	}
	/**
	 * Appends ".ho" to the save path, for example "Snake.apk.ho". Like getSavePath, it may create
	 * the directory.
	 */
	public String getTmpSavePath() {
		return getSavePath() + ".ho";
	}
	/**
	 * Removes only the ".ho" file. The finished APK at getSavePath is left in place, and a failed
	 * delete is ignored.
	 */
	public void deleteTmpApk() {
		File apkFile = new File(getTmpSavePath());
		if (apkFile != null && apkFile.exists()) {
			apkFile.delete();
		}
	}
	/**
	 * Puts rn inside square brackets and appends rurl at the end of the fixed message.
	 */
	public String getShareContent() {
		return "我从示例平台下载了经典游戏:[" + rn + "]，这里有N多免费的经典游戏，快来一起玩吧！用手机去这个网址下载即可：" + rurl;
	}
	/**
	 * Mirrors writeObject field for field. icon appears twice in the stream, after rsize and again
	 * after classifyType. Both reads are needed to stay aligned, and the second overwrites the
	 * first with the same value.
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		week = ois.readUTF();
		dym = ois.readUTF();
		dd = ois.readUTF();
		yy = ois.readUTF();
		noweek = ois.readUTF();
		rtype = ois.readInt();
		aid = ois.readInt();
		rn = ois.readUTF();
		picurl = ois.readUTF();
		rurl = ois.readUTF();
		provider = ois.readUTF();
		vcode = ois.readInt();
		vname = ois.readUTF();
		rsize = ois.readUTF();
		icon = ois.readUTF();
		rcn = ois.readUTF();
		ename = ois.readUTF();
		epic = ois.readUTF();
		dcount = ois.readInt();
		rcid = ois.readLong();
		csid = ois.readLong();
		cn = ois.readUTF();
		evt = ois.readUTF();
		bc = ois.readInt();
		tn = ois.readUTF();
		tid = ois.readInt();
		ftimes = ois.readInt();
		title = ois.readUTF();
		pic = ois.readUTF();
		actd = ois.readUTF();
		flag = ois.readInt();
		flagd = ois.readUTF();
		actid = ois.readInt();
		apkp = ois.readUTF();
		classifyType = ois.readInt();
		icon = ois.readUTF();
		status = ois.readInt();
	}

	/**
	 * tags, jumpurl, res, isImg and the download and file fields are not written. Deserialization
	 * does not run this class's field initializers, so those unwritten strings come back null
	 * rather than "". Every written string comes back non-null, because nulls are stored as "".
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {

		oos.writeUTF(week == null ? "" : week);
		oos.writeUTF(dym == null ? "" : dym);
		oos.writeUTF(dd == null ? "" : dd);
		oos.writeUTF(yy == null ? "" : yy);
		oos.writeUTF(noweek == null ? "" : noweek);
		oos.writeInt(rtype);
		oos.writeInt(aid);
		oos.writeUTF(rn == null ? "" : rn);
		oos.writeUTF(picurl == null ? "" : picurl);
		oos.writeUTF(rurl == null ? "" : rurl);
		oos.writeUTF(provider == null ? "" : provider);
		oos.writeInt(vcode);
		oos.writeUTF(vname == null ? "" : vname);
		oos.writeUTF(rsize == null ? "" : rsize);
		oos.writeUTF(icon == null ? "" : icon);
		oos.writeUTF(rcn == null ? "" : rcn);
		oos.writeUTF(ename == null ? "" : ename);
		oos.writeUTF(epic == null ? "" : epic);
		oos.writeInt(dcount);
		oos.writeLong(rcid);
		oos.writeLong(csid);
		oos.writeUTF(cn == null ? "" : cn);
		oos.writeUTF(evt == null ? "" : evt);
		oos.writeInt(bc);
		oos.writeUTF(tn == null ? "" : tn);
		oos.writeInt(tid);
		oos.writeInt(ftimes);
		oos.writeUTF(title == null ? "" : title);
		oos.writeUTF(pic == null ? "" : pic);
		oos.writeUTF(actd == null ? "" : actd);
		oos.writeInt(flag);
		oos.writeUTF(flagd == null ? "" : flagd);
		oos.writeInt(actid);
		oos.writeUTF(apkp == null ? "" : apkp);
		oos.writeInt(classifyType);
		oos.writeUTF(icon == null? "" : icon);
		oos.writeInt(status);
	}
	@Override
	public String toString() {
		return "App [title=" + rn + ", apk_id="
				+ apkp + ", apk_ver=" + vcode + ", apk_cn=" + vname + ", icon="
				+ icon + ", aid=" + aid + ", size=" + rsize + ", author=" + provider + ", apkFile="
				+ apkFile + ", status=" + status + ", totalSize=" + totalSize
				+ ", downloadSize=" + downloadSize + ", installTime="
				+ installTime + ", isPYApp=" + isPYApp + ", week=" + week
				+ ", dym=" + dym + ", dd=" + dd + ", rtype=" + rtype
				+ ", ename=" + ename + ", epic=" + epic + ", classifyType="
				+ classifyType +  "]";
	}
}
