package com.melsanix.main.pojo;

import java.io.Serializable;

/** 推荐列表中的抽奖入口, Gson reads it from the "icon" and "title" keys of a rectype 4 item */
public class Lottery implements Serializable {
	private String icon;	// 图标URL
	private String title;	// 标题

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Lottery [icon=" + icon + ", title=" + title + "]";
	}
}
