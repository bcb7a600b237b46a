/*
 * Assigns BonusDetailActivity's five view fields from views found by id in a root view, and sends
 * back-bar taps to leftClick; unbind clears them. The one-argument constructor searches the
 * window's decor view. A missing or wrongly typed view throws at construction.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BonusDetailActivity_ViewBinding implements Unbinder {
  private BonusDetailActivity target;

  /**
   * Held so unbind can remove the back-bar listener.
   */
  private View view7f080190;

  public BonusDetailActivity_ViewBinding(BonusDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BonusDetailActivity_ViewBinding(final BonusDetailActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_balance_statement, "field 'recyclerView'", RecyclerView.class);
    target.tvEmptyData = Utils.findRequiredViewAsType(source, R.id.tv_empty_data, "field 'tvEmptyData'", TextView.class);
    target.llEmptyData = Utils.findRequiredViewAsType(source, R.id.ll_empty_data, "field 'llEmptyData'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // Quick repeat taps are dropped, so a double tap does not call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    BonusDetailActivity target = this.target;
    // Calling unbind twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvEmptyData = null;
    target.llEmptyData = null;
    target.swipeRefreshLayout = null;
    target.title = null;

    // Detaching the listener ends its reference to the captured activity.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
