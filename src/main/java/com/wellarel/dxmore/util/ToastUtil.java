package com.wellarel.dxmore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. showToast must be called on the main thread; showToastSync may be called from any
 * thread (e.g. OkHttp callbacks) and shows the toast on the main thread.
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastSync(Context context, String msg) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, msg);
        } else {
            // 子线程切回主线程显示
            MAIN_HANDLER.post(() -> showToast(context, msg));
        }
    }
}
