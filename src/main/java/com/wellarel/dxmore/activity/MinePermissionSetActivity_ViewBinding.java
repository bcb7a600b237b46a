/*
 * Connects MinePermissionSetActivity's title and eight PermissionItemTextView rows to views found
 * by id under a root view, and routes clicks on the back view to leftClick through a debouncing
 * listener. The one-argument constructor uses the window's decor view as root. unbind clears those
 * fields and the back view's listener, and can run only once per instance before it throws
 * IllegalStateException.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.PermissionItemTextView;

public class MinePermissionSetActivity_ViewBinding implements Unbinder {
  private MinePermissionSetActivity target;

  /**
   * Kept so unbind can remove the back view's listener.
   */
  private View view7f080190;

  public MinePermissionSetActivity_ViewBinding(MinePermissionSetActivity target) {
    // Needs the activity's content already set, since lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public MinePermissionSetActivity_ViewBinding(final MinePermissionSetActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes Utils throw here instead of leaving a null
    // field.
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.callPhone = Utils.findRequiredViewAsType(source, R.id.call_phone, "field 'callPhone'", PermissionItemTextView.class);
    target.readPhoneState = Utils.findRequiredViewAsType(source, R.id.read_phone_state, "field 'readPhoneState'", PermissionItemTextView.class);
    target.readCallLog = Utils.findRequiredViewAsType(source, R.id.read_call_log, "field 'readCallLog'", PermissionItemTextView.class);
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", PermissionItemTextView.class);
    target.externalStorage = Utils.findRequiredViewAsType(source, R.id.external_storage, "field 'externalStorage'", PermissionItemTextView.class);
    target.allFile = Utils.findRequiredViewAsType(source, R.id.all_file_external_storage, "field 'allFile'", PermissionItemTextView.class);
    target.batteryWhiteList = Utils.findRequiredViewAsType(source, R.id.battery_white_list, "field 'batteryWhiteList'", PermissionItemTextView.class);
    target.sendSms = Utils.findRequiredViewAsType(source, R.id.send_sms, "field 'sendSms'", PermissionItemTextView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // Clicks following too closely on an earlier one are dropped, so repeated taps call leftClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    MinePermissionSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.title = null;
    target.callPhone = null;
    target.readPhoneState = null;
    target.readCallLog = null;
    target.camera = null;
    target.externalStorage = null;
    target.allFile = null;
    target.batteryWhiteList = null;
    target.sendSms = null;

    // The listener holds target, so it is detached to stop the back view from keeping the activity
    // alive.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
