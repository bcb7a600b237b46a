/*
 * Connects OptimizePhoneActivity's view fields to the views found by id under a root view, and
 * sends clicks on the back bar to leftClick. unbind clears those fields and the listener; a second
 * call throws IllegalStateException because target is already null by then.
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
import com.wellarel.dxmore.view.MineCheckBox;

public class OptimizePhoneActivity_ViewBinding implements Unbinder {
  private OptimizePhoneActivity target;

  private View rlAppBarBack;

  public OptimizePhoneActivity_ViewBinding(OptimizePhoneActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public OptimizePhoneActivity_ViewBinding(final OptimizePhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.tvPayPhoneSize = Utils.findRequiredViewAsType(source, R.id.tv_pay_phone_size, "field 'tvPayPhoneSize'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_optimize_option, "field 'recyclerView'", RecyclerView.class);
    target.hcbPayWx = Utils.findRequiredViewAsType(source, R.id.hcb_pay_wx, "field 'hcbPayWx'", MineCheckBox.class);
    target.llPayWx = Utils.findRequiredViewAsType(source, R.id.ll_pay_wx, "field 'llPayWx'", LinearLayout.class);
    target.hcbPayZfb = Utils.findRequiredViewAsType(source, R.id.hcb_pay_zfb, "field 'hcbPayZfb'", MineCheckBox.class);
    target.llPayZfb = Utils.findRequiredViewAsType(source, R.id.ll_pay_zfb, "field 'llPayZfb'", LinearLayout.class);
    target.tvOptimizeMoney = Utils.findRequiredViewAsType(source, R.id.tv_optimize_money, "field 'tvOptimizeMoney'", TextView.class);
    target.btnOptimizePayment = Utils.findRequiredViewAsType(source, R.id.btn_optimize_payment, "field 'btnOptimizePayment'", Button.class);
    target.llPaymentAll = Utils.findRequiredViewAsType(source, R.id.ll_payment_all, "field 'llPaymentAll'", LinearLayout.class);
    target.llMoneyAll = Utils.findRequiredViewAsType(source, R.id.money_all, "field 'llMoneyAll'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    // Kept so that unbind can detach the listener.
    rlAppBarBack = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so leftClick isn't run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    OptimizePhoneActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPayPhoneSize = null;
    target.recyclerView = null;
    target.hcbPayWx = null;
    target.llPayWx = null;
    target.hcbPayZfb = null;
    target.llPayZfb = null;
    target.tvOptimizeMoney = null;
    target.btnOptimizePayment = null;
    target.llPaymentAll = null;
    target.llMoneyAll = null;
    target.title = null;

    rlAppBarBack.setOnClickListener(null);
    rlAppBarBack = null;
  }
}
