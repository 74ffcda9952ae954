/*
 * Carries the detail record for one activity, optionally with a nested AppDetail, and serializes
 * it by hand. The stream holds url, rtype, aid, rn, rurl and actid, then a boolean that tells
 * readObject whether an AppDetail object follows. icon is neither written nor read and has no
 * setter here, so a deserialized instance has icon null.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ActivitiesEventDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int actid;
	private String url;
	
	private int rtype;
	private int aid;
	private String rn;
	private String rurl;

	private String icon;
	private AppDetail appdetail;
	public int getActid() {
		return actid;
	}
	public void setActid(int actid) {
		this.actid = actid;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getRtype() {
		return rtype;
	}
	public void setRtype(int rtype) {
		this.rtype = rtype;
	}
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public String getRn() {
		return rn;
	}
	public void setRn(String rn) {
		this.rn = rn;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	public String getIcon() {
		return icon;
	}
	public AppDetail getAppdetail() {
		return appdetail;
	}
	public void setAppdetail(AppDetail appdetail) {
		this.appdetail = appdetail;
	}
	
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		url = ois.readUTF();
		rtype = ois.readInt();
		aid =  ois.readInt();
		rn =  ois.readUTF();
		rurl =  ois.readUTF();
		actid = ois.readInt();
		  
		// The flag written by writeObject decides whether a nested object follows. When it is
		// false, appdetail stays null.
		if(ois.readBoolean()){
			appdetail = (AppDetail)ois.readObject();
		}
	}

	private void writeObject(ObjectOutputStream oos)throws IOException {

		oos.writeUTF(url == null ? "" : url);
		oos.writeInt(rtype);
		oos.writeInt(aid);
		oos.writeUTF(rn == null ? "" : rn);
		oos.writeUTF(rurl == null ? "" : rurl);
		oos.writeInt(actid);
		 
		// The flag must be written before the object, in the same position readObject expects it,
		// or every later read is misaligned.
		if(appdetail != null){
			oos.writeBoolean(true);
			oos.writeObject(appdetail);
		}else{
			oos.writeBoolean(false);
		}
	}
	/**
	 * Leaves out actid, icon and appdetail.
	 */
	@Override
	public String toString() {
		return "ActivitiesEventDetail [url=" + url + ", rtype=" + rtype
				+ ", aid=" + aid + ", rn=" + rn + ", rurl=" + rurl + "]";
	}
	
}
