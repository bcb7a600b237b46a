/*
 * Binds ImportByTextActivity's annotated fields to views found by id under a root view, and routes
 * the app-bar back click to leftClick. unbind clears every binding and detaches the listener so
 * the activity's views can be released.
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

public class ImportByTextActivity_ViewBinding implements Unbinder {

  private ImportByTextActivity target;

  private View rlAppBarBackView;

  public ImportByTextActivity_ViewBinding(ImportByTextActivity target) {
    // With only the activity given, the window's decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  public ImportByTextActivity_ViewBinding(final ImportByTextActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type.
    target.editTextImport = Utils.findRequiredViewAsType(source, R.id.edit_text_import, "field 'editTextImport'", EditText.class);
    target.tvPhoneClear = Utils.findRequiredViewAsType(source, R.id.tv_phone_clear, "field 'tvPhoneClear'", TextView.class);
    target.tvPhoneSize = Utils.findRequiredViewAsType(source, R.id.tv_phone_size, "field 'tvPhoneSize'", TextView.class);
    target.btnImport = Utils.findRequiredViewAsType(source, R.id.btn_import, "field 'btnImport'", Button.class);
    target.tvPhonePaste = Utils.findRequiredViewAsType(source, R.id.tv_phone_paste, "field 'tvPhonePaste'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    rlAppBarBackView = view;
    // The debouncing listener keeps a rapid repeated click from calling leftClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    ImportByTextActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextImport = null;
    target.tvPhoneClear = null;
    target.tvPhoneSize = null;
    target.btnImport = null;
    target.tvPhonePaste = null;
    target.title = null;

    rlAppBarBackView.setOnClickListener(null);
    rlAppBarBackView = null;
  }
}
