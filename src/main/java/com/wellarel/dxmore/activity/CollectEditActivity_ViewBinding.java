/*
 * Connects CollectEditActivity's annotated fields to views found under a root view and routes
 * clicks on the back bar to leftClick. unbind undoes all of it: it nulls the fields, detaches the
 * listener and can run only once.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.StarRatingView;

public class CollectEditActivity_ViewBinding implements Unbinder {
  private CollectEditActivity target;

  /**
   * Holds the back-bar view so that unbind can detach its click listener.
   */
  private View view7f080190;

  public CollectEditActivity_ViewBinding(CollectEditActivity target) {
    // With no root given, the lookup starts at the window's decor view, so the layout must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CollectEditActivity_ViewBinding(final CollectEditActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.rb_star = Utils.findRequiredViewAsType(source, R.id.rb_star, "field 'rb_star'", StarRatingView.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.right = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'right'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_fast_remark, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // The debouncing listener skips clicks that come too close together, so a fast double tap
    // calls leftClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    CollectEditActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_phone = null;
    target.rb_star = null;
    target.et_remark = null;
    target.btn_submit = null;
    target.title = null;
    target.right = null;
    target.recyclerView = null;

    // Detaching the listener drops the anonymous class's reference to the activity.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
