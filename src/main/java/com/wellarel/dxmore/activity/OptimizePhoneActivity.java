/*
 * Lets the user choose cleanup actions for a batch of phone numbers and, when the one paid action
 * is chosen, takes payment before handing the choice back. initView reads the number count from
 * the intent. initData loads the per-number price from stored config and fills the option list.
 * onResume makes sure the user's city list is in the local area table. The adapter toggles entries
 * in actionList and shows or hides the payment panel. The button either posts the chosen actions
 * on EventBus at once or starts a prepay; the result then comes from a pay event or from
 * onRestart's delayed check, and onQueryChargeResult confirms the order before posting the actions
 * with orderNo and finishing.
 */
package com.wellarel.dxmore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.AreaPhoneEntity;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.AlipayHelper;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MineCheckBox;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OptimizePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * ButterKnife fills these views in bind(); they are package-visible so the binding class can
     * assign them.
     */
    @BindView(R.id.tv_app_bar_title) TextView title;
    @BindView(R.id.tv_pay_phone_size) TextView tvPayPhoneSize;
    @BindView(R.id.rv_optimize_option) RecyclerView recyclerView;
    @BindView(R.id.hcb_pay_wx) MineCheckBox hcbPayWx;
    @BindView(R.id.ll_pay_wx) LinearLayout llPayWx;
    @BindView(R.id.hcb_pay_zfb) MineCheckBox hcbPayZfb;
    @BindView(R.id.ll_pay_zfb) LinearLayout llPayZfb;
    @BindView(R.id.tv_optimize_money)  TextView tvOptimizeMoney;
    @BindView(R.id.btn_optimize_payment)Button btnOptimizePayment;
    @BindView(R.id.ll_payment_all) LinearLayout llPaymentAll;
    @BindView(R.id.money_all) LinearLayout llMoneyAll;


    /**
     * Built in initData from the value_0_00 pattern and also used by the adapter's click handler,
     * so it is null until initData gets that far.
     */
    private DecimalFormat df;

    /**
     * 体检任务详情（列表）的数量
     */
    private int taskDetailSize;

    /**
     * 可以优化的项目 #优化数据的选项# data
     */
    private final ArrayList<String> arrayListOptimization = new ArrayList<>();

    /**
     * 优化号码 ，具体执行什么任务 （对应 arrayListOptimization）
     */
    private ArrayList<String> actionList = new ArrayList<>();
    /**
     * 缴费类型 0:微信支付 1:支付宝
     */
    private int payType = 1;

    /**
     * Null when initData stopped early or found no stored user; onResume checks for this before
     * reading the area.
     */
    private UserInfoBean userInfo;
    /**
     * Gates choosing the local-number cleanup; only onResume and noAreaSet change it.
     */
    private boolean hasAreaSet = false;
    /**
     * Replaced in initData by the config value sys.ec.cost; the total is count times this, e.g.
     * 200 numbers at 0.01 give 2.00.
     */
    private float EcCostPer = 0.01f;

    @Override
    protected int initLayout() {
        return R.layout.activity_optimize_phone;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        // Binding has to come first, because the views below are null until bound.
        ButterKnife.bind(this);
        // Registration lets onEventMainThread receive pay results; onDestroy removes it.
        EventBus.getDefault().register(this);
        title.setText("号码优化");
        Bundle bundle = getIntent().getExtras();
        // With no extras or a zero count the screen stays open with only a toast, and
        // taskDetailSize keeps 0.
        if (bundle == null) {
            ToastUtil.showToast(mContext,"数据异常请重试!");
            return;
        }
        taskDetailSize = bundle.getInt("size");
        if (taskDetailSize == 0) {
            ToastUtil.showToast(mContext,"数据异常请重试!");
            return;
        }
        // For example, a count of 120 displays 共120条号码.
        tvPayPhoneSize.setText(String.format(Locale.CHINA,"共%d条号码", taskDetailSize));
    }

    /**
     * Parsed config that the adapter also reads for the per-number price label; null if initData
     * returned at the empty check.
     */
    JSONObject sysConfig;

    @Override
    protected void initData() {
        // Config is stored as a JSON string under "sysConfig"; the empty default means none was
        // saved.
        String sysConfig_str = (String) SPUtil.getData(mContext, "sysConfig", "");
        if (sysConfig_str.isEmpty()) {
            ToastUtil.showToast(mContext, "获取配置失败，请重新登录！");
            return;
        }
        sysConfig = JSONObject.parseObject(sysConfig_str);
        // sys.ec.cost must be a decimal string such as "0.01"; the adapter shows that same string
        // in the price label.
        EcCostPer = Float.parseFloat(sysConfig.getString("sys.ec.cost"));

        userInfo = SPUtil.getUserInfo(mContext);
        if (userInfo==null){
            ToastUtil.showToast(mContext, "获取个人信息失败，请重新登录！");
            return;
        }
        // The two lists start equal, so every option starts checked; arrayListOptimization is the
        // fixed display order and actionList is the editable selection, matched by the same
        // strings.
        arrayListOptimization.add("清除外地号码");
        arrayListOptimization.add("清除座机号码");
        arrayListOptimization.add("清除已收藏号码");
        arrayListOptimization.add("清除已拨号码");
        arrayListOptimization.add("清除拉黑号码");
        arrayListOptimization.add("清除非实号码");
        actionList.add("清除外地号码");
        actionList.add("清除座机号码");
        actionList.add("清除已收藏号码");
        actionList.add("清除已拨号码");
        actionList.add("清除拉黑号码");
        actionList.add("清除非实号码");
        OptimizationAdapter optimizationAdapter = new OptimizationAdapter(mContext, arrayListOptimization);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(optimizationAdapter);

        df = new DecimalFormat(getResources().getString(R.string.value_0_00));
        // For example, 300 numbers at 0.01 give 3.0, which is then shown using the value_0_00
        // pattern.
        tvOptimizeMoney.setText(df.format(taskDetailSize * EcCostPer));

        //初始展示缴费
        btnOptimizePayment.setText("支付");
        // Every option starts selected, including the paid one, so the payment panel starts out
        // visible.
        llPaymentAll.setVisibility(View.VISIBLE);
        llMoneyAll.setVisibility(View.VISIBLE);
        btnOptimizePayment.setOnClickListener(this);
        llPayWx.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, for instance after the user visits
        // MineUserInfoActivity to set an area, so the area check repeats.
        super.onResume();
        // 配置或个人信息读取失败时没有用户信息
        if (userInfo == null) {
            hasAreaSet = false;
            return;
        }
        String province = userInfo.getProvince();
        String areaCityCode=userInfo.getCity();
        // Both province and city are needed; if either is missing, the local-number option is
        // dropped.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(areaCityCode)){
            //判断sqlite 地区表是否已有资源
            AreaPhoneDao dao = new AreaPhoneDao(mContext);
            // Only the first row's city code is compared, because the table holds one city at a
            // time: the download deletes all rows before inserting.
            List<AreaPhoneEntity> list = dao.queryAll();

            // The area table is downloaded when empty or when it holds another city's list.
            boolean stored = list != null && !list.isEmpty() && areaCityCode.equals(list.get(0).getCityCode());
            if (!stored) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("cityCode", areaCityCode);
                // Asks task/areaList for the city's entries, sent as cityCode.
                requestGet("task/areaList", map, true, new DxmCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(BaseNetBean baseBean) {
                        // Code 0 means success; any other code, or onError, drops the local-number
                        // action through noAreaSet.
                        if (baseBean.getCode() == 0) {
                            JSONObject result = baseBean.getData();
                            String numList = result.getString("numList");
                            // numList is a comma-separated string and each piece becomes one row;
                            // "a,b" gives two rows, while an empty string gives one row with an
                            // empty value.
                            String[] split = numList.split(",");
                            List<AreaPhoneEntity> phoneEntities = new ArrayList<>();
                            for (String s : split) {
                                phoneEntities.add(new AreaPhoneEntity(
                                        areaCityCode,s
                                ));
                            }
                            // Delete comes before insert so that only this city's rows remain,
                            // which keeps the first-row check above valid.
                            dao.deleteAllAreaPhone();
                            dao.insertBatch(phoneEntities);
                            hasAreaSet = true;
                        } else {
                            noAreaSet();
                        }
                    }

                    @Override
                    public void onError() {
                        noAreaSet();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
            // Set once the city's list is stored: at once, or when the download has stored it.
            hasAreaSet = stored;
        }else {
            noAreaSet();
        }
    }

    /**
     * Without the user's city list stored, local-number cleanup can't be chosen and is not left
     * chosen: every number would count as non-local.
     */
    private void noAreaSet() {
        hasAreaSet = false;
        // Removes the first matching entry; nothing happens if it is already absent.
        actionList.remove("清除外地号码");
        // The adapter takes the checked state from actionList, so this refresh unchecks the row.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_optimize_payment:
                // Disabled to stop a second prepay while one is pending; it is re-enabled on a
                // failed prepay, on any EventBus event, by onRestart, or by the not-paid button.
                btnOptimizePayment.setEnabled(false);
                // Only 清除非实号码 costs money; without it the actions are posted straight away at no
                // charge.
                if (!actionList.contains("清除非实号码")){
                    btnOptimizePayment.setEnabled(true);

                    JSONObject jsonObj=new JSONObject();
                    // For example, two chosen actions give "清除座机号码,清除已拨号码".
                    String action_str= StringUtils.join(actionList,",");
                    jsonObj.put("action", action_str);
                    // Event code 101 with msg "optimize" carries the action string to its
                    // subscriber; the paid path posts the same event with orderNo added.
                    EventBus.getDefault().post(new EventEntity(101, "optimize",jsonObj));
                    OptimizePhoneActivity.this.finish();
                    return;
                }
                // With the paid action chosen, the button stays disabled until the charge flow
                // resolves.
                onCharge();
                break;
            case R.id.ll_pay_wx:
                // payType switches to 0 only when the install check passes; otherwise the current
                // selection stays.
                boolean wxAppInstalled = WXHelper.isWxAppInstalled(mContext,WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID"));
                if (wxAppInstalled) {
                    hcbPayWx.setCheck(true);
                    hcbPayZfb.setCheck(false);
                    payType = 0;
                }else ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
                break;
            case R.id.ll_pay_zfb:
                hcbPayWx.setCheck(false);
                hcbPayZfb.setCheck(true);
                payType = 1;
                break;
        }
    }

    /**
     * Sends the number count and payType to charge/EcPrepay; the reply carries the order number
     * and the request data for the chosen channel.
     */
    private void onCharge() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("num", taskDetailSize);
        map.put("payType", payType);
        requestPost("charge/EcPrepay", map, new DxmCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() != 0){
                    // The button is re-enabled through runOnUiThread, so the view is reached from
                    // whatever thread delivers this callback.
                    OptimizePhoneActivity.this.runOnUiThread(
                            ()->btnOptimizePayment.setEnabled(true)
                    );
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                JSONObject result = baseBean.getData();
                // Kept for later charge/chargeResult queries, which send it as orderNo.
                orderNo = result.getString("orderNo");
                //缴费异常检测
                showHumanCheck = true;
                JSONObject jsonObj = result.getJSONObject("result");
                // payType 0 builds a PayReq from the fields under result; any other value passes
                // result.aliRsp to AlipayHelper.
                if (payType == 0) {
                    //微信支付
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, jsonObj.getString("appid"), true);
                    api.registerApp(jsonObj.getString("appid"));
                    PayReq request = new PayReq();
                    request.appId = jsonObj.getString("appid");// 微信开放平台审核通过的应用APPID
                    request.partnerId = jsonObj.getString("partnerid");// 微信支付分配的商户号
                    request.prepayId = jsonObj.getString("prepayid");// 预支付订单号
                    // Fixed package value that the WeChat pay SDK expects.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = jsonObj.getString("noncestr");// 随机字符串
                    request.timeStamp = jsonObj.getString("timestamp");// 时间戳
                    request.sign = jsonObj.getString("sign");// 签名
                    api.sendReq(request);
                    // 调用微信支付界面
                } else {
                    //开始支付宝
                    String result_str = jsonObj.getString("aliRsp");
                    createOrderAliPay(result_str);
                }
            }

            @Override
            public void onError() {
                // On a network error the button is simply re-enabled, so the user can retry.
                btnOptimizePayment.setEnabled(true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Set by onCharge's prepay reply and read by onQueryChargeResult.
     */
    private String orderNo;
    /**
     * 接收EventBus支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // Every EventBus event re-enables the button, not only pay results.
        btnOptimizePayment.setEnabled(true);
        // On paySuccess the check dialog is closed and the flag cleared, so onRestart won't ask;
        // the order is then confirmed with tag "cg", which reopens the check dialog if the query
        // fails.
        if (event != null && event.getMsg().equals("paySuccess")) {
            //消除Dialog
            if (bottomDialog != null) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            showHumanCheck = false;
            //已经支付成功，查单，成功刷新界面，失败提示
            onQueryChargeResult("cg");
        }
        // payFail only closes the dialog and clears the flag; the button was already re-enabled
        // above.
        if (event != null && event.getMsg().equals("payFail")) {
            //消除Dialog
            if (bottomDialog != null) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            showHumanCheck = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        /**
         * 人工复核，是否支付成功
         */
        new Handler().postDelayed(()-> {
                try {
                    if (showHumanCheck){
                        // Cleared before the dialog opens, so each prepay leads to at most one
                        // automatic prompt.
                        showHumanCheck=false;
                        onDetectionPayment();
                    }else{
                        btnOptimizePayment.setEnabled(true);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
        },1500);
    }

    /**
     * 弹出 确认取消和 确认支付 充值的窗口
     */
    Dialog bottomDialog = null;
    /**
     * True from a successful prepay until a pay event or onRestart uses it up.
     */
    private Boolean showHumanCheck=false;
    /**
     * Only one dialog at a time. It returns while bottomDialog is non-null; the "not paid" button
     * and a pay result set it back to null.
     */
    private void onDetectionPayment() {
        if (bottomDialog!=null){
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_detection_payment_view, null);
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        // Not cancelable, so the user must press one of the two buttons.
        bottomDialog.setCancelable(false);
        // "Not paid" re-enables the button and drops the dialog, so a later check can open a new
        // one.
        view.findViewById(R.id.tv_not_pay).setOnClickListener(v -> {
            btnOptimizePayment.setEnabled(true);
            bottomDialog.dismiss();
            bottomDialog = null;
        });
        //点击确认支付 再次查单
        TextView tv_pay = view.findViewById(R.id.tv_pay);
        // Tag "jc": if the query fails, the dialog stays open rather than being reopened.
        tv_pay.setOnClickListener(v -> {
            onQueryChargeResult("jc");
        });
        bottomDialog.setContentView(view);
        Window dialogWindow = bottomDialog.getWindow();
        // Zero padding together with MATCH_PARENT width lets the dialog span the full screen
        // width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The cast holds because Window.getAttributes returns WindowManager.LayoutParams.
        dialogWindow.setAttributes((WindowManager.LayoutParams) layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);//可以改为Bottom
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // The dialog is shown only while the activity isn't finishing.
        if (!(((Activity) mContext).isFinishing())) {
            bottomDialog.show();
        }

    }

    /**
     * This payType parameter hides the field; it is the "cg" or "jc" tag that decides what a
     * failed query does.
     */
    private void onQueryChargeResult(final String payType) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orderNo", orderNo);
        requestGet("charge/chargeResult", hashMap, true, new DxmCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // Code 0 means the order is paid: the actions are posted with orderNo, the dialog
                // is closed and the screen finishes.
                if (baseBean.getCode() == 0) {
                    //支付成功，查单成功
                    JSONObject jsonObj=new JSONObject();
                    String action_str= StringUtils.join(actionList,",");
                    jsonObj.put("action", action_str);
                    jsonObj.put("orderNo", orderNo);
                    EventBus.getDefault().post(new EventEntity(101, "optimize",jsonObj));
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                    OptimizePhoneActivity.this.finish();
                }else {
                    //查单失败 重新打开检测支付弹窗
                    if (payType.equals("cg")) {
                        onDetectionPayment();
                    }
                }
                // The server's message is toasted whether or not the query succeeded.
                ToastUtil.showToastSync(mContext, baseBean.getMsg()  );
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void createOrderAliPay(String result_str) {
        // Helper is set up with this activity before the order string is passed to it.
        AlipayHelper.init(this);
        AlipayHelper.pay(result_str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner class, so it reads and changes the activity's actionList, hasAreaSet and df, and
     * updates its price and payment views.
     */
    public class OptimizationAdapter extends RecyclerView.Adapter<OptimizationAdapter.MyViewHolder> {

        private final Context mContext;
        private final ArrayList<String> listBeanData;

        public OptimizationAdapter(Context context, ArrayList<String> data) {
            this.mContext = context;
            this.listBeanData = data;
        }

        @NonNull
        @Override
        public OptimizationAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptimizationAdapter.MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dialog_optimize, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OptimizationAdapter.MyViewHolder holder, final int position) {
            holder.tvMissionName.setText(listBeanData.get(position));
            // Checked state is derived from actionList on every bind, so notifyDataSetChanged
            // reflects removals made elsewhere.
            holder.checkBox.setCheck(actionList.contains(listBeanData.get(position)));
            // Only the paid row shows a price, e.g. "(0.01元/条)" taken from sys.ec.cost; the other
            // rows show free.
            if (listBeanData.get(position).equals("清除非实号码")) {
                holder.tvMissionCreateTime.setText(String.format("(%s元/条)", sysConfig.getString("sys.ec.cost")));
                holder.tvMissionCreateTime.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            } else {
                holder.tvMissionCreateTime.setText("（免费）");
                holder.tvMissionCreateTime.setTextColor(ContextCompat.getColor(mContext, R.color.hint));
            }
            holder.llMission.setOnClickListener(v -> {
                //已选中则取消选择并移出任务列表
                if (holder.checkBox.getCheck()) {
                    holder.checkBox.setCheck(false);
                    String actionName = listBeanData.get(position);

                    // Removes only the first equal entry, then stops.
                    for (int i = 0;i < actionList.size();i++) {
                        String delActionName = actionList.get(i);
                        if (actionName.equals(delActionName)) {
                            actionList.remove(i);
                            break;
                        }
                    }
                }else {
                    if (listBeanData.get(position).equals("清除外地号码")) {
                        // Without the area list, a prompt offers MineUserInfoActivity and the
                        // click returns before totals change; onResume rechecks the area when the
                        // user comes back.
                        if (!hasAreaSet) {
                            BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
                            View view = bottomCenterDialog.showCenterDialogNoCancel("温馨提示","您还未设置地区或当前地区暂无资源","去设置");
                            view.setOnClickListener(view1 -> {
                                bottomCenterDialog.bottomDialog.dismiss();
                                navigateTo(MineUserInfoActivity.class);
                            });
                            return;
                        }else {
                            holder.checkBox.setCheck(true);
                            actionList.add(listBeanData.get(position));
                        }
                    }
                    else {
                        holder.checkBox.setCheck(true);
                        actionList.add(listBeanData.get(position));
                    }

                }
                // 是否含有支付优化
                if (actionList.contains("清除非实号码")) {
                    // The paid action is present: show the total and the payment panel.
                    tvOptimizeMoney.setText(df.format(taskDetailSize * EcCostPer));
                    btnOptimizePayment.setText("支付");
                    llPaymentAll.setVisibility(View.VISIBLE);
                    llMoneyAll.setVisibility(View.VISIBLE);
                } else {
                    // No paid action: the money text is zeroed and the button reads 确定; the
                    // payment rows collapse (GONE) while the money row keeps its space
                    // (INVISIBLE).
                    tvOptimizeMoney.setText(R.string.value_0_00);
                    btnOptimizePayment.setText("确定");
                    llPaymentAll.setVisibility(View.GONE);
                    llMoneyAll.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listBeanData.size();
        }

        /**
         * Caches the four views of item_dialog_optimize looked up by id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout llMission;
            private final TextView tvMissionName;
            private final TextView tvMissionCreateTime;
            private final MineCheckBox checkBox;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                llMission = itemView.findViewById(R.id.ll_mission);
                tvMissionName = itemView.findViewById(R.id.tv_mission_name);
                tvMissionCreateTime = itemView.findViewById(R.id.tv_mission_create_time);
                checkBox= itemView.findViewById(R.id.select_check_box);
            }
        }
    }

}
