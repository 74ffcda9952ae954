/*
 * Serializable prize result that extends Prize with a redemption status and a win date; toString
 * wraps the Prize text and adds both fields.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

public class WinningResult extends Prize implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 兑奖状态
	 */
	private int prizestatus;
	/** 中奖日期 */ 
	private String prizedate;
	
	public int getPrizestatus() {
		return prizestatus;
	}
	public String getPrizedate() {
		return prizedate;
	}

	public String toString(){
		return "WinningResult [" + super.toString()+ ",prizestatus=" + prizestatus + ",prizedate=" + prizedate+"]";
	}


	
}
