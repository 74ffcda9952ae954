package com.melsanix.main.interfaces;

/**
 * threadDownloadID tells which download thread reported success, failure or progress.
 */
public interface ThreadDownloadCallback {

    void onSuccess(String strPath, int threadDownloadID);

    void onFail(int errorCode, int threadDownloadID);

    void onProgress(int progress, String appUrl, int fileLength, int threadDownloadID);

    void onResourceLeng(long l, String strPath);

    int getLoopTime();

    int getCancelThread();
}
