/*
 * Sets the fields of ImportByTaskActivity to the views found by id and routes the app bar back
 * click to onViewClicked. unbind undoes both. Each lookup fails at once if a view is missing or of
 * the wrong type.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class ImportByTaskActivity_ViewBinding implements Unbinder {
  private ImportByTaskActivity target;

  private View rlAppBarBack;

  public ImportByTaskActivity_ViewBinding(ImportByTaskActivity target) {
    // Uses the window's whole decor view as the root that the ids below are searched in.
    this(target, target.getWindow().getDecorView());
  }

  public ImportByTaskActivity_ViewBinding(final ImportByTaskActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another class. The
    // quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_refresh_all, "field 'recyclerView'", RecyclerView.class);
    target.tvEmptyData = Utils.findRequiredViewAsType(source, R.id.tv_empty_data, "field 'tvEmptyData'", TextView.class);
    target.llEmptyData = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmptyData'", LinearLayout.class);
    target.llTaskImport = Utils.findRequiredViewAsType(source, R.id.ll_task_import, "field 'llTaskImport'", LinearLayout.class);
    target.btn_task_import = Utils.findRequiredViewAsType(source, R.id.btn_task_import, "field 'btn_task_import'", Button.class);
    target.btn_task_delete = Utils.findRequiredViewAsType(source, R.id.btn_task_delete, "field 'btn_task_delete'", Button.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'onViewClicked'");
    rlAppBarBack = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its posted
    // reset, so a rapid double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ImportByTaskActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvEmptyData = null;
    target.llEmptyData = null;
    target.llTaskImport = null;
    target.btn_task_import = null;
    target.btn_task_delete = null;
    target.title = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    rlAppBarBack.setOnClickListener(null);
    rlAppBarBack = null;
  }
}
