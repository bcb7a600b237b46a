/*
 * Connects MineFragment's view fields to their views in the inflated layout and later releases
 * them. The constructor looks up all 17 fields by resource ID through findRequiredViewAsType,
 * which throws if a view is absent or has the wrong type, so the layout must contain every one of
 * them. unbind detaches the target once and sets each field to null.
 */
package com.wellarel.dxmore.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; a null value here is how a second
   * unbind is detected.
   */
  private MineFragment target;

  /**
   * source is the root view that is searched; lookups run in declaration order, and the first
   * missing ID throws before the later fields are assigned.
   */
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // The description string names the field, so a failed lookup can report which binding was
    // missing.
    target.mineSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sr_mine_refresh, "field 'mineSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.TVCheckUpdate = Utils.findRequiredViewAsType(source, R.id.tv_check_update, "field 'TVCheckUpdate'", MenuStyleTextView.class);
    target.TVExpireTime = Utils.findRequiredViewAsType(source, R.id.expire_time, "field 'TVExpireTime'", TextView.class);
    target.TVBonus = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'TVBonus'", TextView.class);
    target.TVUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'TVUserName'", TextView.class);
    target.TVContactUs = Utils.findRequiredViewAsType(source, R.id.contact_us, "field 'TVContactUs'", TextView.class);
    target.TVVersionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'TVVersionName'", TextView.class);
    target.TVFunctionSet = Utils.findRequiredViewAsType(source, R.id.rl_function_set, "field 'TVFunctionSet'", MenuStyleTextView.class);
    target.BTCharge = Utils.findRequiredViewAsType(source, R.id.btn_charge, "field 'BTCharge'", Button.class);
    target.BTBonus = Utils.findRequiredViewAsType(source, R.id.btn_bonus, "field 'BTBonus'", Button.class);
    target.RL_policy = Utils.findRequiredViewAsType(source, R.id.rl_policy, "field 'RL_policy'", MenuStyleTextView.class);
    target.RL_person_info = Utils.findRequiredViewAsType(source, R.id.rl_person_info, "field 'RL_person_info'", MenuStyleTextView.class);
    target.RL_safe = Utils.findRequiredViewAsType(source, R.id.rl_safe, "field 'RL_safe'", MenuStyleTextView.class);
    target.rlInvite = Utils.findRequiredViewAsType(source, R.id.rl_invite, "field 'rlInvite'", MenuStyleTextView.class);
    target.problem = Utils.findRequiredViewAsType(source, R.id.tv_problem, "field 'problem'", MenuStyleTextView.class);
    target.permission = Utils.findRequiredViewAsType(source, R.id.tv_permission, "field 'permission'", MenuStyleTextView.class);
    target.RLBlackList = Utils.findRequiredViewAsType(source, R.id.rl_black_list, "field 'RLBlackList'", MenuStyleTextView.class);
  }

  /**
   * this.target is cleared before the fields are nulled, so any later call throws instead of
   * running twice.
   */
  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree held through these
    // bindings.
    target.mineSwipeRefreshLayout = null;
    target.TVCheckUpdate = null;
    target.TVExpireTime = null;
    target.TVBonus = null;
    target.TVUserName = null;
    target.TVContactUs = null;
    target.TVVersionName = null;
    target.TVFunctionSet = null;
    target.BTCharge = null;
    target.BTBonus = null;
    target.RL_policy = null;
    target.RL_person_info = null;
    target.RL_safe = null;
    target.rlInvite = null;
    target.problem = null;
    target.permission = null;
    target.RLBlackList = null;
  }
}
