/*
 * Connects an ImportByWechatActivity to three views found under a root view and sends clicks on
 * the back bar to onViewClicked. unbind sets those fields to null and detaches the listener. Each
 * binding can be unbound once, and a second call throws.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

/**
 * Binds ImportByWechatActivity's views and the back-arrow click. unbind clears all of them.
 */
public class ImportByWechatActivity_ViewBinding implements Unbinder {
    private ImportByWechatActivity target;

    private View rlAppBarBackView;

    public ImportByWechatActivity_ViewBinding(ImportByWechatActivity target) {
        // Looks up views in the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * findRequiredViewAsType throws when an id is absent or has another type, so a missing
     * web_view, tv_web_button_b or tv_app_bar_title makes construction fail at once.
     */
    public ImportByWechatActivity_ViewBinding(final ImportByWechatActivity target, View source) {
        this.target = target;

        View view;
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        target.tvWebButtonB = Utils.findRequiredViewAsType(source, R.id.tv_web_button_b, "field 'tvWebButtonB'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'onViewClicked'");
        rlAppBarBackView = view;
        // The debouncing listener ignores repeat clicks in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // target is the final constructor parameter captured by this listener, so the back
                // view keeps the activity alive until unbind removes the listener.
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ImportByWechatActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.tvWebButtonB = null;
        target.title = null;

        rlAppBarBackView.setOnClickListener(null);
        rlAppBarBackView = null;
    }
}
