/*
 * Holds one category (name, icon, id, hot flag and tag) and writes it in a hand-written serialized
 * form.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 分类信息  */
public class Category implements Serializable{
	private String rcn;
	private String icon;
	private int ishot;	// 是否是热点分类
	private int rcid;
	private String tag;
	
	public int getIshot() {
		return ishot;
	}
	public void setIshot(int ishot) {
		this.ishot = ishot;
	}
	public String getTag() {
		return tag;
	}
	public String getRcn() {
		return rcn;
	}
	public void setRcn(String title) {
		this.rcn = title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String pic) {
		this.icon = pic;
	}
	public int getRcid() {
		return rcid;
	}
	public void setRcid(int cid) {
		this.rcid = cid;
	}
	@Override
	public String toString() {
		return "Category [title=" + rcn + ", pic=" + icon + ", cid=" + rcid
				+ "]";
	}
	/**
	 * Only rcn, icon and rcid are read and written, in that order. ishot and tag are not in the
	 * stream, so a restored object holds 0 and null for them.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.rcn = ois.readUTF();
		this.icon = ois.readUTF();
		this.rcid = ois.readInt();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Null strings are written as empty ones, since writeUTF cannot take null.
		oos.writeUTF((this.rcn == null) ? "" : this.rcn);
		oos.writeUTF((this.icon == null) ? "" : this.icon);
		oos.writeInt(this.rcid);
	}
}
