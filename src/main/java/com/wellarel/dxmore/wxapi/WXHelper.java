package com.wellarel.dxmore.wxapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * WeChat presence check used before every WeChat action (login help, share, pay, import).
 */
public class WXHelper {

    private static final String WX_PACKAGE = "com.tencent.mm";

    private WXHelper() {
    }

    /**
     * True when the OpenSDK reports WeChat installed, or the package manager knows the WeChat
     * package. (Android 11+ needs a &lt;queries&gt; entry for com.tencent.mm in the manifest for
     * either check to see it.)
     */
    public static boolean isWxAppInstalled(Context context, IWXAPI api) {
        if (api != null && api.isWXAppInstalled()) {
            return true;
        }
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
