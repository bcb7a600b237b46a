/*
 * Shows the user's bonus points, lets them earn points by watching rewarded video ads under a
 * daily cap and a cooldown, and lists rewards that points can be exchanged for. initView reads the
 * stored system config and user from SPUtil, fills the header texts and builds the exchange list,
 * and initData starts the ad SDK and fetches the list from the server. Watching an ad runs from
 * updateAdButton's click listener through showVideoAd to onRewardArrived, which reports the ad's
 * eCPM to the server and stores the returned user. userInfo, re-read from SPUtil after each
 * successful server reply, is the shared state that the ad button, the balance text and every list
 * row are drawn from.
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
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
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
import com.wellarel.dxmore.util.LoadingDialogUtil;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonusActivity extends BaseActivity {
    private static final String TAG = "BonusActivity";

    /**
     * Backing list handed to the adapter when it is built; getExchangeList appends the server rows
     * to this same list and then notifies the adapter.
     */
    private final ArrayList<BonusExchangeEntity> exchangeList = new ArrayList<>();
    /**
     * Current user as last stored by SPUtil, replaced after each successful ad reward or exchange
     * so that updateAdButton and the adapter's convert compare against the new balance and ad
     * count.
     */
    UserInfoBean userInfo;
    BonusExchangeAdapter myAdapter;
    private TTRewardVideoAd mttRewardVideoAd;
    @BindView(R.id.btn_share_wx_pengyouquan)
    Button BTShare;
    @BindView(R.id.btn_look_ad)
    Button BTLookAd;
    @BindView(R.id.tv_ad_time)
    TextView TVAdTime;
    @BindView(R.id.tv_bonus_per_ad)
    TextView TVBonusPerAd;
    @BindView(R.id.tv_bonus_cash)
    TextView TVBonusCash;
    @BindView(R.id.tv_bonus_current)
    TextView tvBonus;
    @BindView(R.id.tv_bonus_max_time)
    TextView TVBonusMaxTime;
    @BindView(R.id.ll_recharge)
    LinearLayout llRecharge;
    @BindView(R.id.rv_bonus_exchange_list)
    RecyclerView recyclerView;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_app_bar_right)
    TextView rightBar;
    /**
     * Becomes true only once the ad SDK reports ready, either at once in initData or in the start
     * success callback; showVideoAd refuses to load an ad while it is false.
     */
    private boolean isInit = false;
    /**
     * Daily ad cap, overwritten from the stored config in initView; it keeps 8 only when initView
     * returns before reading the config.
     */
    private int maxAdTime = 8;
    /**
     * Set to false before each ad load and to true only when onRewardArrived gets a valid reward,
     * so onAdClose can tell a rewarded close from an unrewarded one.
     */
    private boolean rewardValid = false;
    /**
     * Points granted for the last ad, taken from the server's reply to the reward report; reset to
     * 0 before each load so a value from an earlier ad is not shown again.
     */
    private int adLogBonus = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_bonus;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Registered before the early returns below, so the matching unregister in onDestroy
        // always has a registration to undo.
        EventBus.getDefault().register(this);
        title.setText("积分兑换");

        // The stored config JSON holds the ad cap, the customer service ids and the download link,
        // so without it the screen stops here and myAdapter stays null.
        String sysConfig = (String) SPUtil.getData(mContext, "sysConfig", "");
        if (sysConfig.isEmpty()) {
            ToastUtil.showToast(mContext, "获取配置失败，请重新登录！");
            return;
        }
        JSONObject sysConfigJson = JSONObject.parseObject(sysConfig);
        // fastjson's getIntValue gives 0 when the key is absent, and a cap of 0 makes
        // updateAdButton show the ad task as finished for any ad count.
        maxAdTime = sysConfigJson.getIntValue("sys.ad.max");

        // Without a stored user the method stops before the header texts, the ad button and the
        // adapter are set up.
        userInfo = SPUtil.getUserInfo(mContext);
        if (userInfo == null) {
            ToastUtil.showToast(mContext, "获取用户信息失败，请重试！");
            return;
        }

        TVBonusMaxTime.setText(String.format(Locale.CHINA, "(每天最多%d次，看满%d次额外赠送20积分！)", maxAdTime, maxAdTime));
        tvBonus.setText(String.format(Locale.CHINA, "%d", userInfo.getBonus()));

        // Shows today's watched ads against the cap, e.g. 3 ads with a cap of 8 reads "(3/8)".
        TVAdTime.setText(String.format(Locale.CHINA, "(%d/%d)", userInfo.getOcrNum(), maxAdTime));
        updateAdButton();

        // The adapter is only created here, after the config and user checks pass, which is what
        // the null check in initData relies on.
        myAdapter = new BonusExchangeAdapter(R.layout.item_bonus_exchange, exchangeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener((adapter, view, position) -> {
        });

        rightBar.setOnClickListener(v -> {
            //积分明细
            Intent intent = new Intent(mContext, BonusDetailActivity.class);
            startActivity(intent);
        });

//        充值
        TVBonusCash.setOnClickListener(v -> {
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
            if (WXHelper.isWxAppInstalled(mContext, api)) {
                // The customer service request is only sent when the installed WeChat reports at
                // least the required API level; below it the click does nothing and shows no
                // message.
                int wxSdkVersion = api.getWXAppSupportAPI();
                // minimum WeChat API level for the customer service chat
                if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    //固定写法
                    req.corpId = sysConfigJson.getString("customer.service.appId");
                    //客服url必须完整准确
                    req.url = sysConfigJson.getString("customer.service.url");
                    api.sendReq(req);
                }
            } else {
                ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
            }
        });

        BTShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the instance in a static field of WeChatShareUtils, and the calls below
                // go through that field.
                WeChatShareUtils.weChatShareUtils = WeChatShareUtils.getInstance(mContext);
                if (!WeChatShareUtils.weChatShareUtils.isSupportWX()) {
                    ToastUtil.showToast(mContext, "手机上微信版本不支持分享功能");
                    return;
                }
                Bitmap sharebmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
                String url = sysConfigJson.getString("sys.url.download");
                // This local string shadows the activity's title TextView inside the listener.
                String title = "一款永久免费的电销辅助APP~";
                String description = "自动拨号！拍照识别！客户管理！统计分析！你也来使用吧";
                // Shares the download link from the config as a link card, with the app logo as
                // thumbnail, to the WeChat timeline scene.
                WeChatShareUtils.weChatShareUtils.shareUrl(url, title, sharebmp, description, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    @Override
    protected void initData() {
        rightBar.setText("积分明细");

        // Initialises and starts the ad SDK only when it is not ready yet; when it already is,
        // isInit is set directly in the else branch.
        if (!TTAdSdk.isSdkReady()) {
            TTAdSdk.init(this,
                    new TTAdConfig.Builder()
                            .appId("YOUR_PANGLE_APP_ID")
                            .useMediation(true) //开启聚合功能
                            .supportMultiProcess(false)
                            .debug(false)
                            .appName("电销多多")
                            .titleBarTheme(1)
                            .allowShowNotify(true)
                            .directDownloadNetworkType(4, 5, 6)
                            .customController(new TTCustomController() {
                                // Every override in this controller returns the superclass answer,
                                // so the SDK gets the default privacy and device-data decisions.
                                @Override
                                public boolean isCanUseLocation() {
                                    return super.isCanUseLocation();
                                }

                                @Override
                                public LocationProvider getTTLocation() {
                                    return super.getTTLocation();
                                }

                                @Override
                                public boolean alist() {
                                    return super.alist();
                                }

                                @Override
                                public boolean isCanUsePhoneState() {
                                    return super.isCanUsePhoneState();
                                }

                                @Override
                                public String getDevImei() {
                                    return super.getDevImei();
                                }

                                @Override
                                public boolean isCanUseWifiState() {
                                    return super.isCanUseWifiState();
                                }

                                @Override
                                public String getMacAddress() {
                                    return super.getMacAddress();
                                }

                                @Override
                                public boolean isCanUseWriteExternal() {
                                    return super.isCanUseWriteExternal();
                                }

                                @Override
                                public String getDevOaid() {
                                    return super.getDevOaid();
                                }

                                @Override
                                public boolean isCanUseAndroidId() {
                                    return super.isCanUseAndroidId();
                                }

                                @Override
                                public IMediationPrivacyConfig getMediationPrivacyConfig() {
                                    return super.getMediationPrivacyConfig();
                                }

                                @Override
                                public String getAndroidId() {
                                    return super.getAndroidId();
                                }

                                @Override
                                public boolean isCanUsePermissionRecordAudio() {
                                    return super.isCanUsePermissionRecordAudio();
                                }

                                @Override
                                public Map<String, Object> userPrivacyConfig() {
                                    return super.userPrivacyConfig();
                                }
                            })
                            .build());

            // isInit turns true only in success; after fail it stays false and showVideoAd shows
            // the "初始化失败" toast instead of loading.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: " + TTAdSdk.isSdkReady());
                    isInit = true;
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                }
            });
        } else {
            isInit = true;
        }

        // initView makes the list's adapter only once config and user are stored.
        if (myAdapter != null) {
            getExchangeList();
        }
    }

    /**
     * Appends to exchangeList and then reports an insert starting at position 0. This only lines up
     * with the adapter while the list was empty before the call, which holds because initData
     * calls it once.
     */
    private void getExchangeList() {
        requestGet("mine/bonusExchangeList", null, true,
                new DxmCallBack() {
                    @Override
                    public void onSuccess(BaseNetBean response) {
                        // A non-zero code is treated as failure and the server message is shown
                        // instead of touching the list.
                        if (response.getCode() != 0) {
                            ToastUtil.showToastSync(mContext, response.getMsg());
                            return;
                        }
                        JSONArray jsonArray = response.getData().getJSONArray("bonusExchangeList");
                        // JSONArray is a list of plain Objects, so it is cast through a raw
                        // Iterable to walk its entries as JSONObjects.
                        for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) jsonArray) {
                            BonusExchangeEntity entity = new BonusExchangeEntity(
                                    jsonObject.getIntValue("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getIntValue("bonus"),
                                    jsonObject.getIntValue("day"));
                            exchangeList.add(entity);
                        }
                        // The adapter is only notified on the UI thread, whichever thread delivers
                        // the network response.
                        runOnUiThread(() -> myAdapter.notifyItemRangeInserted(0, exchangeList.size()));
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    private void showVideoAd() {
        // Both the flag set by this activity's start callback and the SDK's own readiness must
        // hold before a load is attempted.
        if (!isInit || !TTAdSdk.isSdkReady()) {
            ToastUtil.showToast(mContext, "初始化失败，请稍后重试！");
            return;
        }
        LoadingDialogUtil.show(this, false);

        // Both reward fields are cleared before the load so a close without a new valid reward
        // reports failure rather than an earlier ad's result.
        rewardValid = false;
        adLogBonus = 0;

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(mContext);
        TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("103180548")
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // The loading dialog shown above is closed by onRewardVideoAdLoad or onError of this
        // listener.
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                LoadingDialogUtil.dismiss();
                Log.e(TAG, code + message);
                ToastUtil.showToastSync(mContext, "广告请求失败");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // Kept in the field because getEcpm reads the shown ad's eCPM from
                // mttRewardVideoAd when the reward arrives.
                mttRewardVideoAd = ttRewardVideoAd;
                // The interaction listener is attached before showRewardVideoAd below, so the
                // show, reward and close callbacks of this ad reach it.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        //激励视频广告打开
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    // adLogBonus is only filled by the reply to mine/adEndAddBonus. Until that
                    // reply arrives it is still the 0 set in showVideoAd.
                    @Override
                    public void onAdClose() {
                        //激励视频广告关闭
                        if (!rewardValid) {
                            ToastUtil.showToastSync(mContext, "获取奖励失败~");
                            return;
                        }
                        ToastUtil.showToastSync(mContext, "获得" + adLogBonus + "个积分~");
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onVideoError() {
                        //视频播放失败
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        RewardBundleModel rewardBundleModel = new RewardBundleModel(extraInfo);
                        // An invalid reward only logs the SDK's server error and returns with
                        // rewardValid still false, so the later close shows "获取奖励失败~" and nothing
                        // is reported to the server.
                        if (!isRewardValid) {
                            Log.d(TAG, "发送奖励失败 code：" + rewardBundleModel.getServerErrorCode() + "\n msg：" + rewardBundleModel.getServerErrorMsg());
                            return;
                        }
                        // Reward type 0 is only logged; any valid reward type goes on to the
                        // server report below.
                        if (rewardType == 0) {
                            Log.d(TAG, "普通奖励发放，name:" + rewardBundleModel.getRewardName() + "\n" + "amount:" + rewardBundleModel.getRewardAmount());
                        }

                        rewardValid = true;

                        // getEcpm returns a map whose "ecpm" entry is a boxed Float, which is what
                        // lets the cast to float unbox it.
                        Map<String, Object> ecpmMap = getEcpm();
                        float ecpm = (float) ecpmMap.get("ecpm");
                        String content = (String) ecpmMap.get("msg");

                        Log.e(TAG, content);

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("Ecpm", ecpm);
                        params.put("content", content);
                        // The server decides how many points this ad is worth from the eCPM and
                        // the descriptive text sent here; a non-zero reply code changes nothing
                        // locally.
                        requestPut("mine/adEndAddBonus", params, new DxmCallBack() {
                            @Override
                            public void onSuccess(BaseNetBean response) {
                                if (response.getCode() == 0) {
                                    // The bonus read here is what onAdClose shows, if the close
                                    // comes after this reply.
                                    adLogBonus = response.getData().getIntValue("bonus");
                                    SPUtil.saveUserInfoOnly(mContext, response);
                                    // Storing the current time starts the cooldown that
                                    // updateAdButton reads back as lastAdTime.
                                    SPUtil.saveData(mContext, "lastAdTime", DateUtils.getTime());
                                    runOnUiThread(() -> {
                                        userInfo = SPUtil.getUserInfo(mContext);
                                        tvBonus.setText(String.valueOf(userInfo.getBonus()));
                                        TVAdTime.setText(String.format(Locale.CHINA, "(%d/%d)", userInfo.getOcrNum(), maxAdTime));
                                        updateAdButton();
                                        // Every row's exchange button depends on the new balance,
                                        // so the whole list is redrawn rather than single rows.
                                        myAdapter.notifyDataSetChanged();
                                    });
                                }


                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onStart() {

                            }
                        });
                    }

                    @Override
                    public void onSkippedVideo() {
                        //视频播放被跳过
                    }
                });
                // Shown straight away from the cached callback; mContext is cast to Activity
                // because the SDK needs an activity to show the video.
                ttRewardVideoAd.showRewardVideoAd((Activity) mContext);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Dismisses the loading dialog opened in showVideoAd. onError is the only other
                // place that dismisses it.
                LoadingDialogUtil.dismiss();
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    private void updateAdButton() {
        // Once today's ad count reaches the cap, e.g. 8 of 8, the button is disabled with "已完成"
        // and gets no click listener.
        if (userInfo.getOcrNum() >= maxAdTime) {
//            视频数满足不能再看
            BTLookAd.setText("已完成");
            BTLookAd.setEnabled(false);
            BTLookAd.setClickable(false);
        } else {
            // lastAdTime is written by the reward reply in showVideoAd in the format parsed below.
            String lastTimeStr = (String) SPUtil.getData(mContext, "lastAdTime", "");
            Date lastTime = null;
            if (lastTimeStr != null && !lastTimeStr.isEmpty()) {
                try {
                    // A parse failure is ignored and leaves lastTime null, which falls through to
                    // the enabled "去参加" state.
                    lastTime = DateUtils.parseDate(lastTimeStr, DateUtils.YYYY_MM_DD_HH_MM_SS);
                } catch (ParseException e) {
                }
            }
            // Within 1800 units of the last ad the button shows the rest of a 30-step wait, e.g. a
            // difference of 601 gives ceil(601/60) = 11 and the text "19分钟后\n可参加"; at 1800 or more
            // it is enabled again.
            if (lastTime != null && DateUtils.differentMillissByMillisecond(lastTime, new Date()) < 1800) {
                int minutes = (int) Math.ceil((double) DateUtils.differentMillissByMillisecond(lastTime, new Date()) / 60);
                int showTime = 30 - minutes;
                BTLookAd.setText(showTime + "分钟后\n可参加");
                BTLookAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                BTLookAd.setEnabled(false);
                BTLookAd.setClickable(false);
            } else {
                BTLookAd.setText("去参加");
                BTLookAd.setEnabled(true);
                BTLookAd.setClickable(true);
                // Only this branch gives the button a click listener, so an ad can only be started
                // when under the cap and outside the cooldown.
                BTLookAd.setOnClickListener(v -> showVideoAd());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the finished activity gets no more events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
    }

    /**
     * Bound by the ButterKnife.bind call in initView; without that bind the back arrow has no
     * listener.
     */
    @OnClick(R.id.img_back)
    public void leftClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same way the back arrow in leftClick does.
        finish();
    }

    private Map<String, Object> getEcpm() {
        // Needs mttRewardVideoAd set by onRewardVideoCached, so it is only called from that ad's
        // reward callback.
        MediationAdEcpmInfo showEcpm = mttRewardVideoAd.getMediationManager().getShowEcpm();
        String ecpm = showEcpm.getEcpm();
        // Float.parseFloat throws on a null or non-numeric eCPM string, and the exception leaves
        // onRewardArrived before the server report.
        float ecpmFloat = Float.parseFloat(ecpm);
        String content = "EcpmInfo: " +
                "\nSdkName: " + showEcpm.getSdkName() +
                ",\nCustomSdkName: " + showEcpm.getCustomSdkName() +
                ",\nSlotId: " + showEcpm.getSlotId() +
                ",\nEcpm: " + ecpm +
                ",\nReqBiddingType: " + showEcpm.getReqBiddingType() +
                ",\nErrorMsg: " + showEcpm.getErrorMsg() +
                ",\nRequestId: " + showEcpm.getRequestId() +
                ",\nRitType: " + showEcpm.getRitType() +
                ",\nAbTestId: " + showEcpm.getAbTestId() +
                ",\nScenarioId: " + showEcpm.getScenarioId() +
                ",\nSegmentId: " + showEcpm.getSegmentId() +
                ",\nChannel: " + showEcpm.getChannel() +
                ",\nSubChannel: " + showEcpm.getSubChannel() +
                ",\ncustomData: " + showEcpm.getCustomData();
        // Returns the parsed eCPM under "ecpm" and the multi-line description under "msg", the two
        // keys onRewardArrived reads.
        Map<String, Object> returnMap = new HashMap<>(0);
        returnMap.put("ecpm", ecpmFloat);
        returnMap.put("msg", content);
        return returnMap;
    }

    /**
     * Inner class so that convert and the exchange click can read the activity's userInfo,
     * mContext and requestPut.
     */
    public class BonusExchangeAdapter extends BaseQuickAdapter<BonusExchangeEntity, BaseViewHolder> {
        public BonusExchangeAdapter(int layoutResId, List<BonusExchangeEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BonusExchangeEntity item) {
            ((TextView) (helper.getView(R.id.tv_bonus_exchange_name))).setText(item.getName());
            ((TextView) (helper.getView(R.id.tv_bonus_exchange_number))).setText(String.format(Locale.CHINA, "%d积分", item.getBonus()));
            Button btn = ((Button) (helper.getView(R.id.btn_bonus_exchange)));

            // The row is disabled when the balance is below the price, e.g. 50 points against a
            // 100-point reward shows "积分不足"; 100 or more enables "兑换".
            if (userInfo.getBonus() < item.getBonus()) {
                btn.setBackgroundResource(R.color.gray);
                btn.setText("积分不足");
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                btn.setEnabled(false);
                btn.setClickable(false);
            } else {
                btn.setBackgroundResource(R.color.bonus);
                btn.setText("兑换");
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                btn.setEnabled(true);
                btn.setClickable(true);

                // The exchange is only sent after the user confirms in the centre dialog.
                btn.setOnClickListener(view -> {
                    //兑换
                    BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
                    bottomCenterDialog.showCenterDialog("操作提醒",
                            "确定要兑换吗？", "取消", "确定")
                            .setOnClickListener(v -> {
                                // The confirm listener closes the dialog itself before sending the
                                // request.
                                bottomCenterDialog.bottomDialog.dismiss();
                                int detailId = item.getId();
                                HashMap<String, Object> params = new HashMap<>(1);
                                params.put("detailId", detailId);
                                requestPut("mine/bonusExchange", params, new DxmCallBack() {
                                    @Override
                                    public void onSuccess(BaseNetBean response) {
                                        // On success the stored user is replaced by the reply,
                                        // then the balance text and all rows are redrawn on the UI
                                        // thread against the new balance.
                                        if (response.getCode() == 0) {
                                            SPUtil.saveUserInfoOnly(mContext, response);
                                            runOnUiThread(() -> {
                                                userInfo = SPUtil.getUserInfo(mContext);
                                                tvBonus.setText(String.valueOf(userInfo.getBonus()));
                                                myAdapter.notifyDataSetChanged();
                                            });
                                        }
                                        // The server's message is shown whatever the code, so both
                                        // a completed and a refused exchange are reported through
                                        // it.
                                        ToastUtil.showToastSync(mContext, response.getMsg());
                                    }

                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onStart() {

                                    }
                                });
                            });

                });
            }
        }
    }

}
