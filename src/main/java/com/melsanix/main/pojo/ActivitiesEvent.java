/*
 * Holds one activity entry and defines its own binary form for Java serialization. getPic and
 * getTitle prefer icon and actname when those are non-empty, and otherwise fall back to pic and
 * title. icon and actname have no setters here, so within this class only readObject fills them.
 * writeObject and readObject must keep the same field order, and a string written as null comes
 * back as an empty string.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ActivitiesEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int actid;
	private String pic;
	private String icon;
	private String title;
	private String actname;
	private String sdate;
	private String edate;
	private int flag;
	private String flagd;
	private int partinum;
	
	public int getActid() {
		return actid;
	}

	public void setActid(int actid) {
		this.actid = actid;
	}

	/**
	 * Empty counts the same as null here. With icon "" and pic "a.png" the result is "a.png", and
	 * with icon "b.png" the pic field is ignored.
	 */
	public String getPic() {
		if(icon != null && !icon.equals("")){
			return icon;
		}
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Same fallback as getPic: a non-empty actname hides title, while a null or "" actname returns
	 * title as stored.
	 */
	public String getTitle() {
		if(actname != null && !actname.equals("")){
			return actname;
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getFlagd() {
		return flagd;
	}

	public void setFlagd(String flagd) {
		this.flagd = flagd;
	}

	public int getPartinum() {
		return partinum;
	}

	public void setPartinum(int partinum) {
		this.partinum = partinum;
	}

	/**
	 * Reads fields in exactly the order writeObject writes them. Reordering either side shifts
	 * every later read onto the wrong bytes.
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		actid = ois.readInt();
		pic = ois.readUTF();
		icon = ois.readUTF();
		title = ois.readUTF();
		actname = ois.readUTF();
		sdate = ois.readUTF();
		edate = ois.readUTF();
		flag = ois.readInt();
		flagd = ois.readUTF();
		partinum = ois.readInt();
	}

	/**
	 * Null strings become "" because writeUTF cannot take null. writeUTF also fails for a string
	 * whose modified UTF-8 form exceeds 65535 bytes.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {

		oos.writeInt(actid);
		oos.writeUTF(pic == null ? "" : pic);
		oos.writeUTF(icon == null ? "" : icon);
		oos.writeUTF(title == null ? "" : title);
		oos.writeUTF(actname == null ? "" : actname);
		oos.writeUTF(sdate == null ? "" : sdate);
		oos.writeUTF(edate == null ? "" : edate);
		oos.writeInt(flag);
		oos.writeUTF(flagd == null ? "" : flagd);
		oos.writeInt(partinum);
	}

	@Override
	public String toString() {
		return "ActivitiesEvent [actid=" + actid + ", pic=" + pic + ", icon="
				+ icon + ", title=" + title + ", actname=" + actname
				+ ", sdate=" + sdate + ", edate=" + edate + ", flag=" + flag
				+ ", flagd=" + flagd + ", partinum=" + partinum + "]";
	}

}
