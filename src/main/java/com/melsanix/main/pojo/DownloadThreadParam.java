/*
 * Bundles what one download thread needs: the mode, the target file, the URL, a byte range, two
 * ids, a start count and the callback it reports to. GETLENGTH, the default, asks only for the
 * file's total length. PARTDATA fetches the part between startPosition and endPosition.
 */
package com.melsanix.main.pojo;

import com.melsanix.main.interfaces.ThreadDownloadCallback;

/**
 * 多线程下载参数构造
 */
public class DownloadThreadParam {
	
	/**
	 * 下载类型
	 *
	 */
	public enum DownloadType{
		/**
		 * 获取整个文件大小
		 */
		GETLENGTH, 
		/**
		 * 下载部分文件
		 */
		PARTDATA	
	}
	/**
	 * Every field is public and also has accessors, so callers may set it either way. The type
	 * stays GETLENGTH unless it is changed.
	 */
	public DownloadType Type = DownloadType.GETLENGTH;
	public void setDownloadType(DownloadType type){
		this.Type = type;
	}
	public DownloadType getDownloadType(){
		return this.Type;
	}
	
	/**
	 * 下载路径
	 */
	public String FilePath;
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}

	/**
	 * 下载URL
	 */
	public String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public long startPosition;
	public long getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}

	public long endPosition;
	public long getEndPosition() {
		return endPosition;
	}
	public void setEndPosition(long endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * uid has a setter but no getter, so it is read through the field directly.
	 */
	public int uid;
	public void setUid(int uid) {
		this.uid = uid;
	}

	public int ThreadId;
	public int getThreadId() {
		return ThreadId;
	}
	public void setThreadId(int threadId) {
		this.ThreadId = threadId;
	}

	public int startCount;
	public int getStartCount() {
		return startCount;
	}
	public void setStartCount(int startCount) {
		this.startCount = startCount;
	}
	
	public ThreadDownloadCallback callback;
	public ThreadDownloadCallback getCallback() {
		return callback;
	}
	public void setCallback(ThreadDownloadCallback callback) {
		this.callback = callback;
	}
	
}
