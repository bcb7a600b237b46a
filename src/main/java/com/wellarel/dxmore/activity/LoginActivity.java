/*
 * Drives the login screen: on first launch it keeps a consent panel in front until the user
 * accepts or quits, then lets the user sign in with a phone number plus either a password or an
 * SMS code. Every text edit revalidates the inputs and enables or disables the send-code and login
 * buttons. The type field decides which key carries the second input to login/login and how that
 * input is shown. A 60-second countdown locks the send-code button after a code is sent, and the
 * onTime flag it sets keeps edits from unlocking the button early.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.DeviceIdUtil;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * 文件描述：登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    @BindView(R.id.web_accompany)
    WebView webView;
    @BindView(R.id.tv_send_sms)
    TextView tvSendSms;
    @BindView(R.id.contact_us)
    TextView contactUs;
    @BindView(R.id.tv_oppose)
    TextView oppose;
    @BindView(R.id.tv_agree)
    TextView agree;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_showtips)
    TextView tvShowTips;
    @BindView(R.id.rl_agreement)
    RelativeLayout agreement;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPolicy;
    @BindView(R.id.tv_login_type)
    TextView tvLoginType;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_login_wechat)
    TextView tvLoginWechat;
    @BindView(R.id.tv_user_agreement)
    TextView tvUserAgreeMent;
    @BindView(R.id.login_check_box)
    CheckBox cbLogin;
    @BindView(R.id.ll_policy)
    LinearLayout llPolicy;

    /**
     * Parsed from the stored sysConfig string in initData; it can be null when nothing usable is
     * stored, so each handler that reads it checks first.
     */
    private JSONObject sysConfig;
    /**
     * Login mode: "m" sends the second field as passwd, "y" sends it as code; the toggle in
     * onClick and onResume keep the UI matching it.
     */
    private String type = "m";
    /**
     * Both are refreshed from the inputs on every edit and on the login click, so login() reads
     * the latest trimmed values.
     */
    private String phone;
    private String passwordOrCode;
    /**
     * True while the send-code countdown runs; afterTextChanged reads it so that a valid phone
     * number does not re-enable the send button mid-countdown.
     */
    private boolean onTime = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Binding must happen before any listener is set, since the fields are null until then.
        ButterKnife.bind(this);
        tvLoginType.setOnClickListener(this);
        tvSendSms.setOnClickListener(this);
        oppose.setOnClickListener(this);
        agree.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        tvLoginWechat.setOnClickListener(this);
        tvUserAgreeMent.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);
        // Both inputs share one watcher, so an edit to either one revalidates both buttons.
        etAccount.addTextChangedListener(this);
        etPwd.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        String system = (String) SPUtil.getData(mContext, "sysConfig", "");
        sysConfig = JSONObject.parseObject(system);
        // A missing, empty or "N" flag means consent was never given, or was refused before the
        // app quit. In that case the contact and mode-switch entries stay disabled and the consent
        // panel is shown.
        String agreeFlag = (String) SPUtil.getData(mContext, "agree", "");
        if (agreeFlag == null || agreeFlag.isEmpty() || agreeFlag.equals("N")) {
            contactUs.setEnabled(false);
            tvLoginType.setEnabled(false);
            showAgreement();
        } else {
            contactUs.setEnabled(true);
            tvLoginType.setEnabled(true);
        }
    }

    private void login() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Version and device ID go with every login request, alongside the credentials.
        params.put("version", AppUtil.getVersionName(mContext));
        params.put("IMEI", DeviceIdUtil.getDeviceId(mContext));
        // Only one of passwd or code is sent, chosen by the current mode.
        if (type.equals("m")) {
            params.put("passwd", passwordOrCode);
        } else {
            params.put("code", passwordOrCode);
        }
        params.put("type", type);
        params.put("ip", Constants.IP);
        params.put("token", "");
        requestPost("login/login", params, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // Re-enables the button that the login click disabled, whatever code the server
                // returned.
                btnLogin.setEnabled(true);
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                } else {
                    // Persists the returned user, then reads back its type and state to decide
                    // where to go.
                    UserInfoBean userInfoBean = SPUtil.saveUserInfo(mContext, baseBean);
                    // Type 1 with state 0 is handled as an expired account: the screen stays open,
                    // and the dialog's confirm action opens ChargeActivity with fromLogin set.
                    if (userInfoBean.getType() == 1 && userInfoBean.getState() == 0) {
                        BottomCenterDialog dialog = new BottomCenterDialog(mContext);
                        dialog.showCenterDialog("账号到期", "您的账号使用时间已到期", "取消", "去充值").setOnClickListener(v -> {
                            dialog.bottomDialog.dismiss();
                            Intent intent = new Intent(mContext, ChargeActivity.class);
                            intent.putExtra("fromLogin", true);
                            startActivity(intent);
                        });
                    } else {
                        // The login screen finishes so that going back does not return to it.
                        navigateTo(HomeActivity.class);
                        finish();
                        ToastUtil.showToastSync(mContext, "登录成功");
                    }
                }
            }

            @Override
            public void onError() {
                // Without this the button would stay disabled after a failed request until the
                // next valid edit re-enables it.
                runOnUiThread(() -> {
                    btnLogin.setEnabled(true);
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_oppose://不同意
                // Refusal is stored as "N" and the process exits, so the next launch shows the
                // panel again.
                SPUtil.saveData(mContext, "agree", "N");
                System.exit(0);
                break;
            case R.id.tv_agree://同意
                // Accepting unlocks the entries that initData disabled while consent was pending.
                contactUs.setEnabled(true);
                tvLoginType.setEnabled(true);
                //用友盟+ 开始初始化统计
                UMConfigure.init(mContext, "YOUR_UMENG_APP_KEY", "dxMore", UMConfigure.DEVICE_TYPE_PHONE, "");
                // Storing "Y" makes initData skip the panel on later launches; the analytics
                // initialization above runs only on this consent path in this class.
                SPUtil.saveData(mContext, "agree", "Y");
                agreement.setVisibility(View.GONE);
                break;
            case R.id.tv_send_sms:
                // Rereads the phone field and checks its format before any request is sent.
                phone = etAccount.getText().toString().trim();
                if (FormatUtil.isMobile(phone)) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("checkType", 2);
                    requestGet("login/sendMsg", params, true, new DxmCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(BaseNetBean baseBean) {
                            // Only a zero code starts the countdown; any other code shows the
                            // server message and leaves the button usable.
                            if (baseBean.getCode().equals(0)) {
                                runOnUiThread(() -> {
                                    // Run on the UI thread because the timer's ticks update the
                                    // send button.
                                    startTimer();
                                    ToastUtil.showToast(mContext, "已发送！");
                                });
                            } else {
                                ToastUtil.showToastSync(mContext, baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    ToastUtil.showToast(mContext, "手机号格式不正确");
                }
                break;
            case R.id.tv_login_type:
                // Switching mode clears the second field so that text typed for one mode is not
                // submitted in the other. It also swaps the field's hint, keypad and the toggle
                // label.
                if (type.equals("m")) {
                    tvSendSms.setVisibility(View.VISIBLE);
                    tvShowTips.setVisibility(View.VISIBLE);
                    etPwd.setText("");
                    etPwd.setHint("请输入验证码");
                    // Code mode uses a phone keypad; afterTextChanged requires exactly 4
                    // characters in this mode.
                    etPwd.setInputType(InputType.TYPE_CLASS_PHONE);
                    tvLoginType.setText("密码登录");
                    type = "y";
                } else {
                    tvSendSms.setVisibility(View.GONE);
                    tvShowTips.setVisibility(View.INVISIBLE);
                    etPwd.setText("");
                    etPwd.setHint("请输入密码");
                    // Password mode hides the text; afterTextChanged requires at least 6
                    // characters in this mode.
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvLoginType.setText("验证码登录");
                    type = "m";
                }
                break;
            case R.id.btn_login:
                // Disabled first so repeated taps cannot send duplicate requests. Each failed
                // check below re-enables it before breaking out, and login() re-enables it when a
                // response arrives.
                btnLogin.setEnabled(false);
                phone = etAccount.getText().toString().trim();
                passwordOrCode = etPwd.getText().toString().trim();
                if (phone.isEmpty() || !FormatUtil.isMobile(phone)) {
                    btnLogin.setEnabled(true);
                    ToastUtil.showToast(mContext, "请输入正确的手机号");
                    break;
                }
                if (passwordOrCode.isEmpty()) {
                    btnLogin.setEnabled(true);
                    // The message names the missing field by mode: "m" asks for the password, any
                    // other mode asks for the code.
                    ToastUtil.showToast(mContext, "请输入" + (type.equals("m") ? "密码" : "验证码"));
                    break;
                }
                // The terms checkbox is checked last, only after both inputs pass.
                if (!cbLogin.isChecked()) {
                    btnLogin.setEnabled(true);
                    ToastUtil.showToast(mContext, "请先阅读并同意用户协议和隐私政策");
                    break;
                }
                login();
                break;
            case R.id.contact_us:
                //联系客服
                if (sysConfig == null) {
                    // Without stored config there are no customer-service values, so the handler
                    // returns after a toast.
                    ToastUtil.showToast(mContext, "获取客服微信失败，请稍后重试~");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                // The chat request needs WeChat installed and an app API level at or above
                // SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT. When WeChat is installed but older, nothing
                // is sent and no message is shown.
                if (WXHelper.isWxAppInstalled(mContext, api)) {
                    if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                        // 调起客服
                        WXOpenCustomerServiceChat.Req req=new WXOpenCustomerServiceChat.Req();
                        // 企业ID
                        req.corpId = sysConfig.getString("customer.service.appId");
                        // 客服URL
                        req.url = sysConfig.getString("customer.service.url");

                        // corpId and url come from the customer.service keys of the stored config.
                        api.sendReq(req);
                    }
                } else {
                    ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
                }
                break;
            case R.id.tv_user_agreement:
                if (sysConfig == null) {
                    ToastUtil.showToast(mContext, "获取用户协议失败，请稍后重试~");
                    return;
                }
                Bundle bundleLg = new Bundle();
                // Opens WebViewActivity with the title and the sys.url.agreement address passed as
                // extras.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                bundleLg.putString("title", "用户协议");
                bundleLg.putString("urlAddress", sysConfig.getString("sys.url.agreement"));
                intent.putExtras(bundleLg);
                startActivity(intent);
                break;
            case R.id.tv_privacy_policy:
                if (sysConfig == null) {
                    ToastUtil.showToast(mContext, "获取隐私政策失败，请稍后重试~");
                    return;
                }
                Bundle bundle = new Bundle();
                // Same pattern as the agreement link, using the sys.url.policy address.
                Intent intentService = new Intent(mContext, WebViewActivity.class);
                bundle.putString("title", "隐私政策");
                bundle.putString("urlAddress", sysConfig.getString("sys.url.policy"));
                intentService.putExtras(bundle);
                startActivity(intentService);
                break;
        }
    }

    void showAgreement() {
        // The WebView is prepared before the panel becomes visible.
        initWebView(webView);
        // The policy page is shown inside the agreement panel itself, once a config is stored.
        if (sysConfig != null) {
            String url = sysConfig.getString("sys.url.policy");
            webView.loadUrl(url);
        }
        agreement.setVisibility(View.VISIBLE);
    }

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick shows the whole seconds left (for
     * example, 42,600 ms remaining shows 42) and keeps the button grey and disabled.
     */
    private final CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = (millisUntilFinished / 1000);

            // When less than one second remains, the integer division gives 0, so the label is
            // reset at once instead of showing 0 seconds.
            if (seconds == 0) {
                downTimer.onFinish();
                return;
            }

            onTime = true;
            tvSendSms.setTextColor(ContextCompat.getColor(mContext, R.color.color999));
            // Only the number is coloured, through the HTML that Html.fromHtml renders.
            String text = "已发送<font color='#A93939'>" + seconds + "</font>秒";

            tvSendSms.setText(Html.fromHtml(text));
            tvSendSms.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Clearing onTime hands control of the button back to afterTextChanged.
            onTime = false;
            tvSendSms.setText("发送验证码");
            tvSendSms.setEnabled(true);
            tvSendSms.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        }
    };

    public void startTimer() {
        if (downTimer != null) downTimer.start();
    }

    public void cancelTimer() {
        // Also clears the flag, so a cancelled countdown never leaves the button locked by onTime.
        onTime = false;
        if (downTimer != null) downTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views of a destroyed screen.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the hint, keypad and labels for the current mode without clearing any text,
        // unlike the toggle in onClick.
        if (type.equals("y")) {
            tvSendSms.setVisibility(View.VISIBLE);
            tvShowTips.setVisibility(View.VISIBLE);
            etPwd.setHint("请输入验证码");
            etPwd.setInputType(InputType.TYPE_CLASS_PHONE);
            tvLoginType.setText("密码登录");
        } else {
            tvSendSms.setVisibility(View.GONE);
            tvShowTips.setVisibility(View.INVISIBLE);
            etPwd.setHint("请输入密码");
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tvLoginType.setText("验证码登录");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read on any edit, since the shared watcher does not know which field
        // changed.
        phone = etAccount.getText().toString().trim();
        passwordOrCode = etPwd.getText().toString().trim();
        // The send button is managed only in code mode while it is visible. A phone length other
        // than 11 disables it; a length of 11 enables it unless a countdown is running, in which
        // case the timer's state is left alone.
        if (type.equals("y") && tvSendSms.getVisibility() == View.VISIBLE) {
            if (phone.length() != 11) {
                tvSendSms.setTextColor(ContextCompat.getColor(mContext, R.color.color999));
                tvSendSms.setEnabled(false);
            } else if (!onTime) {
                tvSendSms.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
                tvSendSms.setEnabled(true);
            }
        }
        // Login stays disabled unless the phone has 11 characters and passes isMobile, and the
        // second field has at least 6 characters in mode "m" or exactly 4 in mode "y". For
        // example, mode "y" with "123" disables it, while "1234" enables it.
        if (phone.length() != 11 || !FormatUtil.isMobile(phone) ||
                (type.equals("m") && (passwordOrCode.length() < 6)) ||
                (type.equals("y") && (passwordOrCode.length() != 4))) {
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.button_cant_login);
        } else {
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.button_backdrop_login);
        }
    }

    /**
     * Required by TextWatcher; all validation runs in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
