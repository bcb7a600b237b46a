/*
 * Shows the account page: the name, the membership type or expiry, the points and the app version
 * come from user info stored through SPUtil and are painted in onResume, while each menu row or
 * button opens another screen. ButterKnife binds the views in onCreateView before initData and
 * initListener run, because the listeners are attached to those bound fields. initData parses the
 * stored system config once into sysConfig, which the notes handler and the contact handler read.
 * Pull-to-refresh asks the server for fresh user info, saves it, then calls onResume again so the
 * labels repaint from storage. checkUpdate runs the version check on its own.
 */
package com.wellarel.dxmore.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.BlackListActivity;
import com.wellarel.dxmore.activity.BonusActivity;
import com.wellarel.dxmore.activity.ChargeActivity;
import com.wellarel.dxmore.activity.MineFunctionSetActivity;
import com.wellarel.dxmore.activity.MineInviteActivity;
import com.wellarel.dxmore.activity.MinePermissionSetActivity;
import com.wellarel.dxmore.activity.MinePolicyActivity;
import com.wellarel.dxmore.activity.MineSafeActivity;
import com.wellarel.dxmore.activity.MineUserInfoActivity;
import com.wellarel.dxmore.activity.WebViewActivity;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.UpdateEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.FormatUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Objects;

/**
 * mContext and requestGet are not declared here, so they come from BaseFragment; each request
 * reports back through a DxmoreCallBack with onStart, onSuccess, onError and onFinish.
 */
public class MineFragment extends BaseFragment {
    @BindView(R.id.sr_mine_refresh)
    SwipeRefreshLayout mineSwipeRefreshLayout;

    @BindView(R.id.tv_check_update)
    MenuStyleTextView TVCheckUpdate; // 检查更新

    @BindView(R.id.expire_time)
    TextView TVExpireTime; // 有效期至

    @BindView(R.id.tv_bonus)
    TextView TVBonus; // 积分

    @BindView(R.id.tv_user_name)
    TextView TVUserName; // 用户名称

    @BindView(R.id.contact_us)
    TextView TVContactUs; // 联系我们

    @BindView(R.id.version_name)
    TextView TVVersionName; // 版本号

    @BindView(R.id.rl_function_set)
    MenuStyleTextView TVFunctionSet; // 功能设置

    @BindView(R.id.btn_charge)
    Button BTCharge; // 充值

    @BindView(R.id.btn_bonus)
    Button BTBonus; // 积分

    @BindView(R.id.rl_policy)
    MenuStyleTextView RL_policy;

    @BindView(R.id.rl_person_info)
    MenuStyleTextView RL_person_info; // 个人信息

    @BindView(R.id.rl_safe)
    MenuStyleTextView RL_safe; // 安全中心

    @BindView(R.id.rl_invite)
    MenuStyleTextView rlInvite; // 分享邀请

    @BindView(R.id.tv_problem) // 注意事项
    MenuStyleTextView problem;

    @BindView(R.id.tv_permission) // 权限申请
    MenuStyleTextView permission;
    @BindView(R.id.rl_black_list)
    MenuStyleTextView RLBlackList;

    /**
     * Set only in initData, so it changes only when the view is created again; null means no
     * usable config, and both handlers that read it check for that first.
     */
    private JSONObject sysConfig;

    /**
     * Holds the latest update dialog; each 301 response from checkUpdate builds a new one and
     * replaces the old reference.
     */
    private BottomCenterDialog bottomCenterDialog;


    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding has to come first: initListener dereferences the bound fields, which stay null
        // until this call fills them.
        ButterKnife.bind(this, view);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        // Parses the config string that SPUtil saved under "sysConfig"; the click handlers below
        // treat a null result as config not available.
        sysConfig = JSONObject.parseObject((String) SPUtil.getData(mContext, "sysConfig", ""));
    }

    private void initListener() {
        // Pull-to-refresh calls login/updateUserInfo with no parameters; the server-error path,
        // the success path and the failure path each turn the spinner off.
        mineSwipeRefreshLayout.setOnRefreshListener(() ->
                requestGet("login/updateUserInfo", null, new DxmoreCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        // A non-zero code is a server-side rejection: the spinner stops, the
                        // server's message is shown, and the previously saved user info stays as
                        // it was.
                        if (baseBean.getCode() != 0) {
                            mineSwipeRefreshLayout.setRefreshing(false);
                            ToastUtil.showToastSync(mContext, baseBean.getMsg());
                            return;
                        }
                        // Save before repainting, because onResume reads user info back from
                        // SPUtil rather than from this response.
                        SPUtil.saveUserInfo(mContext, baseBean);
                        // The label updates are posted to the activity's UI thread; requireNonNull
                        // throws if the fragment has no activity by the time the response arrives.
                        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                            if (mineSwipeRefreshLayout.isRefreshing())
                                mineSwipeRefreshLayout.setRefreshing(false);
                            // Calling onResume directly reuses its painting code, so the name,
                            // points, expiry and version are redrawn from the data just saved.
                            onResume();
                            ToastUtil.showToastSync(mContext, "已刷新");
                        });

                    }

                    @Override
                    public void onError() {
                        // A network failure only stops the spinner; no message is shown and the
                        // stored data is kept.
                        mineSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFinish() {

                    }
                }));

        TVFunctionSet.setHintLeftIcon(R.drawable.icon_set);
        TVFunctionSet.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MineFunctionSetActivity.class);
            startActivity(intent);
        });
        problem.setHintLeftIcon(R.drawable.icon_important);
        problem.setOnClickListener(v -> {
            // Without config there is no notes URL to open, so a retry hint is shown instead of
            // the web view.
            if (sysConfig == null) {
                ToastUtil.showToast(mContext, "获取注意事项失败，请稍后重试~");
                return;
            }
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, WebViewActivity.class);
            bundle.putString("title", "注意事项");
            // WebViewActivity gets the page title and the URL taken from the config key
            // "sys.url.attention" through the extras bundle.
            bundle.putString("urlAddress", sysConfig.getString("sys.url.attention"));
            intent.putExtras(bundle);
            startActivity(intent);
        });

        permission.setHintLeftIcon(R.drawable.icon_permission);
        permission.setOnClickListener(v -> startActivity(new Intent(mContext, MinePermissionSetActivity.class)));
        RL_person_info.setHintLeftIcon(R.drawable.icon_info);
        RL_person_info.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MineUserInfoActivity.class);
            startActivity(intent);
        });

        RL_safe.setHintLeftIcon(R.drawable.icon_safe);
        RL_safe.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MineSafeActivity.class);
            startActivity(intent);
        });

        rlInvite.setHintLeftIcon(R.drawable.icon_invite);
        rlInvite.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MineInviteActivity.class);
            startActivity(intent);
        });

        TVCheckUpdate.setHintLeftIcon(R.drawable.icon_check_update);
        TVCheckUpdate.setOnClickListener(v -> checkUpdate());

        RL_policy.setHintLeftIcon(R.drawable.icon_policy);
        RL_policy.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MinePolicyActivity.class);
            startActivity(intent);
        });

        BTCharge.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, ChargeActivity.class);
            // Started for a result with request code 101, unlike the other entries, which use
            // plain startActivity.
            startActivityForResult(intent, 101);
        });

        BTBonus.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, BonusActivity.class);
            startActivity(intent);
        });

        TVContactUs.setOnClickListener(view -> {
            // The API handle is created before the config check; the chat request below needs both
            // an installed WeChat and the customer service values from sysConfig.
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
            if (sysConfig == null) {
                ToastUtil.showToast(mContext, "获取客服微信失败，请稍后重试~");
                return;
            }
            if (WXHelper.isWxAppInstalled(mContext, api)) {//微信是否安装
                // only WeChat versions from this API level support customer service chat
                if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    // The request carries the enterprise ID and the chat URL from the config keys
                    // customer.service.appId and customer.service.url.
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    req.corpId = sysConfig.getString("customer.service.appId"); // 企业 ID
                    req.url = sysConfig.getString("customer.service.url");
                    api.sendReq(req);
                }
            } else {
                ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
            }
        });

        RLBlackList.setHintLeftIcon(R.drawable.icon_black);
        RLBlackList.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, BlackListActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Sends the installed version code with plat 0 to login/checkUpdate and acts on the response
     * code: 0 means already current, 500 shows the server's message, and 301 opens the update
     * dialog; any other code gives no feedback, and onError is silent too.
     */
    protected void checkUpdate() {

        int versionCode = AppUtil.getVersionCode(mContext);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // For example, an installed build with version code 12 sends version=12 and plat=0 as
        // request parameters.
        params.put("version", versionCode);
        params.put("plat", 0);
        requestGet("login/checkUpdate", params, new DxmoreCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {

                    ToastUtil.showToastSync(mContext, "已经是最新版！");

                } else if (baseBean.getCode() == 500) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());

                } else if (baseBean.getCode() == 301) {
                    // Only the 301 branch reads the payload: the "version" member of the data
                    // object is converted to an UpdateEntity, which the dialog then shows.
                    UpdateEntity entity = baseBean.getData().getObject("version", UpdateEntity.class);

                    bottomCenterDialog = new BottomCenterDialog(mContext);
                    bottomCenterDialog.showUpdate(entity);
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }

        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on each return to the fragment and also when the refresh callback calls it; it only
     * reads stored user info, so it shows whatever SPUtil saved last.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserInfoBean data = SPUtil.getUserInfo(mContext);
        // With no stored user info the labels keep their earlier text and the user is asked to
        // sign in again.
        if (data == null) {
            ToastUtil.showToast(mContext, "获取用户信息失败，请退出重新登录！");
            return;
        }
        // Type 0 shows the ordinary-user label; any other type shows the expiry time, formatted by
        // FormatUtil, on a second line.
        if (data.getType() == 0) {
            TVExpireTime.setText("普通用户");
        } else {
            TVExpireTime.setText(String.format("有效期到 \n %s", FormatUtil.formatTime(data.getExpireTime())));
        }


        // Points go on the line below the caption, so a bonus of 350 shows as 积分 on one line and
        // 350 on the next.
        TVBonus.setText("积分\n" + data.getBonus());
        TVUserName.setText(data.getName());
        String versionName = AppUtil.getVersionName(mContext);
        TVVersionName.setText(String.format("版本号:%s", versionName));
    }
}
