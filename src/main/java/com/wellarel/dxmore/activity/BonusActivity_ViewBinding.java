/*
 * Looks up BonusActivity's eleven view fields by id inside a root view and assigns them, then
 * routes taps on the back bar to leftClick; unbind reverses both. The one-argument constructor
 * uses the activity window's decor view as that root, so it must run after the content view is
 * set. Each lookup throws if the id is missing or the view has another type.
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

public class BonusActivity_ViewBinding implements Unbinder {
  private BonusActivity target;

  /**
   * Kept only so unbind can detach the listener set on the back bar.
   */
  private View view7f080190;

  public BonusActivity_ViewBinding(BonusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BonusActivity_ViewBinding(final BonusActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the exception message if this view is absent.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bonus_exchange_list, "field 'recyclerView'", RecyclerView.class);
    target.BTLookAd = Utils.findRequiredViewAsType(source, R.id.btn_look_ad, "field 'BTLookAd'", Button.class);
    target.BTShare = Utils.findRequiredViewAsType(source, R.id.btn_share_wx_pengyouquan, "field 'BTShare'", Button.class);
    target.llRecharge = Utils.findRequiredViewAsType(source, R.id.ll_recharge, "field 'llRecharge'", LinearLayout.class);
    target.tvBonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus_current, "field 'tvBonus'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.rightBar = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'rightBar'", TextView.class);
    target.TVAdTime = Utils.findRequiredViewAsType(source, R.id.tv_ad_time, "field 'TVAdTime'", TextView.class);
    target.TVBonusCash = Utils.findRequiredViewAsType(source, R.id.tv_bonus_cash, "field 'TVBonusCash'", TextView.class);
    target.TVBonusPerAd = Utils.findRequiredViewAsType(source, R.id.tv_bonus_per_ad, "field 'TVBonusPerAd'", TextView.class);
    target.TVBonusMaxTime = Utils.findRequiredViewAsType(source, R.id.tv_bonus_max_time, "field 'TVBonusMaxTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap does not
    // run leftClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    BonusActivity target = this.target;
    // A second unbind call fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.BTLookAd = null;
    target.BTShare = null;
    target.llRecharge = null;
    target.tvBonus = null;
    target.title = null;
    target.rightBar = null;
    target.TVAdTime = null;
    target.TVBonusCash = null;
    target.TVBonusPerAd = null;
    target.TVBonusMaxTime = null;

    // Removing the listener drops the anonymous class's hold on the activity it captured as
    // target.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
