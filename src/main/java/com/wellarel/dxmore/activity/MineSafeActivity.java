/*
 * Shows the account security screen, with rows for changing the phone number, changing the
 * password, cancelling the account and logging out. Cancel and logout each open a confirmation
 * dialog whose attached listener clears the locally stored user info and opens the login screen.
 * Cancel first sends a server request and goes on only when the reply code is 0. The phone row's
 * right-hand hint is filled from stored user info in initData and refreshed by a change_phone
 * EventBus event, so the registration made in initView is paired with the unregister in onDestroy.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//安全中心
public class MineSafeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Returns this screen's layout; every id bound below must exist in it, because the binding
     * class looks each one up as a required view and fails otherwise.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_mine_safe;
    }

    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_change_phone)
    MenuStyleTextView tvChangePhone;
    @BindView(R.id.tv_change_password)
    MenuStyleTextView tvChangePassword;
    @BindView(R.id.tv_cancel_account)
    MenuStyleTextView tvCancelAccount;
    @BindView(R.id.tv_change_account)
    MenuStyleTextView tvChangeAccount;

    /**
     * Holds the most recently created confirmation dialog; each tap on cancel or logout replaces
     * it, and the callbacks dismiss it through this field.
     */
    BottomCenterDialog bottomCenterDialog;

    @Override
    protected void initView() {
        // Binding must come before the field accesses below, otherwise title and the rows are
        // still null.
        ButterKnife.bind(this);
        title.setText("安全中心");
        EventBus.getDefault().register(this);
        // All four rows share this activity as listener and are told apart by view id in onClick;
        // the back button is wired separately through @OnClick.
        tvChangePhone.setOnClickListener(this);
        tvCancelAccount.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        tvChangeAccount.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfoBean data = SPUtil.getUserInfo(mContext);
        // Without stored user info a toast is shown and the phone hint is left unset.
        if (data == null) {
            ToastUtil.showToast(mContext, "获取用户信息失败，请返回刷新！");
            return;
        }
        tvChangePhone.setHintRightText(data.getMobile());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                case R.id.tv_cancel_account://注销账号
                bottomCenterDialog = new BottomCenterDialog(mContext);
                // Nothing is sent until the listener attached to the returned dialog fires.
                bottomCenterDialog.showCenterDialog("操作提醒", "注销账号将删除该账号所有记录！\n 不可恢复！请慎重操作！", "取消", "确定").setOnClickListener(dialogView -> {
                    // The cancellation request carries no parameters.
                    requestGet("login/cancelAccount", null, true, new DxmCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess(BaseNetBean baseBean) {
                            // A non-zero code counts as failure: the server's message is shown and
                            // the dialog stays open.
                            if (baseBean.getCode() != 0) {
                                ToastUtil.showToast(mContext, baseBean.getMsg());
                            } else {
                                // On success the dialog closes, the stored user info is cleared
                                // and the login screen is started before this screen finishes.
                                bottomCenterDialog.bottomDialog.dismiss();
                                SPUtil.clearUserInfo(mContext);
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                exit();
                                ToastUtil.showToast(mContext, "已注销！");
                            }
                        }
                    });
                });
                break;
                case R.id.tv_change_password:
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
                break;
                case R.id.tv_change_account:
                // Logout needs no server call; confirming only clears local user info and routes
                // to the login screen.
                bottomCenterDialog = new BottomCenterDialog(mContext);
                bottomCenterDialog.showCenterDialog("操作提醒", "退出该账号？", "取消", "确定").setOnClickListener(dialogView -> {
                    bottomCenterDialog.bottomDialog.dismiss();
                    SPUtil.clearUserInfo(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    exit();
                    finish();
                });
                break;
                case R.id.tv_change_phone:
                startActivity(new Intent(mContext, BindPhoneActivity.class));
                break;
                default:
        }
    }

    /**
     * Delivered on the main thread, so the row can be updated directly; only change_phone messages
     * are handled, with the new number read from the phone key of their data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity message) {
        if (message != null && message.getMsg().equals("change_phone")) {
            JSONObject data = message.getData();
            tvChangePhone.setHintRightText(data.getString("phone"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in initView so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wired by the binding class through a debouncing click listener.
     */
    @OnClick({R.id.rl_app_bar_back})
    public void leftClick() {
        finish();
    }
}
