/*
 * Wires BlackListActivity's annotated fields and its back-button click to the views of a layout,
 * and undoes that wiring in unbind. The one-argument constructor uses the window's decor view as
 * the root, so it must run after the content view is set. unbind may be called only once.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BlackListActivity_ViewBinding implements Unbinder {
  private BlackListActivity target;

  private View view7f080190;

  public BlackListActivity_ViewBinding(BlackListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BlackListActivity_ViewBinding(final BlackListActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails immediately, with a message naming the field, if the id is missing or the
    // view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_balance_statement, "field 'recyclerView'", RecyclerView.class);
    target.tvEmptyData = Utils.findRequiredViewAsType(source, R.id.tv_empty_data, "field 'tvEmptyData'", TextView.class);
    target.llEmptyData = Utils.findRequiredViewAsType(source, R.id.ll_empty_data, "field 'llEmptyData'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.etBlackSearch = Utils.findRequiredViewAsType(source, R.id.et_black_search, "field 'etBlackSearch'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.rightBar = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'rightBar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // Debouncing drops rapid repeat clicks, so finish is not triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    BlackListActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvEmptyData = null;
    target.llEmptyData = null;
    target.swipeRefreshLayout = null;
    target.etBlackSearch = null;
    target.title = null;
    target.rightBar = null;

    // The back view was kept in a field so that its listener can be detached here.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
