/*
 * Serializable record of a prize win. It holds account, prize date, prize name and picture, with
 * getters for the first three; toString prints all four.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

public class WinPrizeInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String account;
	private String prizedate;
	private String prizename;
	private String prizepic;
	public String getAccount() {
		return account;
	}
	public String getPrizedate() {
		return prizedate;
	}
	public String getPrizename() {
		return prizename;
	}
	public String toString(){
		return "WinPrizeInfo [account=" + account + ",prizedate=" + prizedate + ",prizename=" + prizename+ ",prizepic=" + prizepic+"]";
	}
	
	
}
