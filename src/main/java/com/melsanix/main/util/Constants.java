/*
 * Global mutable state shared across the app: the APK cache directory, SD-card state, update and
 * recommendation lists, an update count and a package map. init must run before PATH_APK is relied
 * on; until then it holds the relative value "files".
 */
package com.melsanix.main.util;

import android.content.Context;
import android.os.Environment;

import com.melsanix.main.R;
import com.melsanix.main.pojo.RecommendedItem;
import com.melsanix.main.pojo.UpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    //缓存安装包APK的根目录

    public static String PATH_APK = "files";

    //是否有SD卡
    public static boolean sdCardExist = true;

    //是否初始化标志
    public static boolean initFlags = false;
    /**
     * Evaluated at class load. It is the parent of the SD-card PATH_APK, e.g.
     * "<external>/melsanix" versus "<external>/melsanix/apk".
     */
    public static final String DELETE_APK = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "melsanix";
    public static final List<UpdateInfo> updateInfos = new ArrayList<UpdateInfo>();
    public static final List<RecommendedItem> recommendList = new ArrayList<RecommendedItem>();
    public static int updateCount = 0;

    public static Map<String, Integer> packageInfo = new HashMap<String, Integer>();

    /**
     * String resource ids for the waiting tips, in order from tip 1 to tip 5.
     */
    public static final int[] WaitingTipsArray = new int[]{
            R.string.waiting_tips_1,
            R.string.waiting_tips_2,
            R.string.waiting_tips_3,
            R.string.waiting_tips_4,
            R.string.waiting_tips_5
    };

    /**
     * Runs its body only once per process, because initFlags latches to true. With mounted
     * external storage, PATH_APK becomes the external root plus melsanix/apk; otherwise it becomes
     * the app's internal files directory. Storage mounted after the first call is not picked up.
     */
    public static void init(Context context) {
        if (!initFlags) {
            //检查是否有SD卡插入
            sdCardExist = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
            HoLog.i("Constants", "sdCardExis=" + sdCardExist);
            if (sdCardExist) {
                //用户有SD卡时以SD卡作为存放里APK的缓存根目录
                PATH_APK = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "melsanix"
                        + File.separator
                        + "apk";
            } else {
                //用户无sd卡时以内部存储作为文件存放根目录
                PATH_APK = context.getFilesDir().getAbsolutePath();
            }
            HoLog.i("Constants", "PATH_APK=" + PATH_APK);

            initFlags = true;
        }
    }
}
