/*
 * Fills HomeFragment's seven view fields, among them a SmartRefreshLayout, a RecyclerView and
 * several TextViews, from views found by id in the inflated layout, and clears them all on unbind.
 */
package com.wellarel.dxmore.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The target is non-null from construction until unbind, and unbind checks it to refuse a
   * repeated call.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The fields named ivAddPhone and ivHandlePhone are bound as TextView, because those ids refer
    // to text views.
    target.ivAddPhone = Utils.findRequiredViewAsType(source, R.id.iv_add_phone, "field 'ivAddPhone'", TextView.class);
    target.ivHandlePhone = Utils.findRequiredViewAsType(source, R.id.iv_handle_phone, "field 'ivHandlePhone'", TextView.class);
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.taskEmpty = Utils.findRequiredViewAsType(source, R.id.task_empty, "field 'taskEmpty'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_phone_item, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.keyBoardCall = Utils.findRequiredViewAsType(source, R.id.key_board_call, "field 'keyBoardCall'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is set back to null here, so the fragment no longer holds
    // the views.
    target.ivAddPhone = null;
    target.ivHandlePhone = null;
    target.tvTaskName = null;
    target.taskEmpty = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.keyBoardCall = null;
  }
}
