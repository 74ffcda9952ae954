package com.melsanix.main.interfaces;

/**
 * 通用下载回调接口
 */
public interface DownloadCallback {

    /**
     * 更新UI
     */
    void onUpdateUi();
}
