/*
 * Binds the activity's view fields by id and routes the back bar's clicks to leftClick through a
 * debouncing listener; unbind clears all of these references. The one-argument constructor uses
 * the window's decor view as the root for every lookup, and each lookup is required, so a missing
 * view fails at bind time rather than later.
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

public class ImportByDistrictActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is why a second unbind throws.
   */
  private ImportByDistrictActivity target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View backView;

  public ImportByDistrictActivity_ViewBinding(ImportByDistrictActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImportByDistrictActivity_ViewBinding(final ImportByDistrictActivity target, View source) {
    this.target = target;

    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tv_place, "field 'tvPlace'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_input_num, "field 'mRecyclerView'", RecyclerView.class);
    target.llAreaCodeAmount = Utils.findRequiredViewAsType(source, R.id.ll_area_code_amount, "field 'llAreaCodeAmount'", LinearLayout.class);
    target.btnInputByPlace = Utils.findRequiredViewAsType(source, R.id.btn_input_by_place, "field 'btnInputByPlace'", Button.class);
    target.tvQuantityAmount = Utils.findRequiredViewAsType(source, R.id.tv_quantity_amount, "field 'tvQuantityAmount'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    backView = view;
    // The debouncing listener ignores rapid repeat taps, so leftClick is not run twice for one
    // gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    ImportByDistrictActivity target = this.target;
    // Guards against clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlace = null;
    target.mRecyclerView = null;
    target.llAreaCodeAmount = null;
    target.btnInputByPlace = null;
    target.tvQuantityAmount = null;
    target.title = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
