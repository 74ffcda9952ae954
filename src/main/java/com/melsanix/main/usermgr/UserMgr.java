/*
 * Process-wide holder for the current user's session. getInstance lazily creates one shared
 * instance, and callers read or replace the session through its getter and setter.
 */
package com.melsanix.main.usermgr;

import com.melsanix.main.pojo.UserSession;

import java.util.HashMap;
import java.util.Map;

public class UserMgr {
	private UserSession curUserSession;//当前用户的session对象
 
	private Map<String, Runnable> map = new HashMap<String, Runnable>();

	private static volatile UserMgr usermgr;

	private UserMgr() {

	}

	/**
	 * Double-checked locking: the volatile field lets other threads see the fully built instance
	 * once the second null check has passed.
	 */
	public static UserMgr getInstance() {
		if (usermgr == null) {
			synchronized (UserMgr.class) {
				if (usermgr == null) {
					usermgr = new UserMgr();
				}
			}
		}
		return usermgr;
	}

	public UserSession getCurUserSession() {
		return curUserSession;
	}

	public void setCurUserSession(UserSession curUserSession) {
		this.curUserSession = curUserSession;
	}

}
