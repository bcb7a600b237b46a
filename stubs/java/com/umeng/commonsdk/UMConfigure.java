package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK (its real package does not load under Robolectric): init only
 * records that analytics were started, for which app key and channel; nothing is sent anywhere.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey;
        Log.i("UMConfigure", "analytics started: " + appkey + " / " + channel + " / " + deviceType);
    }

    /** The app key of the last init, null before one. */
    public static String getInitializedAppKey() {
        return appKey;
    }
}
