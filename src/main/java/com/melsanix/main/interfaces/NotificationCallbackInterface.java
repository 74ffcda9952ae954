package com.melsanix.main.interfaces;

/**
 * 下载Notification回调接口
 */
public interface NotificationCallbackInterface {
    /**
     * 进度条监听回调
     *
     * @param _progress 进度
     */
    void onProgress(int _progress);

    /**
     * 下载成功回调
     *
     * @param _path 资源路径
     */
    void onSuccess(String _path);

    /**
     * 下载暂停
     */
    void onPause();

    /**
     * 下载失败
     */
    void onFail();
}
