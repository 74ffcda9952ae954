/*
 * Reports a single download thread's success, failure code, progress and total resource length,
 * each tagged with its thread ID; it also supplies the loop time and a cancel value.
 */
package com.melsanix.main.interfaces;

public interface ThreadDownloadCallback {

    void onSuccess(String filePath, int threadDownloadID);

    void onFail(int errorCode, int threadDownloadID);

    void onProgress(int readLength, String filePath, int threadDownloadID, int startCount);

    void onResourceLeng(long length, String jumpUrl);

    int getLoopTime();

    int getCancelThread();
}
