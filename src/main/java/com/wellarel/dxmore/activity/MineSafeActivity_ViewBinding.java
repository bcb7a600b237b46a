/*
 * Connects MineSafeActivity's annotated fields and its back-button handler to the views under a
 * given root. The constructor looks up each id as a required view of the declared type and assigns
 * it to the activity, and unbind clears those assignments and detaches the listener. The
 * one-argument constructor uses the window's decor view as root, so the activity's layout must
 * already be set.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MineSafeActivity_ViewBinding implements Unbinder {
  private MineSafeActivity target;

  /**
   * Kept so unbind can remove the click listener installed on it.
   */
  private View rlAppBarBack;

  public MineSafeActivity_ViewBinding(MineSafeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineSafeActivity_ViewBinding(final MineSafeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with a message naming the field when the id is missing or the view has a
    // different type.
    target.tvChangePhone = Utils.findRequiredViewAsType(source, R.id.tv_change_phone, "field 'tvChangePhone'", MenuStyleTextView.class);
    target.tvChangePassword = Utils.findRequiredViewAsType(source, R.id.tv_change_password, "field 'tvChangePassword'", MenuStyleTextView.class);
    target.tvCancelAccount = Utils.findRequiredViewAsType(source, R.id.tv_cancel_account, "field 'tvCancelAccount'", MenuStyleTextView.class);
    target.tvChangeAccount = Utils.findRequiredViewAsType(source, R.id.tv_change_account, "field 'tvChangeAccount'", MenuStyleTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    rlAppBarBack = view;
    // A debouncing listener forwards taps on the back area to leftClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    MineSafeActivity target = this.target;
    // A second unbind is rejected; target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChangePhone = null;
    target.tvChangePassword = null;
    target.tvCancelAccount = null;
    target.tvChangeAccount = null;
    target.title = null;

    // Detaching the listener drops its reference to the activity.
    rlAppBarBack.setOnClickListener(null);
    rlAppBarBack = null;
  }
}
