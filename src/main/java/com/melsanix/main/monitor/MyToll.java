/*
 * Holds shared string keys (screenshot start, icon path, Wi-Fi auto download, later download, tid,
 * width) and the content URI for the provider's MyTollonline table.
 */
package com.melsanix.main.monitor;

import android.net.Uri;

public class MyToll {
	public static String WIDTH="width";
	public static String SCREENSHOTSTART = "screenshotStart";// 下载完成截图启动
	public static String ICON = "icon";// 获取图标路径
	public static String WIFIDOWNLOAD = "WifiDownload";// 设置Wifi下自动下载
	public static String LATERDOWNLOAD = "laterdownload";
	public static String TID = "tid";
	// 访问该数据库内容所用的CONTENT_URI常量
	public static final Uri CONTENT_URI = Uri.parse("content://MyContentProvider.DB.com.mobi.joy/MyTollonline");
}
