/*
 * Holds one user comment as five strings and an int level, serialized by hand as those six values
 * in field order.
 */
package com.melsanix.main.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Comment implements Serializable{
	/**
	 * Fields start as empty strings. gv has no getter and is reached only through toString and
	 * serialization.
	 */
	private String un = "";
	private String rc = "";
	private String rd = "";
	private String pm = "";
	private String gv = "";
	private int remarklevel;
	
	public int getRemarklevel() {
		return remarklevel;
	}
	public String getUn() {
		return un;
	}
	public String getRc() {
		return rc;
	}
	public String getRd() {
		return rd;
	}
	public String getPm() {
		return pm;
	}
	@Override
	public String toString() {
		return "Comment [un=" + un + ", rc=" + rc + ", rd=" + rd + ", pm="
				+ pm + ", gv=" + gv + ", remarklevel=" + remarklevel + "]";
	}
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		this.un = ois.readUTF();
		this.rc = ois.readUTF();
		this.rd = ois.readUTF();
		this.pm = ois.readUTF();
		this.gv = ois.readUTF();
		this.remarklevel = ois.readInt();
	}

	/**
	 * Null strings are written as empty ones, and the int comes last. readObject reads the same
	 * sequence, so neither side can change alone.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF((this.un == null) ? "" : this.un);
		oos.writeUTF((this.rc == null) ? "" : this.rc);
		oos.writeUTF((this.rd == null) ? "" : this.rd);
		oos.writeUTF((this.pm == null) ? "" : this.pm);
		oos.writeUTF((this.gv == null) ? "" : this.gv);
		oos.writeInt(this.remarklevel);
	}
}
