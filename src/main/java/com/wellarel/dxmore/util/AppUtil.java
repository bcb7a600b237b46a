/*
 * Reads the app's own package metadata from PackageManager and checks whether runtime permissions
 * are granted. The helpers log failures instead of throwing them.
 */
package com.wellarel.dxmore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 跟App相关的辅助类
 */
public class AppUtil {
    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context mContext) {
        // Stays empty if the package lookup or the label resource lookup throws, because Throwable
        // is caught and only logged.
        String strRet = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            strRet = mContext.getResources().getString(labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * [获取应用程序版本名称信息]
     *
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
    /**
     * [获取应用程序版本号信息]
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null if the lookup throws, after logging the stack trace. getVersionName and
     * getVersionCode read fields straight from this result.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * 检验权限
     *
     * @param permissions 权限
     * @return true已授权
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
