/*
 * Lets the user change their password by entering the old one and the new one twice. A single
 * TextWatcher on all three fields keeps the submit button disabled until every trimmed entry has
 * at least six characters. On click the two new entries must match, and then a PUT to
 * mine/changePwd sends the new and old passwords. Code 0 closes the screen, and the server's
 * message is toasted either way.
 */
package com.wellarel.dxmore.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {


    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.et_password)
    EditText password;
    @BindView(R.id.et_password_confirm)
    EditText passwordConfirm;
    @BindView(R.id.et_oldPassword)
    EditText oldPassword;
    @BindView(R.id.btn_submit)
    Button submit;
    private String newPasswd;
    private String newPasswdConfirm;
    private String oldPasswd;

    @Override
    protected int initLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("修改密码");
        submit.setOnClickListener(this);
        // Any edit in any of the three fields re-checks all three, since afterTextChanged reads
        // every field rather than only the edited one.
        oldPassword.addTextChangedListener(this);
        password.addTextChangedListener(this);
        passwordConfirm.addTextChangedListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Values are read again here rather than taken from the fields set by
                // afterTextChanged.
                newPasswd = password.getText().toString().trim();
                newPasswdConfirm = passwordConfirm.getText().toString().trim();
                oldPasswd = oldPassword.getText().toString().trim();
                // Once afterTextChanged has enabled the button, both entries are non-empty. For
                // example, abc123 against abc124 shows the mismatch toast and sends nothing.
                if ((!newPasswd.isEmpty() && !newPasswdConfirm.isEmpty()) && !newPasswd.equals(newPasswdConfirm)) {
                    ToastUtil.showToastSync(mContext, "两次输入新密码不一致");
                    break;
                }
                HashMap<String, Object> map = new HashMap<>();
                // The confirm entry is checked locally only and is not put in the request.
                map.put("newPasswd", newPasswd);
                map.put("oldPassword", oldPasswd);
                requestPut("mine/changePwd", map, new DxmCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        if (baseBean.getCode() == 0) {

                            finish();
                        }
                        // Runs on every success callback, so the message is shown whether or not
                        // the change went through.
                        ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                break;
        }
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        newPasswd = password.getText().toString().trim();
        newPasswdConfirm = passwordConfirm.getText().toString().trim();
        oldPasswd = oldPassword.getText().toString().trim();
        // Lengths are counted after trimming, so six spaces count as zero. For example, an old
        // password of 12345 keeps the button disabled.
        if (newPasswd.length() < 6 || newPasswdConfirm.length() < 6 || oldPasswd.length() < 6) {
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.button_cant_login);
        } else {
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.button_backdrop_login);
        }
    }
}
