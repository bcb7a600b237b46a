/*
 * Sells recharge packages: it loads the package list from "charge/chargeList" into a three-column
 * grid, lets the user pick a package and a payment channel, and posts both to
 * "charge/chargePrepay". That call's reply goes to the WeChat SDK when payType is 0, or to
 * AlipayHelper otherwise. The order number from that reply is kept so that a later "paySuccess"
 * event from EventBus can query "charge/chargeResult" and close the screen. The prepay call must
 * succeed before that event arrives, because the query sends whatever orderNo holds at the time.
 * fromLogin decides whether leaving goes to the home screen, to the login screen or simply back.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.ChargeEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.AlipayHelper;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MineCheckBox;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in by ButterKnife.bind in initView, so none of these views can be used before that
     * call.
     */
    @BindView(R.id.rv_recharge)
    RecyclerView recyclerView;
    @BindView(R.id.hcb_pay_wx)
    MineCheckBox hcbPayWx;
    @BindView(R.id.ll_pay_wx)
    LinearLayout llPayWx;
    @BindView(R.id.hcb_pay_zfb)
    MineCheckBox hcbPayZfb;
    @BindView(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @BindView(R.id.ll_recharge)
    LinearLayout llRecharge;
    @BindView(R.id.tv_recharge_gold_sum)
    TextView tvRechargeGoldSum;
    @BindView(R.id.btn_charge)
    Button btnPay;
    @BindView(R.id.tv_pay_phone)
    TextView tvPayPhone;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.member_url)
    TextView memberUrl;

    private MyAdapter myAdapter;
    private String orderNo;
    /**
     * Id of the selected package; 0 means none is selected, and the pay button refuses to continue
     * in that case.
     */
    private int chargeId;
    /**
     * 0 selects WeChat and 1 selects Alipay, as the branch in prePay shows; the default is 1, so
     * Alipay is used until the user taps the WeChat row.
     */
    private int payType = 1;
    /**
     * Grid position of the highlighted package; the adapter reads it on every bind, so it must
     * change together with chargeId.
     */
    public int checkIndex = 0;
    private final ArrayList<ChargeEntity> listCharge = new ArrayList<>();
    private boolean fromLogin = false;

    /**
     * Inner (non-static) class so that convert can read the activity's checkIndex when deciding
     * how to draw each cell.
     */
    public class MyAdapter extends BaseQuickAdapter<ChargeEntity, BaseViewHolder> {

        public MyAdapter(int layoutResId, List<ChargeEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChargeEntity item) {
            RelativeLayout rl_recharge = helper.getView(R.id.rl_recharge);
            TextView tv_renew_duration = helper.getView(R.id.tv_renew_duration);
            tv_renew_duration.setText(item.getName());
            TextView tv_recharge_money = helper.getView(R.id.tv_recharge_money);
            tv_recharge_money.setText(String.valueOf(item.getMoney()));
            TextView tv_recharge_a = helper.getView(R.id.tv_recharge_a);
            ImageView tlv_recharge = helper.getView(R.id.tlv_recharge);
            // Only the cell whose layout position equals checkIndex gets the tick, the framed
            // background and theme-coloured text; every other cell is reset, which keeps recycled
            // views from keeping an old highlight.
            if (checkIndex == helper.getLayoutPosition()) {
                tlv_recharge.setVisibility(View.VISIBLE);
                rl_recharge.setBackgroundResource(R.drawable.item_scorecard_frame);
                tv_recharge_a.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
                tv_recharge_money.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            } else {
                tlv_recharge.setVisibility(View.GONE);
                rl_recharge.setBackgroundResource(R.drawable.item_scorecard_frame_ee);
                tv_recharge_a.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
                tv_recharge_money.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
            }
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Registration happens before the user-info check, so the unregister in onDestroy always
        // has a matching register even when this method returns early.
        EventBus.getDefault().register(this);
        if (getIntent().hasExtra("fromLogin")) {
            // Set only when the extra exists; otherwise it stays false and leaving just finishes
            // this screen.
            fromLogin = getIntent().getBooleanExtra("fromLogin", false);
        }
        title.setText("充值");
        UserInfoBean entity = SPUtil.getUserInfo(mContext);
        if (entity == null) {
            ToastUtil.showToast(mContext, "获取用户信息失败，请重试！");
            return;
        }
        tvPayPhone.setText(entity.getMobile());
        myAdapter = new MyAdapter(R.layout.item_charge, listCharge);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(myAdapter);
        // A tap updates the package id, the total shown and checkIndex together, then redraws
        // every item so the old highlight is cleared.
        myAdapter.setOnItemClickListener((adapter, view, position) -> {
            ChargeEntity bean = listCharge.get(position);
            chargeId = bean.getId();
            tvRechargeGoldSum.setText(String.valueOf(bean.getMoney()));
            checkIndex = position;
            adapter.notifyItemRangeChanged(0, listCharge.size());
        });
    }

    @Override
    protected void initData() {
        llPayWx.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        memberUrl.setOnClickListener(this);
        getChargeList();
    }

    private void getChargeList() {
        requestGet("charge/chargeList", null, true, new DxmCallBack() {
            @Override
            public void onStart() {

            }


            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // Any code other than 0 is treated as failure: the server message is shown and the
                // list stays empty.
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                JSONArray jsonArray = baseBean.getData().getJSONArray("chargeList");
                for (Object item : jsonArray) {
                    JSONObject object = (JSONObject) item;
                    // Each JSON entry becomes an entity built from id, name, money and day in that
                    // order.
                    ChargeEntity entity = new ChargeEntity(
                            object.getIntValue("id"),
                            object.getString("name"),
                            object.getIntValue("money"),
                            object.getIntValue("day"));
                    listCharge.add(entity);
                }
                // Preselects the first package; for example, if it has id 5 and money 30, chargeId
                // becomes 5 and the total shows 30 without any tap.
                if (!listCharge.isEmpty()) {
                    chargeId = listCharge.get(0).getId();
                    tvRechargeGoldSum.setText(String.valueOf(listCharge.get(0).getMoney()));
                    checkIndex = 0;
                }
                // The notify call is posted to the UI thread because the adapter must only be
                // changed there, while this callback uses the sync toast variant.
                runOnUiThread(() -> myAdapter.notifyItemRangeInserted(0, listCharge.size()));
            }


            @Override
            public void onFinish() {

            }


            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_wx:
                hcbPayWx.setCheck(true);
                hcbPayZfb.setCheck(false);
                payType = 0;
                break;
            case R.id.ll_pay_zfb:
                hcbPayWx.setCheck(false);
                hcbPayZfb.setCheck(true);
                payType = 1;
                break;
            case R.id.member_url: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                bundle.putString("title", "会员服务协议");
                // The agreement URL is read from the "sys.url.member" key of the JSON stored under
                // "sysConfig" and passed to the web view as "urlAddress".
                bundle.putString("urlAddress", JSONObject
                        .parseObject((String) SPUtil.getData(mContext, "sysConfig", ""))
                        .getString("sys.url.member"));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            break;

            case R.id.btn_charge: {
                Log.i("", chargeId + "--" + payType);
                // Both checks must pass before prePay runs, and chargeId is 0 until a package is
                // tapped or preselected.
                if (payType != 0 && payType != 1) {
                    ToastUtil.showToast(mContext, "请选择支付方式");
                    return;
                }
                if (chargeId == 0) {
                    ToastUtil.showToast(mContext, "请选择支付额度");
                    return;
                }
                prePay();
            }
            break;

            default:
                break;
        }
    }

    private void prePay() {
        HashMap<String, Object> map = new HashMap<>();
        // The server receives the package id and the channel code, 0 or 1.
        map.put("id", chargeId);
        map.put("payType", payType);
        requestPost("charge/chargePrepay", map, new DxmCallBack() {
            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() != 0) {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                    return;
                }
                JSONObject data = baseBean.getData();
                // Stored so that onQueryChargeResult can ask about this order once payment is
                // reported.
                orderNo = data.getString("orderNo");
                JSONObject result = data.getJSONObject("result");
                if (payType == 0) {
                    // The WeChat API is created and registered with the appid from the server
                    // reply before the request is sent.
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, result.getString("appid"),
                            true);
                    api.registerApp(result.getString("appid"));//注册微信
                    PayReq request = new PayReq();
                    request.appId = result.getString("appid");
                    request.partnerId = result.getString("partnerid");
                    request.prepayId = result.getString("prepayid");
                    // This field is fixed and not taken from the reply; every other PayReq field
                    // comes from "result".
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = result.getString("noncestr");
                    request.timeStamp = result.getString("timestamp");
                    request.sign = result.getString("sign");
                    api.sendReq(request);
                } else
                    createOrderAliPay(result.getString("aliRsp"));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Runs on the main thread, so the result query and the finish calls it triggers happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        if (null != event) {
            String msg_from = event.getMsg();
            // Only the "paySuccess" message starts the query; any other event message is ignored.
            if (msg_from.equals("paySuccess"))
                onQueryChargeResult();
        }
    }

    private void onQueryChargeResult() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", orderNo);
        requestGet("charge/chargeResult", map, true, new DxmCallBack() {
            @Override
            public void onSuccess(BaseNetBean baseBean) {
                // On success the saved user info is refreshed from the reply. From the login flow
                // it opens HomeActivity and calls exit(); otherwise it only finishes. The server
                // message is toasted in both the success and the failure case.
                if (baseBean.getCode() == 0) {
                    SPUtil.saveUserInfoOnly(mContext, baseBean);
                    if (fromLogin) {
                        navigateTo(HomeActivity.class);
                        finish();
                        exit();
                    } else {
                        finish();
                    }
                }
                ToastUtil.showToastSync(mContext, baseBean.getMsg());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        });
    }

    private void createOrderAliPay(String aliRsp) {
        // init receives this activity before pay is called, so the helper has a context to start
        // the payment from.
        AlipayHelper.init(this);
        AlipayHelper.pay(aliRsp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same logic as onBackPressed: from the login flow it returns to LoginActivity and calls
     * exit(); otherwise it only finishes.
     */
    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        if (fromLogin) {
            navigateTo(LoginActivity.class);
            finish();
            exit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromLogin) {
            navigateTo(LoginActivity.class);
            finish();
            exit();
        } else {
            finish();
        }
    }
}
