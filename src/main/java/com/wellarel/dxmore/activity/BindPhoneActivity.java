/*
 * Lets the user bind a new phone number. A text watcher enables or greys out the send-code and
 * confirm buttons as the two inputs change. The send-code button requests an SMS code and starts a
 * 60-second countdown, and the confirm button submits the number and the code. The phone and vCode
 * fields are refilled from the inputs on every edit and every click, and the request methods read
 * them from there. The onTime flag is shared by the countdown and the text watcher, so editing the
 * number during a countdown does not re-enable the send button. On a successful bind the returned
 * user info is stored locally, a change_phone event is posted and the screen closes.
 */
package com.wellarel.dxmore.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.LoadingDialogUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

//绑定手机
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener , TextWatcher {

    @BindView(R.id.et_binding_phone)//电话号
    EditText etBindingPhone;
    @BindView(R.id.et_login_person_verification_code)//验证码
    EditText etLoginPersonVerificationCode;
    @BindView(R.id.btn_send_code)//发送验证码
    TextView btnSendCode;
    @BindView(R.id.tv_login_person_enter)//确定
    TextView tvLoginPersonEnter;

    @BindView(R.id.tv_app_bar_title)
    TextView title;

    /**
     * True while the countdown is showing. It is set on each tick, cleared by onFinish and
     * cancelTimer, and read by afterTextChanged.
     */
    private boolean onTime=false;

    private String phone;
    private String vCode;

    @Override
    protected void initView() {
        // Binding must come before the listener calls below, because it assigns the view fields
        // they use.
        ButterKnife.bind(this);
        title.setText("绑定手机");
        btnSendCode.setOnClickListener(this);
        tvLoginPersonEnter.setOnClickListener(this);

        // Both inputs share one watcher, so afterTextChanged re-reads both fields whichever one
        // was edited.
        etBindingPhone.addTextChangedListener(this);
        etLoginPersonVerificationCode.addTextChangedListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_send_code:
                phone = etBindingPhone.getText().toString().trim();
                // The send button is enabled on length 11 alone, so this format check is what
                // rejects an 11-character string that isMobile refuses.
                if(!FormatUtil.isMobile(phone)){
                    ToastUtil.showToast(mContext,"请正确填写手机号!");
                    return;
                }
                sendMsgPhone();
                break;
            case R.id.tv_login_person_enter:
                phone = etBindingPhone.getText().toString().trim();
                if(!FormatUtil.isMobile(phone)){
                    ToastUtil.showToast(mContext,"请正确填写手机号!");
                    return;
                }

                vCode = etLoginPersonVerificationCode.getText().toString().trim();
                // Only emptiness is checked here. The four-character code length is enforced by
                // keeping the confirm button disabled in afterTextChanged.
                if( TextUtils.isEmpty(vCode)){
                    ToastUtil.showToast(mContext,"请正确填写验证码!");
                    return;
                }
                bindPhone();

                break;
        }
    }

    private void sendMsgPhone(){
        // The dialog is dismissed in both onSuccess and onError, since onStart and onFinish do
        // nothing.
        LoadingDialogUtil.show(BindPhoneActivity.this);
        //获取验证码
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone",phone);
        map.put("checkType",0);
        requestGet("login/sendMsg", map, true,new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                LoadingDialogUtil.dismiss();
                // The countdown starts only when the server answers code 0, so a rejected request
                // leaves the button clickable for another try.
                if(baseBean.getCode()==0){
                    // runOnUiThread starts the timer on the main thread whichever thread delivers
                    // this callback.
                    BindPhoneActivity.this.runOnUiThread(() -> {
                        BindPhoneActivity.this.startTimer();
                    });
                }else {
                    ToastUtil.showToastSync(BindPhoneActivity.this.mContext, baseBean.getMsg());
                }
            }

            @Override
            public void onError() {
                LoadingDialogUtil.dismiss();
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * Sends the number and code that onClick just read and validated. Unlike sendMsgPhone, it
     * shows no loading dialog.
     */
    private void bindPhone(){
        //更新手机号
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code",vCode);
        requestPut("login/updatePhone",map, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if(baseBean.getCode()==0){
                    // The returned userInfo replaces the stored copy under the same key, and
                    // change_phone listeners get the number from this object rather than the typed
                    // one.
                    UserInfoBean data = baseBean.getData().getObject("userInfo", UserInfoBean.class);
                    SPUtil.saveData(BindPhoneActivity.this.mContext, "userInfo", JSONObject.toJSONString(data));
                    EventBus.getDefault().post(new EventEntity(0, "change_phone", new JSONObject().fluentPut("phone", data.getMobile())));
                    BindPhoneActivity.this.finish();
                }
                // The server message is shown for success and failure alike.
                ToastUtil.showToastSync(BindPhoneActivity.this.mContext,baseBean.getMsg());
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });

    }


    /**
     * Counts down 60 seconds in 1-second steps.
     */
    final private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59,998 ms gives 59. A last tick under 1,000 ms
            // gives 0, and that case resets the button at once instead of showing 0s.
            long time = millisUntilFinished / 1000;
            if(time==0){
                downTimer.onFinish();
                return;
            }
            onTime=true;
            btnSendCode.setTextColor(ContextCompat.getColor(mContext,R.color.color999));
            String txt = "已发送<font color='#A93939'>"+time+"</font>s";
            btnSendCode.setText(Html.fromHtml(txt));
            btnSendCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the ready state. It may run twice, once from onTick at 0 and once from the
            // timer itself, which only repeats the same settings.
            onTime=false;
            btnSendCode.setText("发送验证码");
            btnSendCode.setEnabled(true);
            btnSendCode.setTextColor(ContextCompat.getColor(mContext,R.color.theme));
        }
    };


    /**
     * 开始计时
     */
    public void startTimer() {
        if (downTimer != null) {
            downTimer.start();
        }
    }


    /**
     * 取消计时
     */
    public void cancelTimer() {
        // Clearing onTime here matters because cancel does not call onFinish, so the flag would
        // otherwise stay true.
        onTime=false;
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from touching the views after the activity is destroyed.
        cancelTimer();
    }

    //返回
    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        this.cancelTimer();
        this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        phone = etBindingPhone.getText().toString().trim();
        vCode = etLoginPersonVerificationCode.getText().toString().trim();

        // 判断手机号 （未在计时，可点击；非11位，不可点击）
        if (phone.length()==11){
            // While counting down, the send button is left as the timer set it.
            if (!onTime){//没有在计时
                btnSendCode.setTextColor(ContextCompat.getColor(mContext,R.color.theme));
                btnSendCode.setEnabled(true);
            }
        }else {
            // Any length other than 11 greys out the send button, even during a countdown.
            btnSendCode.setTextColor(ContextCompat.getColor(mContext,R.color.color999));
            btnSendCode.setEnabled(false);
        }

        // 判断手机号和验证码，决定确定按钮是否可以点击
        if ( phone.length() == 11 && FormatUtil.isMobile(phone)&& vCode.length()==4) {
                tvLoginPersonEnter.setEnabled(true);
                tvLoginPersonEnter.setBackgroundResource(R.drawable.button_backdrop_login);
        } else {
            tvLoginPersonEnter.setEnabled(false);
            tvLoginPersonEnter.setBackgroundResource(R.drawable.button_cant_login);
        }
    }
}
