/*
 * Acts as the app's launch gate, deciding where the user goes next. It first checks for an active
 * network and, if there is none, shows a blocking dialog that closes the screen. With a network,
 * it starts analytics only after the stored consent allows it, then fetches the system config,
 * caches it and shows its ad image. A stored token then sends the user either to LoginActivity or
 * through a token login, whose result leads to HomeActivity, the charge screen or back to login.
 */
package com.wellarel.dxmore;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wellarel.dxmore.activity.BaseActivity;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.activity.HomeActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.DeviceIdUtil;
import com.wellarel.dxmore.util.NetworkUtils;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class MainActivity extends BaseActivity {
    @BindView(R.id.image_ad)
    ImageView imageView;

    /**
     * Shared by the no-network and config-error dialogs; each click handler reads this field to
     * dismiss its own dialog before closing the activity.
     */
    private BottomCenterDialog bottomCenterDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

    }

    @Override
    protected void initData() {
        // getActiveNetworkInfo returns null when no network is active, so both null and
        // unavailable lead to the same dialog, and nothing else in initData runs.
        ConnectivityManager manage = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manage.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            bottomCenterDialog = new BottomCenterDialog(mContext);
            bottomCenterDialog.showCenterDialogNoCancel("无网络连接", "网络连接失败，请先检查网络是否开启", "确定").setOnClickListener(v -> {
                bottomCenterDialog.bottomDialog.dismiss();
                finish();
            });
            return;
        }
        // Analytics is initialised only when "agree" holds a non-empty value other than "N", so a
        // missing key (default "") counts as no consent.
        String agree = (String) SPUtil.getData(mContext, "agree", "");
        if (agree != null && !agree.isEmpty() && !agree.equals("N")) {
            UMConfigure.init(mContext, "UMENG_APP_KEY_PLACEHOLDER", "dxMore", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        //获取配置
        requestGet("login/sysConfig", null, false, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // A non-zero code only shows the server message and stops, which leaves the user
                // on this screen with no dialog and no navigation.
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                // The whole sysConfig object is cached as a JSON string under "sysConfig", so
                // other screens can read it from preferences.
                JSONObject jsonObject = baseBean.getData().getJSONObject("sysConfig");
                SPUtil.saveData(mContext, "sysConfig", JSONObject.toJSONString(jsonObject));
                String url = jsonObject.getString("sys.url.ad");
                // The ad image loads only when "sys.url.ad" is non-empty; otherwise the ImageView
                // keeps its layout content.
                if (!TextUtils.isEmpty(url))
                    Glide.with(mContext).load(url).into(imageView);
                // The public IP lookup is asynchronous and only writes Constants.IP when its
                // callback fires.
                NetworkUtils.getPublicIPAddress(publicIPAddress -> {
                    Constants.IP = publicIPAddress;
                });

                // An empty stored token counts as logged out; any other value is sent to the
                // server to be checked.
                String token = (String) SPUtil.getData(mContext, "token", "");
                if (TextUtils.isEmpty(token)) {
                    navigateTo(LoginActivity.class);
                    finish();
                } else {
                    LoginByToken(token);
                }
            }

            @Override
            public void onError() {
                bottomCenterDialog = new BottomCenterDialog(mContext);
                bottomCenterDialog.showCenterDialogNoCancel("操作提醒", "获取系统配置失败，请重新打开APP尝试", "我知道了").setOnClickListener(v -> {
                    bottomCenterDialog.bottomDialog.dismiss();
                    finish();
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Builds the token login request from the app version, device id, token and whatever
     * Constants.IP holds at that moment, with "code" left empty.
     */
    void LoginByToken(String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", AppUtil.getVersionName(mContext));
        params.put("IMEI", DeviceIdUtil.getDeviceId(mContext));
        params.put("type", "t");
        params.put("ip", Constants.IP);
        params.put("code", "");
        params.put("token", token);

        requestPost("login/login", params, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // A rejected token clears the stored user data, so the next launch takes the
                // empty-token path straight to LoginActivity.
                if (baseBean.getCode() != 0) {
                    SPUtil.clearUserInfo(mContext);
                    navigateTo(LoginActivity.class);
                    finish();
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                } else {
                    // The user data is saved before the branch, so the charge screen and the home
                    // screen can both read it from preferences.
                    UserInfoBean userInfoBean = SPUtil.saveUserInfo(mContext, baseBean);
                    // Only type 1 with state 0 gets the expiry dialog. Its button opens
                    // ChargeActivity with fromLogin set to true, and this activity is not finished
                    // on that path.
                    if (userInfoBean.getType() == 1 && userInfoBean.getState() == 0) {
                        BottomCenterDialog bottomDialog = new BottomCenterDialog(mContext);
                        bottomDialog.showCenterDialogNoCancel("账号到期", "您的账号使用时间已到期", "去充值").setOnClickListener(v -> {
                            bottomDialog.bottomDialog.dismiss();
                            Intent intent = new Intent(mContext, ChargeActivity.class);
                            intent.putExtra("fromLogin", true);
                            startActivity(intent);
                        });
                    } else {
                        navigateTo(HomeActivity.class);
                        finish();
                    }
                }
            }

            @Override
            public void onError() {
                // The request already told of the network error; the user can log in again.
                navigateTo(LoginActivity.class);
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    void createTimer() {
    }
}
