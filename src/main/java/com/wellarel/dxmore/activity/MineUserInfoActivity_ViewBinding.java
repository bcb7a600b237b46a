/*
 * Binds MineUserInfoActivity's region, name and title views and its back-button handler to the
 * views under a given root, and unbind undoes both. The one-argument constructor uses the window's
 * decor view, so the layout must already be set.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MineUserInfoActivity_ViewBinding implements Unbinder {
  private MineUserInfoActivity target;

  /**
   * Kept so unbind can remove the click listener installed on it.
   */
  private View rlAppBarBack;

  public MineUserInfoActivity_ViewBinding(MineUserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineUserInfoActivity_ViewBinding(final MineUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with a message naming the field when the id is missing or the view has a
    // different type.
    target.tvCenterRegion = Utils.findRequiredViewAsType(source, R.id.tv_center_region, "field 'tvCenterRegion'", MenuStyleTextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", MenuStyleTextView.class);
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
    MineUserInfoActivity target = this.target;
    // A second unbind is rejected; target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCenterRegion = null;
    target.tvUserName = null;
    target.title = null;

    // Detaching the listener drops its reference to the activity.
    rlAppBarBack.setOnClickListener(null);
    rlAppBarBack = null;
  }
}
