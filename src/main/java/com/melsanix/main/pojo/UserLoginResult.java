/*
 * Groups the parts of a login reply: the account, the session and credit info, plus a result code
 * and error text. ret starts at -1, so a reply whose code was never filled in reads as -1. ret and
 * desc have getters but no setters.
 */
package com.melsanix.main.pojo;

public class UserLoginResult 
{
	private UserAccount useraccount;
	private UserSession usersession;
	private CreditInfo creditinfo;

	private int ret = -1;	//返回结果
	private String desc;	//描述错误
	
	public UserAccount getUseraccount() {
		return useraccount;
	}
	public void setUseraccount(UserAccount useraccount) {
		this.useraccount = useraccount;
	}
	public UserSession getUsersession() {
		return usersession;
	}
	public void setUsersession(UserSession usersession) {
		this.usersession = usersession;
	}
	public CreditInfo getCreditinfo() {
		return creditinfo;
	}
	public void setCreditinfo(CreditInfo creditinfo) {
		this.creditinfo = creditinfo;
	}
	public int getRet() {
		return ret;
	}
	public String getDesc() {
		return desc;
	}
	
}
