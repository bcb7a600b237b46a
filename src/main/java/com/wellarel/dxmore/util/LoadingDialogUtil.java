/*
 * Tracks one shared loading dialog in a static field: show replaces any dialog already open, and
 * dismiss clears the field first and then closes the old dialog on the main thread.
 */
package com.wellarel.dxmore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.wellarel.dxmore.R;

/**
 * One app-wide loading dialog (AlertDialog with style ProgressDialog). show() runs on the main
 * thread and replaces a dialog still open; dismiss() may be called from any thread.
 */
public class LoadingDialogUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so dismiss on a worker thread sees the dialog most recently shown.
     */
    private static volatile AlertDialog loadingDialog;

    private LoadingDialogUtil() {
    }

    public static void show(Activity activity) {
        show(activity, R.layout.dialog_loading, false);
    }

    public static void show(Activity activity, boolean cancelable) {
        show(activity, R.layout.dialog_loading, cancelable);
    }

    public static void show(Activity activity, int layoutRes, boolean cancelable) {
        // A finishing activity can't host a new window, so nothing is shown or replaced.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Close the previous dialog first; once the field is overwritten it could no longer be
        // dismissed through this class.
        dismissDialog(loadingDialog);
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        loadingDialog = new AlertDialog.Builder(activity, R.style.ProgressDialog)
                .setView(view)
                .setCancelable(cancelable)
                .create();
        loadingDialog.show();
    }

    public static void dismiss() {
        // Read and clear the field before closing, so a second dismiss call finds null and
        // returns.
        final AlertDialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog(dialog);
        } else {
            // 子线程调用时切回主线程关闭
            MAIN_HANDLER.post(() -> dismissDialog(dialog));
        }
    }

    private static void dismissDialog(AlertDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 所属页面已销毁，窗口已不在
            e.printStackTrace();
        }
    }
}
