package com.melsanix.main.util;

import java.util.regex.Pattern;

/**
 * 用户输入合法性检查 for the login, password and profile screens. Every check is false for null.
 */
public class UserLawfulUtil {

	// 账号: not empty and without spaces
	private static final Pattern NAME = Pattern.compile("^\\S+$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	// 手机号码: 11 digits starting with 1; the input box only takes digits
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	// 密码: 6-16 visible ASCII characters, no spaces
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	public static boolean isName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean isPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** 两次输入的密码(MD5)是否相同 */
	public static boolean equalsPassword(String pwd1, String pwd2) {
		return pwd1 != null && pwd1.equals(pwd2);
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 地址或其它描述: free text, only blank text is refused */
	public static boolean isAddress(String address) {
		return address != null && address.trim().length() > 0;
	}

	/** 昵称: 1 to 20 characters, not blank */
	public static boolean isNickName(String nickName) {
		return nickName != null && nickName.trim().length() > 0 && nickName.length() <= 20;
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
