/*
 * Opens the settings, about and feedback screens. Each method simply starts whichever activity
 * class the caller passes, so the class argument, not the method name, decides the screen.
 */
package com.melsanix.main.util;

import android.content.Context;
import android.content.Intent;

public class MeunSelectUtil {

    public static String MEUNSELECTUTIL = "MeunSelectUtil";

    /**
     * 软件设置界面
     *
     * @param context
     */
    public static void config(Context context,Class activityClass) {
        // context should be an Activity: starting an activity from any other context requires
        // FLAG_ACTIVITY_NEW_TASK, which none of these methods set.
        Intent intent = new Intent(context, activityClass);
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * 关于我们页面
     *
     * @param context
     */
    public static void about(Context context,Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (intent != null)
            context.startActivity(intent);
    }

    /**
     * 意见反馈页面
     *
     * @param context
     */
    public static void feedback(Context context,Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (intent != null)
            context.startActivity(intent);
    }

}
