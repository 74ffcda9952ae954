/*
 * Describes one app in detail on top of App, adding text fields and a list of snapshot pictures.
 * writeObject and readObject replace default serialization with a fixed field sequence and must
 * stay in step. That sequence is the inherited fields, then this class's own fields, then a
 * picture count followed by each Pic's url. Save paths combine Constants.PATH_APK with
 * getApkName(), and download progress comes from a TJServiceInterface, looked up by aid.
 */
package com.melsanix.main.pojo;

import com.melsanix.main.interfaces.TJServiceInterface;
import com.melsanix.main.util.Constants;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** 游戏详细信息  */
public class AppDetail extends App implements Serializable{
	
	/**
	 * These string fields start empty rather than null. writeObject writes any null as an empty
	 * string, and readUTF never returns null, so after a round trip each of them is non-null.
	 */
	private String upinfo = "";
	private String createdate = "";
	private String shareurl = "";
	private String rtag = "";
	private String pdate = "";
	private String prizeinfo = "";	// 领奖信息
	
	private String brief = "";		// 简介
	/**
	 * Stays null until it is set or deserialized. genPicsJSonString and writeObject treat null as
	 * an empty list, producing "[]" or a count of 0.
	 */
	private List<Pic> snapshot;		// 游戏快照
	
	/* getter & setter */
	public String getUpinfo() {
		return upinfo;
	}
	public void setUpinfo(String upinfo) {
		this.upinfo = upinfo;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getShareurl() {
		return shareurl;
	}
	public String getRtag() {
		return rtag;
	}
	public void setRtag(String rtag) {
		this.rtag = rtag;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public List<Pic> getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(List<Pic> pic) {
		this.snapshot = pic;
	}
	@Override
	public void setTotalSize(long totalSize){
		this.totalSize = totalSize;
	}

	@Override
	public long getDownloadSize() {
		return downloadSize;
	}

	@Override
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * Status codes 1, 2, 3 and 5 map to downloading, downloaded, installed and paused. Any other
	 * value makes all four checks false.
	 */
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

	@Override
	public String getTmpSavePath() {
		// The partial file sits beside the final one with a .ho suffix, so game.apk becomes
		// game.apk.ho. deleteTmpApk therefore removes only that partial file.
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
	 * Asks the service for the task keyed by aid. A null service or a missing task gives 0.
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
	 * Each array element is the Pic's JSON text stored as a string, not a nested object, for
	 * example ["{\"url\":...}"]. parsePicsJSonString expects exactly this shape.
	 */
	public String genPicsJSonString(){
		JSONArray arr = new JSONArray();
		if(arr == null) return null;
		if(snapshot!=null){
			for(Pic pic: snapshot){
				arr.put(pic.toJSonString());
			}
		}
		return arr.toString();
	}
	
	public List<Pic> parsePicsJSonString(String jsonStr){
		List<Pic> picsList = new ArrayList<Pic>();
		Gson gson = new Gson();
		if(picsList==null || gson==null) return null;
		List<String> list = gson.fromJson(jsonStr, List.class);		
		for (String str: list) {
			Pic pic = new Pic();
			if (pic != null) {
				pic.parseJSonString(str);
				picsList.add(pic);
			}
		}
		return picsList;
	}
	
	/**
	 * Reads fields in exactly the order writeObject emits them, inherited ones included. Changing
	 * the order on one side only shifts every later read.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.dcount = ois.readInt();
		this.tid = ois.readInt();
		this.rn = ois.readUTF();
		this.apkp = ois.readUTF();
		this.vcode = ois.readInt();
		this.vname = ois.readUTF();
		this.icon = ois.readUTF();
		
		this.upinfo = ois.readUTF();
		this.createdate = ois.readUTF();
		this.aid = ois.readInt();
		
		this.rsize = ois.readUTF();
		this.brief = ois.readUTF();
		this.provider = ois.readUTF();
		this.status = ois.readInt();
		
		this.shareurl = ois.readUTF();
		this.pdate = ois.readUTF();
		this.prizeinfo = ois.readUTF();
		
		int picsLen = ois.readInt();
		this.snapshot = new ArrayList<Pic>();
		if (this.snapshot == null) return;
		for (int i=0; i<picsLen; i++) {
			Pic temp = new Pic();
			if (temp != null) {
				temp.readObject(ois);
				snapshot.add(temp);
			}
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeInt(this.dcount);
		oos.writeInt(this.tid);
		oos.writeUTF((this.rn == null) ? "" : this.rn);
		oos.writeUTF((this.apkp == null) ? "" : this.apkp);
		oos.writeInt(this.vcode);
		oos.writeUTF((this.vname == null) ? "" : this.vname);
		oos.writeUTF((this.icon == null) ? "" : this.icon);
		
		oos.writeUTF((this.upinfo == null) ? "" : this.upinfo);
		oos.writeUTF((this.createdate == null) ? "" : this.createdate);
		oos.writeInt(this.aid);
		
		oos.writeUTF((this.rsize == null) ? "" : this.rsize);
		oos.writeUTF((this.brief == null) ? "" : this.brief);
		oos.writeUTF((this.provider == null) ? "" : this.provider);
		oos.writeInt(this.status);
		
		oos.writeUTF((this.shareurl == null) ? "" : this.shareurl);
		oos.writeUTF((this.pdate == null) ? "" : this.pdate);
		oos.writeUTF((this.prizeinfo == null) ? "" : this.prizeinfo);
		
		// A null list is written as count 0, so it comes back as an empty list, not null.
		if (this.snapshot == null) {
			oos.writeInt(0);
		} else {
			oos.writeInt(this.snapshot.size());
			for (Pic temp : this.snapshot) {
				temp.writeObject(oos);
			}
		}
	}

	@Override
	public String toString() {
		return super.toString() + "App Detail []";
	}
	
}
