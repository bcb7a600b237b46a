/*
 * Hosts the app's four tab pages and drives outbound calling. An EventBus "callPhone" event checks
 * phone permissions, saves a pending call row through CallLogDao, picks a SIM and optional dial
 * prefix from the user config, and starts the system call. A PhoneStateListener, registered on the
 * first permitted call, follows that call through ringing, off-hook and idle, stamping times on
 * the row and sharing progress through Constants.CALL_FLAG and Constants.CALL_STATE. When a
 * tracked call ends, the row is uploaded after a short delay or an end-of-call dialog with an
 * optional countdown offers follow-up actions. uploadCallLog fills duration and connect state from
 * the device call log, posts the row, and keeps or drops the local copy depending on the outcome.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.adapter.FragmentAdapter;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dao.CallLogDao;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.dialog.CallFlagDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.CallLogEntity;
import com.wellarel.dxmore.entity.CollectEntity;
import com.wellarel.dxmore.entity.ContentResolverEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.PhoneEntity;
import com.wellarel.dxmore.entity.TabEntity;
import com.wellarel.dxmore.entity.UpdateEntity;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.fragment.CollectFragment;
import com.wellarel.dxmore.fragment.HomeFragment;
import com.wellarel.dxmore.fragment.MineFragment;
import com.wellarel.dxmore.fragment.StatisticFragment;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.CallLogUtil;
import com.wellarel.dxmore.util.DateUtils;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.NoScrollViewPager;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {
    private final String TAG = "HomeActivity";

    @BindView(R.id.viewpager)
    NoScrollViewPager viewPager;
    @BindView(R.id.commonTabLayout)
    CommonTabLayout commonTabLayout;

    //定义一个ArrayList来存放Fragment
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    //定义一个ArrayList来存放CustomTabEntity
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    //tab标题
    private final String[] mTitles = {"拨号", "收藏", "统计", "我的"};

    //tab未选择时图标
    private final int[] mIconUnselectIds = {
            R.mipmap.tab_home_unselect, R.mipmap.tab_collect_unselect,
            R.mipmap.tab_statistic_unselect, R.mipmap.tab_mine_unselect
    };

    //tab选中时图标
    private final int[] mIconSelectIds = {
            R.mipmap.tab_home_select, R.mipmap.tab_collect_select,
            R.mipmap.tab_statistic_select, R.mipmap.tab_mine_select
    };
    /**
     * Sum of the one-based indexes of slots that have an active subscription, from
     * getAvailableSimCardCount: 0 none, 1 only the first slot, 2 only the second, 3 both on a
     * two-slot device. CallPhone branches on exactly these values.
     */
    private int SIMCardNum = 0;
    private int user_id;
    private CallLogDao callLogDao;
    /**
     * Number being dialed, set on each "callPhone" event and read later by the call state listener
     * and the end-of-call dialog.
     */
    PhoneEntity CallingPhone;
    /**
     * Created lazily by showCallEndDialog and set back to null after a dismissing click, so the
     * next call end builds and wires a fresh dialog.
     */
    private CallFlagDialog mDialog;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Countdown label inside mDialog; assigned in showCallEndDialog before startTimer, because
     * onTick writes to it.
     */
    private TextView countDownTime;
    // 倒计时对象，1秒更新一次
    private CountDownTimer downTimer;
    /**
     * Every key here receives the same subscription id in callWithSubscriptionId; "simSlot" is
     * listed twice, which just writes that extra again with the same value.
     */
    public static final String dualSimTypes[] = new String[]{"extra_asus_dial_use_dualsim", "com.android.phone.extra.slot"
            , "slot", "simslot", "simSlot", "sim_slot", "subscription", "Subscription", "phone", "com.android.phone.DialingMode"
            , "simSlot", "slot_id", "simId", "simnum", "phone_type", "slotId", "slotIdx"};
    /**
     * Parsed from the JSON string stored under "sysConfig"; checkUpdate reads the popup and
     * customer service settings from it.
     */
    private JSONObject sysConfig;
    private UserConfigBean userConfig;
    private UserInfoBean userInfo;
    private BottomCenterDialog bottomCenterDialog;

    @Override
    protected void initView() {
        // Binding fills viewPager and commonTabLayout, which initData uses. The EventBus
        // registration is undone in onDestroy; without it onEventMainThread receives nothing.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        //获取所需Fragment，并放入ArrayList
        userInfo = SPUtil.getUserInfo(mContext);
        userConfig = SPUtil.getUserConfig(mContext);
        // Stored settings are loaded first because initTimer and later calls read userConfig and
        // user_id.
        sysConfig = JSONObject.parseObject((String) SPUtil.getData(mContext, "sysConfig", ""));
        user_id = userInfo.getId();
        // Page i of the pager is selected by tab i, so this order must match mTitles and the icon
        // arrays.
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(CollectFragment.newInstance());
        mFragments.add(StatisticFragment.newInstance());
        mFragments.add(MineFragment.newInstance());

        //标题和图标添加至 CustomTabEntity 中
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        //初始化控件
        commonTabLayout.setTabData(mTabEntities);
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Switches pages without a scroll animation; the page change listener below then
                // sets the same tab again, which keeps both widgets on one index.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // A limit equal to the page count keeps all four fragments alive once created, instead of
        // destroying pages outside the limit.
        viewPager.setOffscreenPageLimit(mFragments.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step with any page change that did not come from a tab
                // click.
                commonTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With this behavior only the visible fragment reaches the resumed state; the other pages
        // stay at most started.
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mTitles, mFragments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));

        callLogDao = new CallLogDao(mContext);
        // The timer length comes from userConfig.getBlankTime(), loaded above.
        initTimer();
        checkUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        if (eventEntity == null)
            return;
        if (eventEntity.getMsg().equals("callPhone")) {
            // All three permissions are needed. If any is missing, an explanation dialog is shown
            // and the permissions are requested, but no call is placed in this pass: on grant the
            // user is only told to dial again.
            if (!checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG})) {
                Dialog permissionDialog = new BottomCenterDialog(mContext)
                        .onPermissionDialog("获取通话记录权限，用于拨打统计的数据\n\n获取拨打电话权限，用于软件拨打电话\n\n获取通话状态和移动网络信息权限，用于读取通话状态进行上传数据");
                Acp.getInstance(mContext).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        if (permissionDialog != null)
                            permissionDialog.dismiss();
                        ToastUtil.showToast(mContext, "请重新拨打");
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (permissionDialog != null)
                            permissionDialog.dismiss();
                        ToastUtil.showToastSync(mContext, "因您拒绝此权限，无法进行拨打电话");
                    }
                });
            } else {
                // Registers the call state listener once; later calls return early inside
                // initPhoneStateListener.
                initPhoneStateListener();
                SIMCardNum = getAvailableSimCardCount();
                // 0 also results when the SIM slot count cannot be read, since getSimCardCount
                // then gives -1 and no slot is checked.
                if (SIMCardNum == 0) {
                    ToastUtil.showToast(mContext, "未检测到手机卡，请检查您的手机卡");
                    return;
                }
                CallingPhone = (PhoneEntity) eventEntity.getData().get("phone");
                // The caller's type picks CALL_FLAG: "col" and "hand" calls are uploaded straight
                // after hang-up, "app" calls show the end-of-call dialog. The listener treats
                // "ext" as a call not started here.
                if (eventEntity.getData().getString("type").equals("fromCollectDetail")) {
                    Constants.CALL_FLAG = "col";
                } else if (eventEntity.getData().getString("type").equals("fromHand")) {
                    Constants.CALL_FLAG = "hand";
                } else {
                    Constants.CALL_FLAG = "app";
                }

                // The row is saved before dialing so the listener can find it by phone id. The
                // session is the current epoch second followed by ten random letters or digits, so
                // two dials in the same second still get different sessions.
                CallLogEntity callLogEntity = new CallLogEntity(
                        CallingPhone.getPhone(),
                        CallingPhone.getName(),
                        0,
                        0,
                        (System.currentTimeMillis() / 1000) + RandomStringUtils.randomAlphanumeric(10),
                        CallingPhone.getCollect(),
                        "",
                        0,
                        user_id
                );
                callLogEntity.setPhoneId(CallingPhone.getId());
                callLogEntity.setSlideTime(DateUtils.getTime());
                callLogDao.create(callLogEntity);
                CallPhone(CallingPhone);
            }
        } else if (eventEntity != null && eventEntity.getMsg().equals("uploadCall")) {
            if (eventEntity.getData().get("phone") != null) {
                uploadCallLog(null, (PhoneEntity) eventEntity.getData().get("phone"));
            } else {
                uploadCallLog((CallLogEntity) eventEntity.getData().get("callLog"), null);
            }
        }
    }

    /**
     * Builds an ACTION_CALL intent and chooses the SIM and prefix. Card "S" leaves the choice to
     * the system; otherwise the branch follows SIMCardNum, and only the two-slot case picks a
     * phone account.
     */
    private void CallPhone(PhoneEntity phoneEntity) {
        String card = userConfig.getCard();
        String ipCode = userConfig.getIpCode();
        String ipCode2 = userConfig.getIpCode2();
        String phone = phoneEntity.getPhone();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // "S" dials the bare number, with no prefix and no SIM selection.
        if (card.equals("S")) {
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
            return;
        }
        // Only the first slot is active, so its prefix ipCode is put directly in front of the
        // number, if one is set.
        if (SIMCardNum == 1) {
            if (!ipCode.isEmpty()) {
                phone = ipCode + phone;
            }
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
            return;
        }
        // Only the second slot is active, so ipCode2 is used the same way.
        if (SIMCardNum == 2) {
            if (!ipCode2.isEmpty()) {
                phone = ipCode2 + phone;
            }
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
            return;
        }
        // From here on both slots are active (sum 3). slot is the zero-based slot to dial from.
        int slot;
        if (card.equals("1")) {
            slot = 0;
        } else if (card.equals("2")) {
            slot = 1;
        } else {
            // Any card value other than "1" or "2" alternates: the current Constants.CARD is used
            // and then flipped, giving slots 0, 1, 0, 1 across successive calls when it starts at
            // 0 or 1.
            slot = Constants.CARD;
            Constants.CARD = Constants.CARD == 0 ? 1 : 0;
        }
        // The prefix always follows the chosen slot: ipCode for slot 0, ipCode2 for slot 1.
        if (slot == 0 && !ipCode.isEmpty()) {
            phone = ipCode + phone;
        } else if (slot == 1 && !ipCode2.isEmpty()) {
            phone = ipCode2 + phone;
        }
        intent.setData(Uri.parse("tel:" + phone));
        // Prefers choosing the SIM through a phone account handle; with no telecom service or no
        // call-capable accounts it falls back to callWithSubscriptionId.
        TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        if (null != telecomManager) {
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 0) {
                // A single call-capable account is used whatever slot says.
                if (phoneAccountHandleList.size() == 1) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
                    mContext.startActivity(intent);
                } else {
                    // With two or more accounts, the account at position slot is used; a null
                    // entry there switches to the other of the first two positions.
                    PhoneAccountHandle phoneAccountHandle = phoneAccountHandleList.get(slot);
                    if (phoneAccountHandle == null) {
                        phoneAccountHandle = phoneAccountHandleList.get(slot == 1 ? 0 : 1);
                    }
                    if (phoneAccountHandle != null) {
                        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
                        mContext.startActivity(intent);
                    } else {
                        callWithSubscriptionId(intent, slot);
                    }
                }
            } else {
                callWithSubscriptionId(intent, slot);
            }
        } else {
            callWithSubscriptionId(intent, slot);
        }
    }

    /**
     * With no subscription list it only shows a toast and places no call; with fewer than two
     * subscriptions it dials without SIM extras.
     */
    private void callWithSubscriptionId(Intent intent, int slot) {
        List<SubscriptionInfo> subscriptions = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
        if (subscriptions == null) {
            ToastUtil.showToast(mContext, "手机卡号异常，请检查是否安装手机卡~");
        } else if (subscriptions.size() < 2) {
            mContext.startActivity(intent);
        } else {
            SubscriptionInfo subscription = subscriptions.get(slot);
            // 从SubscriptionInfo的文本中解析出subId
            String text = subscription.toString();
            // Example: a text containing "{id=3, iccId=" gives substring(start, end) = "{id=3",
            // and dropping the four characters "{id=" leaves "3".
            int start = text.indexOf("{id=");
            int end = text.indexOf(", iccId=");
            // subId stays 0 when either marker is missing or nothing lies between them.
            int subId = 0;
            if (start != -1 && end != -1) {
                String idText = text.substring(start, end).substring(4);
                if (!idText.equals(""))
                    subId = Integer.parseInt(idText);
            }
            for (String dualSimType : dualSimTypes) {
                intent.putExtra(dualSimType, subId);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Wired once for each newly created dialog by showCallEndDialog; every button action runs
     * through this one listener.
     */
    private void initCallEndDialog() {
        mDialog.setOnDismissListener(dialog -> Log.i(TAG, "onDismiss: "));

        mDialog.setListener(v -> {
            Log.i(TAG, "clickView: " + v.getId());
            Intent intent;
            boolean dismissFlag = true;
            // Any click stops the countdown, so onFinish does not dismiss the dialog and post
            // "TimerEnd" after the user has chosen.
            cancelTimer();
            switch (v.getId()) {
                case R.id.ll_collect:
                    // A collect value of 0 opens the add screen directly; any other value asks the
                    // server, which decides between editing and adding.
                    if (CallingPhone.getCollect() == 0) {
                        intent = new Intent(mContext, CollectAddActivity.class);
                        intent.putExtra("phone", CallingPhone.getPhone());
                        intent.putExtra("name", CallingPhone.getName());
                        startActivityForResult(intent, 101);
                        // The dialog stays open while the other screen is shown; mDialog is kept
                        // and reused on the next call end.
                        dismissFlag = false;
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("phone", CallingPhone.getPhone());
                        requestGet("collect/isCollect", map, true, new DxmCallBack() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(BaseNetBean baseBean) {
                                // Code 0 returns the stored entry and opens it for editing, 301
                                // opens the add screen, and any other code shows the server
                                // message.
                                if (baseBean.getCode() == 0) {
                                    CollectEntity collectEntity = baseBean.getData().getObject("collect", CollectEntity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("collect",collectEntity);
                                    Intent intent = new Intent(mContext, CollectEditActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                } else if (baseBean.getCode() == 301) {
                                    Intent intent = new Intent(mContext, CollectAddActivity.class);
                                    intent.putExtra("phone", CallingPhone.getPhone());
                                    intent.putExtra("name", CallingPhone.getName());
                                    startActivityForResult(intent, 101);
                                }else{
                                    ToastUtil.showToastSync(mContext,baseBean.getMsg());
                                }
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        dismissFlag = false;
                    }
                    break;
                case R.id.btn_nextPhone:
                    // These three actions only post an event for other subscribers; the dialog is
                    // dismissed after the switch.
                    EventBus.getDefault().post(new EventEntity(0, "CallNext", null));
                    break;
                case R.id.btn_cancel:
                    EventBus.getDefault().post(new EventEntity(0, "cancelCall", null));
                    break;
                case R.id.fl_bottom:
                    EventBus.getDefault().post(new EventEntity(0, "toBottom", null));
                    break;
                case R.id.rl_wechat:
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                    if (WXHelper.isWxAppInstalled(mContext, iwxapi)) {
                        // The number is copied to the clipboard before WeChat's launcher activity
                        // is started, and the dialog stays open.
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", CallingPhone.getPhone());
                        cm.setPrimaryClip(mClipData);

                        intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                        ToastUtil.showToast(mContext, "该号码已复制到剪贴板~");
                        dismissFlag = false;
                    } else {
                        ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
                    }
                    break;
                case R.id.fl_black:
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("phone", CallingPhone.getPhone());
                    // The request is asynchronous: "toBlack" is posted right away, without waiting
                    // for the server answer.
                    requestPut("task/addBlack", map, new DxmCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(BaseNetBean baseBean) {
                            ToastUtil.showToastSync(mContext, baseBean.getMsg());
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    EventBus.getDefault().post(new EventEntity(0, "toBlack", null));
                    break;
                default:
                    // Any other view that reaches this listener ends in an exception, so a new
                    // clickable view needs its own case.
                    throw new IllegalStateException("Unexpected value: " + v.getId());
            }
            // Clearing mDialog makes the next showCallEndDialog create a new dialog and wire these
            // listeners again.
            if (mDialog != null && mDialog.isShowing() && dismissFlag) {
                mDialog.dismiss();
                mDialog = null;
            }
        });
    }

    private void initPhoneStateListener() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Prevents a second registration, which would handle each call state change twice.
        if (phoneStateListener != null)
            return;

        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                Log.i("状态改变", "state:" + state + "incomingNumber" + incomingNumber);
                // State 1:呼叫中 0:呼叫结束 2：接通
                switch (state) {
                    // A ring while no tracked call is in progress marks the current call as
                    // external, so the idle branch ignores it. A ring during a tracked call keeps
                    // the flag.
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (!(Constants.CALL_STATE.equals("calling") &&
                                (Constants.CALL_FLAG.equals("app")
                                        || Constants.CALL_FLAG.equals("col")
                                        || Constants.CALL_FLAG.equals("hand")
                                ))) {
                            Constants.CALL_FLAG = "ext";
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // The ringing branch reads this value to tell whether a tracked call is
                        // under way.
                        Constants.CALL_STATE = "calling";
                        // Numbers starting with "12583" are compared after dropping their first
                        // six characters, and only for "app" calls; a plain exact match counts for
                        // "app", "col" and "hand".
                        if (incomingNumber.startsWith("12583") && incomingNumber.substring(6).equals(CallingPhone.getPhone()) && Constants.CALL_FLAG.equals("app")
                                ||
                                (incomingNumber.equals(CallingPhone.getPhone()) && (Constants.CALL_FLAG.equals("app") || Constants.CALL_FLAG.equals("col") || Constants.CALL_FLAG.equals("hand")))
                        ) {
                            // Normally finds the row saved in onEventMainThread and adds the
                            // signal time; if none exists, a complete row is created with both
                            // times set now.
                            CallLogEntity storedLog = callLogDao.queryLogByPhoneId(CallingPhone.getId());
                            if (storedLog == null) {
                                CallLogEntity callLogEntity = new CallLogEntity(
                                        CallingPhone.getPhone(),
                                        CallingPhone.getName(),
                                        0,
                                        0,
                                        (System.currentTimeMillis() / 1000) + RandomStringUtils.randomAlphanumeric(10),
                                        CallingPhone.getCollect(),
                                        "",
                                        0,
                                        user_id
                                );
                                callLogEntity.setPhoneId(CallingPhone.getId());
                                callLogEntity.setSlideTime(DateUtils.getTime());
                                callLogEntity.setSignalTime(DateUtils.getTime());
                                callLogDao.create(callLogEntity);
                            } else {
                                storedLog.setSignalTime(DateUtils.getTime());
                                callLogDao.update(storedLog);
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Constants.CALL_STATE = "standby";
                        // The return leaves onCallStateChanged entirely: external calls and an
                        // empty number never touch the stored rows.
                        if ((Constants.CALL_FLAG.equals("ext") || incomingNumber.isEmpty()))
                            return;
                        boolean matched = false;
                        // Uses the same number matching as the off-hook branch, without its flag
                        // check, because any flag other than "ext" has already passed.
                        if (incomingNumber.startsWith("12583")) {
                            if (incomingNumber.substring(6).equals(CallingPhone.getPhone())) {
                                matched = true;
                            }
                        } else {
                            if (incomingNumber.equals(CallingPhone.getPhone()))
                                matched = true;
                        }

                        if (matched) {
                            // Completes the row with the hang-up time; a missing row is created
                            // with slide, signal and hang-up times all set now.
                            CallLogEntity log = callLogDao.queryLogByPhoneId(CallingPhone.getId());
                            if (log == null) {
                                log = new CallLogEntity(
                                        CallingPhone.getPhone(),
                                        CallingPhone.getName(),
                                        0,
                                        0,
                                        (System.currentTimeMillis() / 1000) + RandomStringUtils.randomAlphanumeric(10),
                                        CallingPhone.getCollect(),
                                        "",
                                        0,
                                        user_id
                                );
                                log.setPhoneId(CallingPhone.getId());
                                log.setSlideTime(DateUtils.getTime());
                                log.setSignalTime(DateUtils.getTime());
                                log.setHungUpTime(DateUtils.getTime());
                                callLogDao.create(log);
                            } else {
                                log.setHungUpTime(DateUtils.getTime());
                                callLogDao.update(log);
                            }

                            // "col" and "hand" calls are uploaded two seconds later through a
                            // Handler on this thread, with any exception printed instead of
                            // stopping the listener. "app" calls show the end-of-call dialog.
                            if (Constants.CALL_FLAG.equals("col") || Constants.CALL_FLAG.equals("hand")) {
                                CallLogEntity finalLog = log;
                                new Handler().postDelayed(() -> {
                                    try {
                                        uploadCallLog(finalLog, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 2000);
                            } else {
                                showCallEndDialog();
                            }
                            // Reset so further state changes without a new dial are ignored by the
                            // idle branch.
                            Constants.CALL_FLAG = "ext";

                        }
                        break;
                }
            }
        };
        // Call state delivery runs until onDestroy unregisters it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Uses the given row, or looks up or builds one for phoneEntity. A row not yet matched is
     * filled from the device call log, then posted to "task/upload"; the local copy is deleted on
     * success and saved on failure.
     */
    private void uploadCallLog(CallLogEntity callLog, PhoneEntity phoneEntity) {
        boolean createNew = false;
        boolean updateNew = false;
        CallLogEntity callLogEntity;
        if (callLog == null) {
            callLogEntity = callLogDao.queryLogByPhoneId(phoneEntity.getId());
            if (callLogEntity == null) {
                String session = (System.currentTimeMillis() / 1000) + RandomStringUtils.randomAlphanumeric(10);
                callLogEntity = new CallLogEntity(
                        phoneEntity.getPhone(),
                        phoneEntity.getName(),
                        0,
                        0,
                        session,
                        phoneEntity.getCollect(),
                        "",
                        0,
                        user_id
                );
                // The new row's phone id is a random session-style value, not phoneEntity's id.
                callLogEntity.setPhoneId((System.currentTimeMillis() / 1000) + RandomStringUtils.randomAlphanumeric(10));
                createNew = true;
            }
        } else {
            callLogEntity = callLog;
        }
        // matchLog 0 means duration and time were not yet taken from the device call log; rows
        // already at 1 go straight to upload.
        if (callLogEntity.getMatchLog() == 0) {
            ContentResolverEntity contentResolverEntity = CallLogUtil.getCallLogLimit(mContext, callLogEntity);
            if (contentResolverEntity == null) {
                String ipCode = userConfig.getIpCode();
                // The device log may hold the number with either card's IP prefix dialed in front, so
                // those forms are tried next. The original number is restored on the row either way.
                for (String prefix : new String[]{ipCode, userConfig.getIpCode2()}) {
                    if (contentResolverEntity == null && !prefix.isEmpty()) {
                        String phone = callLogEntity.getPhone();
                        callLogEntity.setPhone(prefix + phone);
                        contentResolverEntity = CallLogUtil.getCallLogLimit(mContext, callLogEntity);
                        callLogEntity.setPhone(phone);
                    }
                }
                // No device record under any form: a newly built row is saved locally for a later
                // try and nothing is uploaded; an existing row is left unchanged.
                if (contentResolverEntity == null) {
                    if (createNew) {
                        callLogDao.create(callLogEntity);
                    }
                    return;
                }
            }
            // updateNew is true only for a row that already existed locally; the callbacks use it
            // to write the filled values back on failure.
            updateNew = !createNew;
            int duration = contentResolverEntity.getDuration();
            // Example: a device duration of 42 sets connect to 1 and callLong to 42. A duration of
            // 0 leaves connect and callLong at their values and only sets the time.
            if (duration != 0) {
                callLogEntity.setConnect(1);
                callLogEntity.setCallLong(duration);
                callLogEntity.setTime(contentResolverEntity.getDate());
            } else {
                callLogEntity.setTime(contentResolverEntity.getDate());
            }
            callLogEntity.setMatchLog(1);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", user_id);
        map.put("phone", callLogEntity.getPhone());
        map.put("callLong", callLogEntity.getCallLong());
        map.put("connect", callLogEntity.getConnect());
        map.put("collect", callLogEntity.getCollect());
        map.put("session", callLogEntity.getSession());
        map.put("name", callLogEntity.getName());
        map.put("time", callLogEntity.getTime());
        map.put("slideTime", callLogEntity.getSlideTime());
        map.put("signalTime", callLogEntity.getSignalTime());
        map.put("hangUpTime", callLogEntity.getHungUpTime());
        // The callback needs effectively final copies of the flags and row.
        boolean finalCreateNew = createNew;
        CallLogEntity finalCallLog = callLogEntity;
        boolean finalUpdateNew = updateNew;
        requestPost("task/upload", map, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // On code 0 the server returns the session, and local rows with it are removed; a
                // row built in this call was never saved, so nothing is deleted for it.
                if (baseBean.getCode() == 0) {
                    String session = baseBean.getData().getString("session");
                    if (!finalCreateNew)
                        callLogDao.deleteBySession(session);
                } else {
                    // On any other code the local copy is kept: a new row is inserted, a
                    // previously stored one is updated with the filled values, and the server
                    // message is shown.
                    if (finalCreateNew) {
                        callLogDao.create(finalCallLog);
                    } else if (finalUpdateNew)
                        callLogDao.update(finalCallLog);
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }
            }

            @Override
            public void onError() {
                // A network failure keeps the local copy the same way, without a message. When the
                // row was already matched on entry, neither flag is set and nothing is written.
                if (finalCreateNew) {
                    callLogDao.create(finalCallLog);
                } else if (finalUpdateNew)
                    callLogDao.update(finalCallLog);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Fills the shared dialog with the current number and name, and shows the next-call countdown
     * only when series calling is on.
     */
    private void showCallEndDialog() {
        if (mContext == null)
            return;
        boolean seriesCallEnable = userConfig.getSeriesCall() == Constants.SERIES_CALL_ON;
        // blankTime is in seconds; count is in milliseconds, and count / 1000 shows the starting
        // value, e.g. a blankTime of 5 gives "5".
        long count = userConfig.getBlankTime() * 1000L;
        // An existing dialog is reused; its listeners are wired only when it is created.
        if (mDialog == null) {
            mDialog = new CallFlagDialog(mContext);
            initCallEndDialog();
        }
        TextView tv_phone_info = (TextView) mDialog.getView(R.id.tv_phone_info);
        tv_phone_info.setText(CallingPhone.getPhone());
        TextView tv_name_info = (TextView) mDialog.getView(R.id.tv_name_info);
        if (CallingPhone.getName() == null || CallingPhone.getName().isEmpty()) {
            tv_name_info.setVisibility(View.GONE);
        } else {
            tv_name_info.setText(CallingPhone.getName());
            tv_name_info.setVisibility(View.VISIBLE);
        }
        if (seriesCallEnable) {
            mDialog.getView(R.id.ll_nextCall).setVisibility(View.VISIBLE);
            countDownTime = (TextView) mDialog.getView(R.id.time);
            countDownTime.setText(String.valueOf(count / 1000));
            // countDownTime must be set before this, because onTick writes to it.
            startTimer();
        } else {
            mDialog.getView(R.id.ll_nextCall).setVisibility(View.GONE);
        }
        mDialog.show();
    }

    public void startTimer() {
        // Does nothing until initTimer has run, which initData and onResume both do.
        if (downTimer != null) downTimer.start();
    }

    /**
     * Builds a countdown of blankTime seconds that ticks every second; the length is fixed when
     * the timer is built, so config changes apply only after a rebuild.
     */
    public void initTimer() {
        long time = userConfig.getBlankTime() * 1000L;
        downTimer = new CountDownTimer(time, 1000) {
            //每隔1秒会回调一次onTick()
            @Override
            public void onTick(long millisUntilFinished) {
                // onTick arrives slightly under whole seconds, e.g. 4998 ms: rounding shows 5,
                // while integer division would show 4.
                long seconds = Math.round(millisUntilFinished / 1000.0);

                Log.e(TAG, "onTick: " + seconds);

                countDownTime.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // The dialog is only dismissed, not cleared, so mDialog is reused by the next
                // showCallEndDialog.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Posted for other subscribers when the countdown runs out without a click.
                EventBus.getDefault().post(new EventEntity(0, "TimerEnd", null));
                ToastUtil.showToastSync(mContext, "倒计时结束");
            }
        };
    }

    public void cancelTimer() {
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // Stops the countdown, stops call state delivery and removes the EventBus registration
        // made in initView.
        cancelTimer();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds the one-based index of each slot with an active subscription. Example: both slots
     * active gives 1 + 2 = 3, only the second slot gives 2. A count of -1 from getSimCardCount
     * means the loop never runs and 0 is returned.
     */
    public int getAvailableSimCardCount() {
        int count = 0;
        SubscriptionManager sManager = SubscriptionManager.from(this);
        for (int i = 1; i <= getSimCardCount(mContext); i++) {
            SubscriptionInfo subInfo = sManager.getActiveSubscriptionInfoForSimSlotIndex(i - 1);
            if (subInfo != null) {
                count += i;
            }
        }
        return count;
    }

    /**
     * Calls TelephonyManager.getSimCount through reflection and returns -1 if that method cannot
     * be found or called.
     */
    private int getSimCardCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        Class<?> telephonyManagerClass = tm.getClass();
        Method getSimCountMethod = null;
        try {
            getSimCountMethod = telephonyManagerClass.getMethod("getSimCount");
            getSimCountMethod.setAccessible(true);
            return (Integer) getSimCountMethod.invoke(tm);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends the installed version code with plat 0 to "login/checkUpdate"; a visible update dialog
     * takes priority over the home popup.
     */
    private void checkUpdate() {
        int version = AppUtil.getVersionCode(mContext);
        HashMap<String, Object> map = new HashMap<>();
        map.put("version", version);
        map.put("plat", 0);
        requestGet("login/checkUpdate", map, false, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // Code 500 shows the message and still goes on to the popup; code 301 stops only
                // when the update is marked visible.
                if(baseBean.getCode() == 500){
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }else if (baseBean.getCode() == 301) {
                    UpdateEntity version = baseBean.getData().getObject("version", UpdateEntity.class);
                    if (version.getVisible() == 1) {
                        bottomCenterDialog = new BottomCenterDialog(mContext);
                        bottomCenterDialog.showUpdate(version);
                        return;
                    }
                }
                // The popup settings are a JSON string inside sysConfig; a type of 0 means no
                // popup is shown.
                JSONObject urlMap = JSONObject.parseObject(sysConfig.getString("sys.url.popup"));
                int popupType = urlMap.getIntValue("type");
                String link = urlMap.getString("url");
                if (popupType == 0) {
                    return;
                }
                String appId = sysConfig.getString("customer.service.appId");
                String serviceUrl = sysConfig.getString("customer.service.url");
                // The popup also receives the customer service app id and url from sysConfig.
                bottomCenterDialog = new BottomCenterDialog(mContext);
                bottomCenterDialog.showHomePopup(link, popupType, appId, serviceUrl);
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
    protected void onResume() {
        super.onResume();
        // Settings are reloaded on every resume, so changes made on other screens apply to the
        // next call, its prefixes and its countdown length.
        userInfo = SPUtil.getUserInfo(mContext);
        userConfig = SPUtil.getUserConfig(mContext);
        user_id = userInfo.getId();
        // Not while the end-of-call dialog counts down (the call screen closes after the hang-up):
        // a replaced timer would run on where cancelTimer cannot stop it.
        if (mDialog == null || !mDialog.isShowing())
            initTimer();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_home;
    }
}
