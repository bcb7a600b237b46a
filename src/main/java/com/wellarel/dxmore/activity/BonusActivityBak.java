/*
 * Shows the user's points balance, daily rewarded-ad progress and a list of point-exchange items,
 * and earns or spends points through server calls. initView reads the cached config JSON and user
 * info through SPUtil, fills the header and builds the list adapter. initData starts TTAdSdk and,
 * once the adapter exists, fetches the exchange items. A watched rewarded video ends in a PUT to
 * mine/adEndAddBonus, and an exchange ends in a PUT to mine/bonusExchange; on success both save
 * the response through SPUtil, re-read userInfo from it on the UI thread and rebind the rows. The
 * shared userInfo field decides both the ad button state and whether each row's exchange button is
 * enabled.
 */
package com.wellarel.dxmore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.BonusExchangeEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.RewardBundleModel;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.DateUtils;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.util.WeChatShareUtils;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonusActivityBak extends BaseActivity {
    private final static String TAG = "BonusActivity";
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_app_bar_right)
    TextView rightBar;
    @BindView(R.id.tv_ad_time)
    TextView TVAdTime;
    @BindView(R.id.tv_bonus_cash)
    TextView TVBonusCash;
    @BindView(R.id.rv_bonus_exchange_list)
    RecyclerView recyclerView;
    @BindView(R.id.btn_look_ad)
    Button BTLookAd;
    @BindView(R.id.btn_share_wx_pengyouquan)
    Button BTShare;
    @BindView(R.id.ll_recharge)
    LinearLayout llRecharge;
    @BindView(R.id.tv_bonus_current)
    TextView tvBonus;
    /**
     * Latest user snapshot from SPUtil. updateAdButton and the adapter's convert both read it
     * without a null check, and it is replaced after every successful ad reward or exchange.
     */
    UserInfoBean userInfo;

    /**
     * Backing data for myAdapter. getExchangeList appends parsed items here and then notifies the
     * adapter, so the adapter must have been given this same list.
     */
    private final ArrayList<BonusExchangeEntity> exchangeList = new ArrayList<>();
    /**
     * Set only when TTAdSdk is already ready or its start callback succeeds; showVideoAd refuses
     * to load an ad while it is false.
     */
    private boolean isInit = false;
    /**
     * Points granted per watched ad, sent as the AdSlot reward amount and shown in the success
     * toast. initView replaces it with sys.ad.bonus from the config, where fastjson's getIntValue
     * yields 0 if the key is absent.
     */
    private int bonusPerAd = 10;
    BonusExchangeAdapter myAdapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_bonus;
    }

    @Override
    protected void initView() {
        // Fields must be bound before the title is set below. The EventBus registration comes
        // before either early return, so the unregister in onDestroy has a matching register.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        title.setText("积分兑换");
        // An empty config stops setup here and leaves userInfo and myAdapter null; initData then
        // skips the list fetch because myAdapter is null.
        String sysConfig = (String) SPUtil.getData(mContext, "sysConfig", "");
        if (sysConfig.isEmpty()) {
            ToastUtil.showToast(mContext, "获取配置失败，请重新登录！");
            return;
        }
        JSONObject sysConfigJson = JSONObject.parseObject(sysConfig);
        bonusPerAd = sysConfigJson.getIntValue("sys.ad.bonus");
        userInfo = SPUtil.getUserInfo(mContext);
        if (userInfo == null) {
            ToastUtil.showToast(mContext, "获取用户信息失败，请重试！");
            return;
        }
        tvBonus.setText(String.format(Locale.CHINA, "%d", userInfo.getBonus()));
        // The bracket shows getOcrNum out of a fixed 8, the same daily limit updateAdButton
        // checks; for example, 3 gives (3/8).
        TVAdTime.setText(String.format(Locale.CHINA, "(%d/8)", userInfo.getOcrNum()));
        updateAdButton();

        myAdapter = new BonusExchangeAdapter(R.layout.item_bonus_exchange, exchangeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(myAdapter);
        // Row taps do nothing; an exchange happens only through the button each row gets in
        // convert.
        myAdapter.setOnItemClickListener(((adapter, view, position) -> {
            //点击单行事件
        }));

        //积分明细
        rightBar.setOnClickListener(view -> startActivity(new Intent(BonusActivityBak.this.mContext, BonusDetailActivity.class)));

        //话费提现，联系客服
        TVBonusCash.setOnClickListener(view -> {
            // A WeChat API object is made on each tap. If WeChat is installed but too old for
            // customer-service chat, nothing happens and no toast is shown.
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER");
            boolean wxInstalled = WXHelper.isWxAppInstalled(mContext, api);
            if (wxInstalled) {
                //微信版本需支持打开客服会话
                if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    // 企业 ID 、chatUrl在后台设置
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    // The enterprise id and the chat URL are read from the config JSON captured
                    // when initView ran.
                    req.corpId = sysConfigJson.getString("customer.service.appId");
                    req.url = sysConfigJson.getString("customer.service.url");
                    api.sendReq(req);
                }
            } else {
                ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
            }
        });

        //分享到微信朋友圈
        BTShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instance is stored in the static weChatShareUtils field, and every later
                // call in this handler goes through that field.
                WeChatShareUtils.weChatShareUtils = WeChatShareUtils.getInstance(mContext);
                if (!WeChatShareUtils.weChatShareUtils.isSupportWX()) {
                    ToastUtil.showToast(mContext, "手机上微信版本不支持分享功能");
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
                // Shares a web link to the download URL with the logo as its thumbnail.
                // WXSceneTimeline sends it to Moments rather than to a chat.
                String webpageUrl = sysConfigJson.getString("sys.url.download");
                String webpageTitle = "一款永久免费的电销辅助APP~";
                String webpageDescription = "自动拨号！拍照识别！客户管理！统计分析！你也来使用吧";
                WeChatShareUtils.weChatShareUtils.shareUrl(webpageUrl, webpageTitle, bmp, webpageDescription, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    @Override
    protected void initData() {
        rightBar.setText("积分明细");
        // SDK start is asynchronous. isInit turns true only when success() fires later, and a
        // failure leaves it false, so showVideoAd shows its retry toast.
        if (!TTAdSdk.isSdkReady()) {
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId("PANGLE_APP_ID_PLACEHOLDER")
                    .appName("电销多多")
                    .titleBarTheme(1)
                    .allowShowNotify(true)//是否允许sdk展示通知栏提示
                    .debug(true)//测试阶段打开，可以通过日志排查问题，上线时去除该调用
                    .directDownloadNetworkType(4, 6, 5)
                    .supportMultiProcess(false)//是否支持多进程，true支持
                    .build();
            //初始化sdk
            TTAdSdk.init(mContext, config);
            //启动sdk
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    isInit = true;
                }

                @Override
                public void fail(int code, String msg) {

                }
            });
        } else {
            isInit = true;
        }
        //获取兑换列表（initView 未建好列表时不取）
        if (myAdapter != null) {
            getExchangeList();
        }
    }

    /**
     * 获取兑换列表
     */
    private void getExchangeList() {
        // Items under data.bonusExchangeList are parsed into BonusExchangeEntity (id, name, bonus
        // cost, day) and appended to exchangeList. A non-zero code only toasts the server message.
        requestGet("mine/bonusExchangeList", null, true, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                //处理兑换券
                JSONArray bonusExchangeList = baseBean.getData().getJSONArray("bonusExchangeList");
                for (Object element : bonusExchangeList) {
                    JSONObject item = (JSONObject) element;
                    BonusExchangeEntity entity = new BonusExchangeEntity(item.getIntValue("id"),
                            item.getString("name"),
                            item.getIntValue("bonus"),
                            item.getIntValue("day"));
                    exchangeList.add(entity);
                }
                // The notification is posted with runOnUiThread so it runs on the main thread,
                // whatever thread delivers this callback. With 3 parsed items it calls
                // notifyItemRangeInserted(0, 3).
                BonusActivityBak.this.runOnUiThread(() -> {
                    myAdapter.notifyItemRangeInserted(0, exchangeList.size());
                });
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
     * 展示激励广告
     */
    private void showVideoAd() {
        // Both the local flag and the SDK's own state must be ready; otherwise no ad request is
        // made.
        if (!isInit || !TTAdSdk.isSdkReady()) {
            ToastUtil.showToast(mContext, "初始化失败，请稍后重试！");
            return;
        }
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        //申请部分权限，如read_phone_state,防止获取不了imei时候，下载类广告没有填充的问题。
        ttAdManager.requestPermissionIfNecessary(mContext);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("AD_CODE_ID_PLACEHOLDER")
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途为实时加载
                .setRewardAmount(bonusPerAd)  //奖励数量
                .setRewardName("积分") //奖励名称
                .build();
        //请求广告，调用激励视频异步请求接口
        TTAdNative ttAdNative = ttAdManager.createAdNative(getApplicationContext());
        // Loading is asynchronous. onError only logs and toasts, while onRewardVideoAdLoad
        // attaches the interaction listener before calling showRewardVideoAd.
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, code + message);
                ToastUtil.showToastSync(mContext, "广告请求失败");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕
                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        //视频播放结束后，下发奖励的回调，rewardVerify为true代表激励有效
                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        //激励发放
                        RewardBundleModel rewardBundleModel = new RewardBundleModel(extraInfo);
                        String result = "Callback --> rewardVideoAd has onRewardArrived " +
                                "\n奖励是否有效：" + isRewardValid +
                                "\n奖励类型：" + rewardType +
                                "\n奖励名称：" + rewardBundleModel.getRewardName() +
                                "\n奖励数量：" + rewardBundleModel.getRewardAmount() +
                                "\n建议奖励百分比：" + rewardBundleModel.getRewardPropose();
                        Log.e(TAG, result);
                        if (!isRewardValid) {
                            Log.d(TAG, "发送奖励失败 code：" + rewardBundleModel.getServerErrorCode() + "\n msg：" + rewardBundleModel.getServerErrorMsg());
                            return;
                        }
                        if (rewardType == 0) {
                            Log.d(TAG, "普通奖励发放，name:" + rewardBundleModel.getRewardName() + "\namount:" + rewardBundleModel.getRewardAmount());
                        }
                        //奖励后为用户加积分,后端验证
                        HashMap<String, Object> map = new HashMap<>();
                        // The body carries a fixed Ecpm of 1000 and the summary text as content.
                        // When the response code is 0, the response is saved as the user info.
                        map.put("Ecpm", 1000);
                        map.put("content", result);
                        requestPut("mine/adEndAddBonus", map, new DxmCallBack() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(BaseNetBean baseBean) {
                                if (baseBean.getCode() == 0) {
                                    // lastAdTime is written only after the server accepts the
                                    // reward, so the 30-minute wait in updateAdButton counts from
                                    // a credited ad.
                                    SPUtil.saveUserInfoOnly(mContext, baseBean);
                                    //记录时间,回调函数里面不能有UI操作
                                    SPUtil.saveData(mContext, "lastAdTime", DateUtils.getTime());
                                    // All rows are rebound because each row's enabled state
                                    // compares the new balance with its cost.
                                    BonusActivityBak.this.runOnUiThread(() -> {
                                        userInfo = SPUtil.getUserInfo(mContext);
                                        tvBonus.setText(String.valueOf(userInfo.getBonus()));
                                        TVAdTime.setText(String.format(Locale.CHINA, "(%d/8)", userInfo.getOcrNum()));
                                        updateAdButton();
                                        myAdapter.notifyDataSetChanged();
                                        ToastUtil.showToast(mContext, "恭喜您获得" + bonusPerAd + "积分");
                                    });

                                }
                                // The server message is toasted whether or not the code was 0.
                                ToastUtil.showToastSync(mContext, baseBean.getMsg());
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }
                });
                //在获取到广告后展示
                ad.showRewardVideoAd(((Activity) mContext));
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {

            }
        });
    }

    /**
     * Each row shows a name and a cost, and its exchange button is enabled only when the current
     * balance covers that cost.
     */
    public class BonusExchangeAdapter extends BaseQuickAdapter<BonusExchangeEntity, BaseViewHolder> {

        public BonusExchangeAdapter(int layoutResId, List<BonusExchangeEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BonusExchangeEntity item) {
            TextView tv = holder.getView(R.id.tv_bonus_exchange_name);
            tv.setText(item.getName());
            tv = holder.getView(R.id.tv_bonus_exchange_number);
            tv.setText(String.format(Locale.CHINA, "%d积分", item.getBonus()));
            Button btBonus = holder.getView(R.id.btn_bonus_exchange);
            // For example, with 50 points an item costing 100 gets a gray, disabled 积分不足 button at
            // 14sp, while one costing 30 gets 兑换 at 18sp. The click listener is set only in the
            // enabled branch; a reused row that becomes disabled keeps its old listener, but a
            // disabled button receives no clicks.
            if (userInfo.getBonus() < item.getBonus()) {
                btBonus.setBackgroundResource(R.color.gray);
                btBonus.setText("积分不足");
                btBonus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btBonus.setEnabled(false);
                btBonus.setClickable(false);
            } else {
                btBonus.setBackgroundResource(R.color.bonus);
                btBonus.setText("兑换");
                btBonus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                btBonus.setEnabled(true);
                btBonus.setClickable(true);
                btBonus.setOnClickListener(v -> {
                    BottomCenterDialog centerDialog = new BottomCenterDialog(mContext);
                    // The listener goes on the object that showCenterDialog returns. It dismisses
                    // the dialog before sending the exchange request for this row's id.
                    centerDialog.showCenterDialog("操作提醒", "确定要兑换吗？", "取消", "确定").setOnClickListener(view -> {
                        centerDialog.bottomDialog.dismiss();
                        int detailId = item.getId();
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("detailId", detailId);
                        // On code 0 the response is saved as user info, and the balance and rows
                        // are refreshed on the UI thread. The ad counter and ad button are left
                        // unchanged.
                        requestPut("mine/bonusExchange", param, new DxmCallBack() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(BaseNetBean baseBean) {
                                if (baseBean.getCode() == 0) {
                                    SPUtil.saveUserInfoOnly(mContext, baseBean);
                                    BonusActivityBak.this.runOnUiThread(() -> {
                                        userInfo = SPUtil.getUserInfo(mContext);
                                        tvBonus.setText(String.valueOf(userInfo.getBonus()));
                                        myAdapter.notifyDataSetChanged();
                                    });
                                }
                                ToastUtil.showToastSync(mContext, baseBean.getMsg());
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    });
                });
            }
        }
    }

    /**
     * 根据每日点击广告次数，设置“广告按钮”状态，以防止一次性点击太多次
     */
    private void updateAdButton() {
        // Eight ads a day is the cap. At 8 or more the button stays disabled and no cooldown check
        // is made.
        if (userInfo.getOcrNum() >= 8) {
            BTLookAd.setText("已完成");
            BTLookAd.setEnabled(false);
            BTLookAd.setClickable(false);
        } else {
            // A missing, empty or unparseable lastAdTime leaves lastAdTime null, which skips the
            // wait and enables the button.
            String strLastAdTime = (String) SPUtil.getData(mContext, "lastAdTime", "");
            Date lastAdTime = null;
            if (strLastAdTime != null && (!strLastAdTime.isEmpty())) {
                try {
                    lastAdTime = DateUtils.parseDate(strLastAdTime, DateUtils.YYYY_MM_DD_HH_MM_SS);
                } catch (ParseException ignored) {
                }
            }
            //半小时为1800秒
            if (lastAdTime != null && DateUtils.differentMillissByMillisecond(lastAdTime, new Date()) < 30 * 60) {
                // Remaining minutes round the elapsed part up: an elapsed difference of 125 gives
                // ceil(125/60.0) = 3, so 30 - 3 = 27 minutes. The text is set once and changes
                // only when updateAdButton runs again.
                int nextTime = 30 - (int) Math.ceil(DateUtils.differentMillissByMillisecond(lastAdTime, new Date()) / 60.0);
                BTLookAd.setText(nextTime + "分钟后\n可参加");
                BTLookAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                BTLookAd.setEnabled(false);
                BTLookAd.setClickable(false);
            } else {
                // The click listener is attached only in this branch; the disabled branches rely
                // on setEnabled(false) to block taps.
                BTLookAd.setText("去参加");
                BTLookAd.setEnabled(true);
                BTLookAd.setClickable(true);
                //看视频集积分按钮事件
                BTLookAd.setOnClickListener(v -> showVideoAd());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made at the start of initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The binding class calls this through a debouncing click listener on rl_app_bar_back; like
     * onBackPressed, it only finishes the screen.
     */
    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }
}
