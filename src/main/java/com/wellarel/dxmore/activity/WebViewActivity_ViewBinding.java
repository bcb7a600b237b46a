/*
 * Binds the WebViewActivity's app-bar views and web view into its fields by looking each one up by
 * id under a source view. It also wires taps on the back container to the activity's
 * onViewClicked. The one-argument constructor uses the window's decor view as that source, so the
 * activity's content must already be set. unbind may run only once after binding: it clears every
 * bound field and detaches the stored click listener.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  /**
   * Keeps the clickable back view so unbind can remove its listener; only the two-argument
   * constructor sets it.
   */
  private View view7f080190;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source, and the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "field 'rlAppBarBack' and method 'onViewClicked'");
    target.rlAppBarBack = Utils.castView(view, R.id.rl_app_bar_back, "field 'rlAppBarBack'", LinearLayout.class);
    view7f080190 = view;
    // The debouncing listener ignores further clicks until it re-enables itself, so rapid taps do
    // not call onViewClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvTitleWebView = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'tvTitleWebView'", TextView.class);
    target.tvAppBarRight = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'tvAppBarRight'", TextView.class);
    target.viewAppUnderline = Utils.findRequiredView(source, R.id.view_app_underline, "field 'viewAppUnderline'");
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAppBarBack = null;
    target.tvTitleWebView = null;
    target.tvAppBarRight = null;
    target.viewAppUnderline = null;
    target.webView = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
