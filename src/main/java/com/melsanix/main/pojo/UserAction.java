/*
 * Plain record of one user action on a software item: item id, action kind code and a date held as
 * a long, with a toString for logging.
 */
package com.melsanix.main.pojo;

public class UserAction {
	private int aid; // 软件ID
	private int ts; // 操作方式
	private long ymd; // 日期

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public long getYmd() {
		return ymd;
	}

	public void setYmd(long ymd) {
		this.ymd = ymd;
	}

	@Override
	public String toString() {
		return "UserAction [aid=" + aid + ", ts=" + ts + ", ymd=" + ymd + "]";
	}

}
