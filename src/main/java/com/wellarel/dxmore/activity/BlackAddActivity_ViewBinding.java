/*
 * Connects a BlackAddActivity to its layout. The constructor finds each required view by id,
 * stores it in the activity's fields, and routes clicks on the back bar to leftClick through a
 * debouncing listener. unbind later nulls those fields and detaches that listener, and it can run
 * only once.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class BlackAddActivity_ViewBinding implements Unbinder {
  private BlackAddActivity target;

  private View view7f080190;

  public BlackAddActivity_ViewBinding(BlackAddActivity target) {
    // With no source view given, the views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BlackAddActivity_ViewBinding(final BlackAddActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing or the view is
    // of the wrong type.
    target.editTextImport = Utils.findRequiredViewAsType(source, R.id.edit_text_import, "field 'editTextImport'", EditText.class);
    target.tvPhoneClear = Utils.findRequiredViewAsType(source, R.id.tv_phone_clear, "field 'tvPhoneClear'", TextView.class);
    target.tvPhoneSize = Utils.findRequiredViewAsType(source, R.id.tv_phone_size, "field 'tvPhoneSize'", TextView.class);
    target.btnImport = Utils.findRequiredViewAsType(source, R.id.btn_import, "field 'btnImport'", Button.class);
    target.tvPhonePaste = Utils.findRequiredViewAsType(source, R.id.tv_phone_paste, "field 'tvPhonePaste'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    // The back view is kept so that unbind can remove its listener.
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
    BlackAddActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextImport = null;
    target.tvPhoneClear = null;
    target.tvPhoneSize = null;
    target.btnImport = null;
    target.tvPhonePaste = null;
    target.title = null;

    // Detaching the listener drops its captured reference to the activity.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
