/*
 * Mutable per-thread record of a download byte range, progress, status code and task handle.
 */
package com.melsanix.main.pojo;

import java.util.concurrent.Future;

public class ThreadDownloadInfo {
	public long StartPosition;
	public long EndPosition;
	public long ThreadProgress;
	public int status;
	public Future<?> FutureThread;
}
