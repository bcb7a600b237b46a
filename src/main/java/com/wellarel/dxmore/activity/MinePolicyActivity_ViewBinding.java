/*
 * Binds MinePolicyActivity's four document rows and title to views found under a root view and
 * routes back-view clicks to leftClick. unbind clears the fields and that listener; a second
 * unbind throws IllegalStateException because target is already null.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MinePolicyActivity_ViewBinding implements Unbinder {
  private MinePolicyActivity target;

  private View view7f080190;

  public MinePolicyActivity_ViewBinding(MinePolicyActivity target) {
    // Uses the window's decor view, so the activity's layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public MinePolicyActivity_ViewBinding(final MinePolicyActivity target, View source) {
    this.target = target;

    View view;
    target.agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'agreement'", MenuStyleTextView.class);
    target.policy = Utils.findRequiredViewAsType(source, R.id.tv_policy, "field 'policy'", MenuStyleTextView.class);
    target.grxx = Utils.findRequiredViewAsType(source, R.id.tv_grxx, "field 'grxx'", MenuStyleTextView.class);
    target.dsfxx = Utils.findRequiredViewAsType(source, R.id.tv_dsfxx, "field 'dsfxx'", MenuStyleTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // Debouncing drops clicks that follow too soon after an earlier one, so rapid taps call
    // leftClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    MinePolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.agreement = null;
    target.policy = null;
    target.grxx = null;
    target.dsfxx = null;
    target.title = null;

    // The listener captures target, so removing it stops the back view from keeping the activity
    // reachable.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
