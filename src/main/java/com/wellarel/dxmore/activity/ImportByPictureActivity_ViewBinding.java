package com.wellarel.dxmore.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

/**
 * Binds ImportByPictureActivity's views and its back click (on ll_app_bar_back, as the activity
 * declares). unbind clears all of them.
 */
public class ImportByPictureActivity_ViewBinding implements Unbinder {
    private ImportByPictureActivity target;

    private View llAppBarBackView;

    public ImportByPictureActivity_ViewBinding(ImportByPictureActivity target) {
        // Looks up views in the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ImportByPictureActivity_ViewBinding(final ImportByPictureActivity target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.tvOpenCamera = Utils.findRequiredViewAsType(source, R.id.tv_open_camera, "field 'tvOpenCamera'", TextView.class);
        target.tvOpenImage = Utils.findRequiredViewAsType(source, R.id.tv_open_image, "field 'tvOpenImage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_app_bar_back, "method 'onViewClicked'");
        // Kept so unbind can remove this listener.
        llAppBarBackView = view;
        // The debouncing listener ignores repeat clicks in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ImportByPictureActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.webView = null;
        target.tvOpenCamera = null;
        target.tvOpenImage = null;

        llAppBarBackView.setOnClickListener(null);
        llAppBarBackView = null;
    }
}
