/*
 * Fills CollectFragment's five view fields with views found by id in the inflated layout, and
 * clears them on unbind.
 */
package com.wellarel.dxmore.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class CollectFragment_ViewBinding implements Unbinder {
  /**
   * The target is non-null from construction until unbind, and unbind uses it to detect a second
   * call.
   */
  private CollectFragment target;

  @UiThread
  public CollectFragment_ViewBinding(CollectFragment target, View source) {
    this.target = target;

    // Each required view is looked up by id and cast to the field's type; the empty-state view is
    // kept as a plain View.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_collect_item, "field 'recyclerView'", RecyclerView.class);
    target.collectSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sr_collect_refresh, "field 'collectSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.key = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'key'", EditText.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.search_tv, "field 'add'", TextView.class);
    target.llCollectEmpty = Utils.findRequiredView(source, R.id.collect_empty, "field 'llCollectEmpty'");
  }

  @Override
  public void unbind() {
    CollectFragment target = this.target;
    // Only the first unbind succeeds; a later call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.collectSwipeRefreshLayout = null;
    target.key = null;
    target.add = null;
    target.llCollectEmpty = null;
  }
}
