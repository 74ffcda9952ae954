/*
 * Declares what the background service offers the UI: update checks for installed apps and for the
 * market app, queries on download tasks by state, and per-App download control (new, pause,
 * resume, cancel, remove). AppSortType lists the orders an installed list can be sorted in;
 * UpdateManage asks for the ORIGINAL order. srvSetUiCallback registers a DownloadCallback whose
 * onUpdateUi is used to refresh the UI.
 */
package com.melsanix.main.interfaces;

import android.content.Context;

import com.melsanix.main.pojo.App;
import com.melsanix.main.pojo.DownloadTaskInfo;
import com.melsanix.main.pojo.UpdateInfo;

import java.util.List;

/**
 * 整个service对接口
 */
public interface TJServiceInterface {

    enum AppSortType {
        APPSORTTYPE_ORIGINAL, APPSORTTYPE_PINYIN, APPSORTTYPE_TIME, APPSORTTYPE_SIZE
    }

    void srvCheckAppUpdate(Context context, boolean background);

    void srvCheckBGUpdate(Context context);

    void srvMarketCheck(Context context, boolean background);

    void srvMarketUpdate(Context context, UpdateInfo updateinfo);

    List<App> srvGetDownloadTaskProgressApps();

    List<App> srvGetDownloadTaskPauseApps();

    List<App> srvGetDownloadTaskSuccessApps();

    List<Integer> srvGetDownloadTaskStatusID();

    int srvGetDownloadTaskCurrentStatus(App app);

    App srvGetAppFromInstalledList(String packageName);

    DownloadTaskInfo srvGetDownloadTaskInfo(int aid);

    void SrvRemoveDownloadedTask(App app);

    void srvSetUiCallback(DownloadCallback pCallback);

    boolean srvNewDownloadTask(App app);

    boolean srvPauseDownloadTask(App app);

    boolean srvResumeDownloadTask(App app);

    boolean srvCancelDownloadTask(App app);

}
