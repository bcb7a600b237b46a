/*
 * Shows the user's own invite code, lets a user who has no inviter on record enter one, and offers
 * a QR code and a share button for the download link. initView reads the cached sysConfig JSON and
 * user info from SPUtil, chooses which invite section is visible and renders the QR code; initData
 * then wires the submit and share buttons to onClick. Submitting sends the entered code through
 * requestPut and, on result code 0, stores the returned user info and closes the screen. EventBus
 * registration in initView and unregistration in onDestroy must stay paired.
 */
package com.wellarel.dxmore.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.QRCodeUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.WeChatShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineInviteActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_invite_code)
    TextView tvInviteCode;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.ll_input_invite_code)
    LinearLayout llInputCode;
    @BindView(R.id.tv_invited)
    TextView tvInvited;
    @BindView(R.id.bt_submit_invite)
    Button btSubmit;
    @BindView(R.id.btn_share)
    Button btShare;
    @BindView(R.id.et_invite_code)
    EditText etCode;
    @BindView(R.id.to_input_invite) //输入邀请码条目
            LinearLayout LLInputInvite;
    @BindView(R.id.iv_invitation)
    ImageView ivInvitation;

    /**
     * Download URL from the cached system config under sys.url.download; it is both the QR code
     * content and the shared link, so it must be set in initView before any share click.
     */
    private String inviteUrl;
    @OnClick(R.id.rl_app_bar_back)
    public void leftClick(){
        finish();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initView() {
        // Binding must come first: every @BindView field used below is null until this call
        // returns.
        ButterKnife.bind(this);
        title.setText("邀请好友");
        // The config is cached as one JSON string under the key sysConfig; only the
        // sys.url.download entry is kept here.
        inviteUrl = JSONObject.parseObject((String) SPUtil.getData(mContext, "sysConfig", "")).getString("sys.url.download");
        UserInfoBean userInfoEntity = SPUtil.getUserInfo(mContext);
        tvInviteCode.setText(userInfoEntity.getInviteCode());
        // No inviter code (null or empty) means the entry row is shown and the invited label
        // hidden; otherwise the entry row is hidden and the label shows the code the user was
        // invited with.
        if (userInfoEntity.getBeinviteCode() == null || userInfoEntity.getBeinviteCode().isEmpty()) {
            LLInputInvite.setVisibility(View.VISIBLE);
            tvInvited.setVisibility(View.GONE);
        } else {
            LLInputInvite.setVisibility(View.GONE);
            String inviteString = String.format("您已被邀请,邀请码：%s", userInfoEntity.getBeinviteCode());
            tvInvited.setText(inviteString);
            tvInvited.setVisibility(View.VISIBLE);
        }

        //创建二维码
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_logo_round_256);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The QR image is square and half the screen width, e.g. a 1080 px wide display gives a
        // 540 x 540 bitmap, with the round logo passed along to QRCodeUtil.
        Bitmap bitmap = QRCodeUtil.createQRImage(inviteUrl, width / 2, width / 2, logo);
        ivInvitation.setImageBitmap(bitmap);

        // EventBus rejects registering a class with no @Subscribe method, which is why the empty
        // subscriber at the end of the class is kept.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Listeners are attached here, so button clicks reach onClick only after initData has run.
        btSubmit.setOnClickListener(this);
        btShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit_invite: {
                String inviteCode = etCode.getText().toString();
                // Codes shorter than eight characters stop here with a toast and no request is
                // sent; e.g. 7 characters is rejected, 8 or more go to the server.
                if (inviteCode.isEmpty() || inviteCode.length() < 8) {
                    ToastUtil.showToastSync(mContext, "邀请码格式有误！");
                    return;
                }
                HashMap<String, Object> paramsMap = new HashMap<>();
                // Sent as a PUT to mine/invite with the code under the key invite.
                paramsMap.put("invite", etCode.getText().toString());
                requestPut("mine/invite", paramsMap, new DxmCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(BaseNetBean info) {
                        // Only code 0 counts as accepted: the response is saved as the cached user
                        // info and the screen closes; the server message is toasted whether or not
                        // the code was accepted.
                        if (0 == info.getCode()) {
                            SPUtil.saveUserInfoOnly(mContext, info);
                            finish();
                        }
                        ToastUtil.showToastSync(mContext, info.getMsg());
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            }
            case R.id.btn_share: {
                // The instance is stored in the static weChatShareUtils field on each click and
                // read back from there for the calls below.
                WeChatShareUtils.weChatShareUtils = WeChatShareUtils.getInstance(mContext);
                // If the installed client cannot share, the user gets a toast and nothing is sent.
                if (!WeChatShareUtils.weChatShareUtils.isSupportWX()) {
                    ToastUtil.showToast(mContext, "手机上微信版本不支持分享功能");
                    return;
                }
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo_round_256);
                // Shares inviteUrl with two fixed promotional texts and the logo bitmap, targeting
                // WXSceneSession, the chat-session scene of SendMessageToWX.
                WeChatShareUtils.weChatShareUtils.shareUrl(inviteUrl, "一款永久免费的电销辅助APP~", thumb,
                        "自动拨号！拍照识别！客户管理！统计分析！快来免费使用吧", SendMessageToWX.Req.WXSceneSession);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView so the bus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Receives EventEntity posts on the main thread and ignores them; its presence is what lets
     * the registration in initView succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {

    }


}
