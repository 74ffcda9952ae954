/*
 * Holds one prize's id, name, picture and numflag with plain accessors. It uses default
 * serialization under serialVersionUID 1L, which is how RaffleTicket writes each prize as a whole
 * object.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

public class Prize implements Serializable{
	private static final long serialVersionUID = 1L;
	private int prizeid;	// 奖品id
	private String prizename;	// 积分、满币等
	private String prizepic;
	/**
	 * numflag is only stored and printed; nothing here interprets it.
	 */
	private int numflag;
	public int getPrizeid() {
		return prizeid;
	}
	public void setPrizeid(int prizeid) {
		this.prizeid = prizeid;
	}
	public String getPrizename() {
		return prizename;
	}
	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}
	public String getPrizepic() {
		return prizepic;
	}
	public void setPrizepic(String prizepic) {
		this.prizepic = prizepic;
	}
	public int getNumflag() {
		return numflag;
	}
	public void setNumflag(int numflag) {
		this.numflag = numflag;
	}
	@Override
	public String toString() {
		return "Prize [prizeid=" + prizeid + ",prizename="
				+ prizename + ",prizepic=" + prizepic + ",numflag=" + numflag + "]";
	}
	
}
