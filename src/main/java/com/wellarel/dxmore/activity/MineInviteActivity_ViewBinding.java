/*
 * Connects MineInviteActivity's annotated fields to views found by id under a root view and routes
 * clicks on the back view to leftClick; unbind undoes both. The one-argument constructor uses the
 * activity window's decor view as that root. An instance can be unbound once: after the first
 * unbind target is null, so a second call throws IllegalStateException.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class MineInviteActivity_ViewBinding implements Unbinder {
  private MineInviteActivity target;

  /**
   * Kept so unbind can detach the back view's click listener.
   */
  private View view7f080190;

  public MineInviteActivity_ViewBinding(MineInviteActivity target) {
    // Searches the whole window, so the activity's layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public MineInviteActivity_ViewBinding(final MineInviteActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of another type makes Utils throw rather
    // than leave the field null.
    target.tvInviteCode = Utils.findRequiredViewAsType(source, R.id.tv_invite_code, "field 'tvInviteCode'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_app_bar_title, "field 'title'", TextView.class);
    target.llInputCode = Utils.findRequiredViewAsType(source, R.id.ll_input_invite_code, "field 'llInputCode'", LinearLayout.class);
    target.tvInvited = Utils.findRequiredViewAsType(source, R.id.tv_invited, "field 'tvInvited'", TextView.class);
    target.btSubmit = Utils.findRequiredViewAsType(source, R.id.bt_submit_invite, "field 'btSubmit'", Button.class);
    target.btShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btShare'", Button.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etCode'", EditText.class);
    target.LLInputInvite = Utils.findRequiredViewAsType(source, R.id.to_input_invite, "field 'LLInputInvite'", LinearLayout.class);
    target.ivInvitation = Utils.findRequiredViewAsType(source, R.id.iv_invitation, "field 'ivInvitation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_app_bar_back, "method 'leftClick'");
    view7f080190 = view;
    // DebouncingOnClickListener drops clicks arriving too soon after an earlier one, so a quick
    // double tap on back calls leftClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClick();
      }
    });
  }

  @Override
  public void unbind() {
    MineInviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be collected even if the activity object is still
    // referenced.
    target.tvInviteCode = null;
    target.title = null;
    target.llInputCode = null;
    target.tvInvited = null;
    target.btSubmit = null;
    target.btShare = null;
    target.etCode = null;
    target.LLInputInvite = null;
    target.ivInvitation = null;

    // The listener captures target, so it is removed to stop the back view from keeping the
    // activity reachable.
    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
