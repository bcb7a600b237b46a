package com.wellarel.dxmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's layout dialogs: no title, transparent window background.
 * The layout is inflated in the constructor, so getView(id) works right after construction, but
 * bindView(root) runs only on the first show (onCreate), after the subclass constructor has set
 * its own fields. Cancel flags and gravity come from the hooks below, the width from
 * widthDimen (otherwise wrap_content).
 */
public class BaseDialog extends Dialog {

    private final View rootView;
    private int widthPx = WindowManager.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Context context, int layoutRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        bindView(rootView);

        setCancelable(getCancelable());
        setCanceledOnTouchOutside(getCanceledOnTouchOutside());

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(getGravity());
            // setContentView resets a floating window to wrap_content, so the width is set after it
            window.setLayout(widthPx, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Hook for subclasses to find their views and set listeners; runs once, on the first show.
     */
    protected void bindView(View root) {
        // 基类没有需要绑定的控件
    }

    /**
     * Window width from a dimension resource, e.g. R.dimen.dp310.
     */
    public void widthDimen(int dimenRes) {
        // 在 onCreate 中应用到窗口
        widthPx = getContext().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * A view of the dialog's layout; usable before show().
     */
    public View getView(int id) {
        return rootView.findViewById(id);
    }

    public boolean getCancelable() {
        return true;
    }

    public boolean getCanceledOnTouchOutside() {
        return true;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }
}
