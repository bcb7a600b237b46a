/*
 * Connects LoginActivity's annotated view fields to their views and later releases them. The
 * one-argument constructor looks the views up in the activity's window decor view. Each lookup
 * carries its field name, so a missing view or a view of the wrong class fails with that name.
 * unbind drops the activity reference and nulls each field, and a second call throws.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wellarel.dxmore.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which also marks the binding as already cleared.
     */
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each ID matches the one in the @BindView annotation on the same field in LoginActivity.
        target.tvLoginType = Utils.findRequiredViewAsType(source, R.id.tv_login_type, "field 'tvLoginType'", TextView.class);
        target.tvSendSms = Utils.findRequiredViewAsType(source, R.id.tv_send_sms, "field 'tvSendSms'", TextView.class);
        target.tvShowTips = Utils.findRequiredViewAsType(source, R.id.tv_showtips, "field 'tvShowTips'", TextView.class);
        target.contactUs = Utils.findRequiredViewAsType(source, R.id.contact_us, "field 'contactUs'", TextView.class);
        target.agreement = Utils.findRequiredViewAsType(source, R.id.rl_agreement, "field 'agreement'", RelativeLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_accompany, "field 'webView'", WebView.class);
        target.oppose = Utils.findRequiredViewAsType(source, R.id.tv_oppose, "field 'oppose'", TextView.class);
        target.agree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'agree'", TextView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
        target.tvLoginWechat = Utils.findRequiredViewAsType(source, R.id.tv_login_wechat, "field 'tvLoginWechat'", TextView.class);
        target.tvUserAgreeMent = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tvUserAgreeMent'", TextView.class);
        target.tvPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPolicy'", TextView.class);
        target.cbLogin = Utils.findRequiredViewAsType(source, R.id.login_check_box, "field 'cbLogin'", CheckBox.class);
        target.llPolicy = Utils.findRequiredViewAsType(source, R.id.ll_policy, "field 'llPolicy'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Checked before clearing, so a second unbind fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field means the activity no longer holds any bound view.
        target.tvLoginType = null;
        target.tvSendSms = null;
        target.tvShowTips = null;
        target.contactUs = null;
        target.agreement = null;
        target.webView = null;
        target.oppose = null;
        target.agree = null;
        target.etAccount = null;
        target.etPwd = null;
        target.btnLogin = null;
        target.tvLoginWechat = null;
        target.tvUserAgreeMent = null;
        target.tvPolicy = null;
        target.cbLogin = null;
        target.llPolicy = null;
    }
}
