/*
 * Binds the bonus screen's view fields by id and connects the back area to leftClick. The
 * constructor looks up each required view in source and assigns it straight into the activity's
 * fields. unbind clears those fields and the click listener; it works once, and a second call
 * throws.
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

public class BonusActivityBak_ViewBinding implements Unbinder {
  private BonusActivityBak target;

  private View rlAppBarBackView;

  public BonusActivityBak_ViewBinding(BonusActivityBak target) {
    // This form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BonusActivityBak_ViewBinding(final BonusActivityBak target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bonus_exchange_list, "field 'recyclerView'", RecyclerView.class);
    target.BTLookAd = Utils.findRequiredViewAsType(source, R.id.btn_look_ad, "field 'BTLookAd'", Button.class);
    target.BTShare = Utils.findRequiredViewAsType(source, R.id.btn_share_wx_pengyouquan, "field 'BTShare'", Button.class);
    target.llRecharge = Utils.findRequiredViewAsType(source, R.id.ll_recharge, "field 'llRecharge'", LinearLayout.class);
    target.tvBonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus_current, "field 'tvBonus'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.rightBar = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'rightBar'", TextView.class);
    target.TVAdTime = Utils.findRequiredViewAsType(source, R.id.tv_ad_time, "field 'TVAdTime'", TextView.class);
    target.TVBonusCash = Utils.findRequiredViewAsType(source, R.id.tv_bonus_cash, "field 'TVBonusCash'", TextView.class);
    // The back view is kept so unbind can remove its listener; DebouncingOnClickListener forwards
    // taps to leftClick.
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    rlAppBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    BonusActivityBak target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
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

    rlAppBarBackView.setOnClickListener(null);
    rlAppBarBackView = null;
  }
}
