package com.melsanix.main.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取汉字拼音首字母. Gives the section key Util.sortInstalledAppByPY files an app under, from the
 * first character of its name: "A" to "Z" for a Latin letter or a Chinese character, "0" for a
 * digit, and the character itself for anything else, which then falls into the "-1" section.
 */
public class PYin {

	public static String String2Alpha(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		char c = str.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		if (c >= '0' && c <= '9') {
			return "0";
		}
		// 多音字取第一个读音, e.g. "wei2" for 微
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0 && py[0].length() > 0) {
			return py[0].substring(0, 1).toUpperCase();
		}
		return str;
	}
}
