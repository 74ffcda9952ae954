/*
 * Holds one notice's title, content and digest. Each starts as an empty string and is exposed only
 * through getters.
 */
package com.melsanix.main.pojo;

import java.io.Serializable;

/** 通告信息  */
public class NoticeInfo implements Serializable {
	private String title = "";
	private String content = "";
	private String digest = "";
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getDigest() {
		return digest;
	}
	public String toString() {
		return "notice:[title=" + title + ", content=" + content + ", digest=" + digest + "]";
	}
}
