/*
 * Fills the activity's view fields by id and routes clicks on the back bar to leftClick. Every
 * lookup is required, so a layout that lacks one of these ids fails during construction with a
 * message naming the field. unbind undoes this: it clears every field and detaches the back
 * listener, and it throws if called a second time.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MineFunctionSetActivity_ViewBinding implements Unbinder {
  private MineFunctionSetActivity target;

  private View view7f0a014c;

  public MineFunctionSetActivity_ViewBinding(MineFunctionSetActivity target) {
    // Given only the activity, lookups start at its window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MineFunctionSetActivity_ViewBinding(final MineFunctionSetActivity target, View source) {
    this.target = target;

    target.cardSet = Utils.findRequiredViewAsType(source, R.id.card_set, "field 'cardSet'", MenuStyleTextView.class);
    target.seriesSwitch = Utils.findRequiredViewAsType(source, R.id.switch_dial_ip, "field 'seriesSwitch'", SwitchCompat.class);
    target.callBlank = Utils.findRequiredViewAsType(source, R.id.call_blank, "field 'callBlank'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.etBlank = Utils.findRequiredViewAsType(source, R.id.et_blank, "field 'etBlank'", EditText.class);
    target.etIpCode = Utils.findRequiredViewAsType(source, R.id.et_ip_code, "field 'etIpCode'", EditText.class);
    target.etIpCode2 = Utils.findRequiredViewAsType(source, R.id.et_ip_code2, "field 'etIpCode2'", EditText.class);
    target.btSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btSubmit'", Button.class);
    target.rightBar = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_right, "field 'rightBar'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_picture_type_select, "field 'radioGroup'", RadioGroup.class);
    target.rb_type_a = Utils.findRequiredViewAsType(source, R.id.picture_type_a, "field 'rb_type_a'", RadioButton.class);
    target.rb_type_b = Utils.findRequiredViewAsType(source, R.id.picture_type_b, "field 'rb_type_b'", RadioButton.class);
    // The back row has no field in the activity; its view is kept here so that unbind can detach
    // the listener. DebouncingOnClickListener ignores rapid repeat clicks.
    view7f0a014c = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f0a014c.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    MineFunctionSetActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardSet = null;
    target.seriesSwitch = null;
    target.callBlank = null;
    target.title = null;
    target.etBlank = null;
    target.etIpCode = null;
    target.etIpCode2 = null;
    target.btSubmit = null;
    target.rightBar = null;
    target.radioGroup = null;
    target.rb_type_a = null;
    target.rb_type_b = null;

    view7f0a014c.setOnClickListener(null);
    view7f0a014c = null;
  }
}
