/*
 * Connects a BindPhoneActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields, and routes clicks on the back bar to leftClick through a
 * debouncing listener. unbind reverses this by nulling those fields and detaching the listener.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View view7f080190;

  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // With no source view given, the views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing or the view is
    // of the wrong type.
    target.etBindingPhone = Utils.findRequiredViewAsType(source, R.id.et_binding_phone, "field 'etBindingPhone'", EditText.class);
    target.etLoginPersonVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_login_person_verification_code, "field 'etLoginPersonVerificationCode'", EditText.class);
    target.btnSendCode = Utils.findRequiredViewAsType(source, R.id.btn_send_code, "field 'btnSendCode'", TextView.class);
    target.tvLoginPersonEnter = Utils.findRequiredViewAsType(source, R.id.tv_login_person_enter, "field 'tvLoginPersonEnter'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    // The back view is kept in a field so that unbind can detach its listener.
    view7f080190 = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etBindingPhone = null;
    target.etLoginPersonVerificationCode = null;
    target.btnSendCode = null;
    target.tvLoginPersonEnter = null;
    target.title = null;

    // Detaching the listener drops its captured reference to the activity.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
