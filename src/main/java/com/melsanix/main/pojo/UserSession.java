/*
 * Holds a signed-in user's account, nickname and token; the token has a getter and no setter.
 */
package com.melsanix.main.pojo;

public class UserSession 
{
	private String account; //用户账号
	private String nn;		//用户昵称
	private String token;	//用户令牌
	public String getToken() {
		return token;
	}
	public String getNn() {
		return nn;
	}
	public void setNn(String nn) {
		this.nn = nn;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	
}
