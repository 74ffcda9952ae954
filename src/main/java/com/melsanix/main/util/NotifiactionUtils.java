/*
 * Posts market-update, download-progress, install-ready and download-failure notifications.
 * getNotifiaction lazily creates one instance that keeps the first caller's context and
 * NotificationManager; context arguments on later calls are ignored. The update, success and fail
 * senders configure one shared Notification object and hand it to sendNotify. sendProgressNotify
 * instead builds a fresh Notification with a custom RemoteViews layout. Every sender posts under
 * id 1, so each new notice replaces whichever one is currently shown.
 */
package com.melsanix.main.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.melsanix.main.pojo.UpdateInfo;
import com.melsanix.main.ui.DownloadManagementActivity;
import com.melsanix.main.ui.VersionsUpdate;

import java.io.File;

public class NotifiactionUtils {

    private NotificationManager nm;

    /**
     * Reused across calls, so flags, icon and ticker set by one call carry into the next unless
     * they are overwritten.
     */
    private Notification notification;

    private int id = 1;

    private int id2 = 2;

    private Context context;

    private static NotifiactionUtils utils;

    private NotifiactionUtils(Context context) {
        this.context = context;
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
    }

    public static NotifiactionUtils getNotifiaction(Context context) {
        if (utils == null) {
            utils = new NotifiactionUtils(context);
        }
        return utils;
    }

    //发送升级市场的通知
    public void sendUpdateMarketNotify(int icon, String tickerText,
                                       String title, String content, UpdateInfo marketUpdateInfo) {
        // Opens VersionsUpdate with the update info in the marketUpdateInfo extra. contentView is
        // cleared so that the standard layout from setLatestEventInfo is used.
        Intent i = new Intent();
        Bundle bundle = new Bundle();

        if (i == null || bundle == null)
            return;
        i.resolveType(context);
        // 指定通知在状态栏被点击后被自动取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果已经存在，将其放至到任务最前端。

        i.setClass(context, VersionsUpdate.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果已经存在，将其放至到任务最前端。

        notification.contentView = null;

        i.putExtra("marketUpdateInfo", marketUpdateInfo);
        i.putExtras(bundle);
        sendNotify(icon, tickerText, title, content, i);
    }

    // 发送进度通知，同一时间只能有一个进度通知，多个进度通知显示的可能最新数据显示在前面
    public void sendProgressNotify(int icon, String tickerText, int LayoutView,
                                   int title, String content, int progress, int viewProgressBarId,
                                   int viewTitleId) {
        HoLog.i("progressNotify", "1314");
        Notification notification = new Notification();

        // A zero or negative layout id, or a negative progress, posts nothing.
        if (LayoutView <= 0 || progress < 0 || notification == null) {
            return;
        }
        HoLog.i("progressNotify", "1315");
        initNotification(icon, tickerText, notification);
        // In the custom layout the bar's maximum is 100, so progress 42 draws it 42 percent full
        // and sets the viewTitleId text to "42%". The title argument is a view id, and content
        // becomes its text.
        notification.contentView = new RemoteViews(context.getPackageName(),
                LayoutView);
        notification.contentView.setProgressBar(viewProgressBarId, 100, 0, false);
        notification.contentView.setTextViewText(title, content);

        Intent i = new Intent();
        Bundle bundle = new Bundle();
        if (i == null || bundle == null)
            return;
        i.resolveType(context);

        i.setClass(context, DownloadManagementActivity.class);
        bundle.putSerializable("FROM", "marketupdatenotification");
        i.putExtras(bundle);

        // requestCode 0 with flags 0 reuses any existing matching PendingIntent unchanged,
        // including its earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                0);
        notification.contentIntent = contentIntent;
        notification.contentView.setTextViewText(viewTitleId, progress + "%");

        notification.contentView.setProgressBar(viewProgressBarId, 100,
                progress, false);
        nm.notify(id, notification);
    }

    public void sendSuccessNotify(int icon, String tickerText,
                                  String installUrl, String title, String content) {
        // Needs a non-empty file path to the downloaded APK. The VIEW intent with the
        // package-archive MIME type hands that file to the system installer. Any exception is
        // swallowed, so a failure posts nothing.
        if (installUrl == null || "".equals(installUrl))
            return;
        if (notification == null)
            return;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(installUrl)),
                    "application/vnd.android.package-archive");

            // Unlike the other senders, this one assigns flags rather than or-ing them, so only
            // auto-cancel remains on the shared notification.
            i.resolveType(context);
            // 指定通知在状态栏被点击后被自动取消
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notification.contentView = null;

            sendNotify(icon, tickerText, title, content, i);

        } catch (Exception e) {
        }

    }

    //发送下载失败的通知
    public void sendFailNotify(int icon, String tickerText, String title,
                               String content) {
        // Opens DownloadManagementActivity with FROM set to marketupdatenotification, the same
        // extra the progress notice carries.
        Intent i = new Intent();
        Bundle bundle = new Bundle();

        if (i == null || bundle == null)
            return;
        i.resolveType(context);
        // 指定通知在状态栏被点击后被自动取消
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果已经存在，将其放至到任务最前端。

        i.setClass(context, DownloadManagementActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果已经存在，将其放至到任务最前端。

        notification.contentView = null;
        bundle.putSerializable("FROM", "marketupdatenotification");
        i.putExtras(bundle);
        sendNotify(icon, tickerText, title, content, i);
    }

    private void sendNotify(int icon, String tickerText, String title,
                            String content, Intent intent) {
        // Runs before the null check, so a null intent or content still updates the icon, ticker
        // and time on the shared notification without posting it. FLAG_UPDATE_CURRENT with
        // requestCode 0 replaces the extras of the existing PendingIntent, so a tap delivers the
        // newest notice's intent data.
        initNotification(icon, tickerText, notification);

        if (intent == null || content == null)
            return;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, content, contentIntent);
        nm.notify(id, notification);

    }

    private void initNotification(int icon, String tickerText,
                                  Notification notification) {
        // A non-positive icon or an empty ticker leaves the previous value in place, which on the
        // shared notification may come from an earlier call.
        if (icon > 0)
            notification.icon = icon;
        if (tickerText != null && !"".equals(tickerText))
            notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
    }
}
