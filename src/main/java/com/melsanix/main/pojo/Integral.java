/*
 * A Prize that also reports the score needed to redeem it and how many are left.
 */
package com.melsanix.main.pojo;

/**
 * 奖励中的积分
 */
public class Integral extends Prize{
	private int claimscore;	// 兑换所需积分
	private int numleft;	// 剩余奖品数
	
	public int getClaimscore() {
		return claimscore;
	}
	public int getNumleft() {
		return numleft;
	}	
}
