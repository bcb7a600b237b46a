/*
 * Lets the user edit dialing settings (which SIM card places calls, whether consecutive calling is
 * on and at what interval, a picture type value, and a number prefix for each card) and sends them
 * to the server. initView copies the cached user config into fields and attaches listeners, and
 * initData then writes those fields into the views. As the user edits, the listeners and the card
 * dialog update the fields. The submit button rereads the text boxes, validates them and passes
 * the fields to saveChange, which PUTs them and caches the reply on success. A card choice is
 * accepted only if the matching slots hold an active SIM.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * 功能设置
 */
public class MineFunctionSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each annotated view is filled when initView calls ButterKnife.bind, which looks it up by id;
     * until then every one of these fields is null.
     */
    @BindView(R.id.card_set)
    MenuStyleTextView cardSet;
    @BindView(R.id.switch_dial_ip)
    SwitchCompat seriesSwitch;
    @BindView(R.id.call_blank)
    RelativeLayout callBlank;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.et_blank)
    EditText etBlank;
    @BindView(R.id.et_ip_code)
    EditText etIpCode;
    @BindView(R.id.et_ip_code2)
    EditText etIpCode2;
    @BindView(R.id.btn_submit)
    Button btSubmit;
    @BindView(R.id.tv_app_bar_right)
    TextView rightBar;
    @BindView(R.id.rg_picture_type_select)
    RadioGroup radioGroup;
    @BindView(R.id.picture_type_a)
    RadioButton rb_type_a;
    @BindView(R.id.picture_type_b)
    RadioButton rb_type_b;

    private String card;//S 跟随系统 1卡1 2卡2 T交替拨号
    private int series;//0;关闭 1开启
    /**
     * The radio listener sets this to 1 for the first button and 2 for the second; initData treats
     * any value other than 1 as the second.
     */
    private int pictureType;
    /**
     * Holds the consecutive-call interval. It changes only on submit, and must be at least 5 while
     * series is on.
     */
    private int blank;
    private String ipCode;
    private String ipCode2;

    @Override
    protected void initView() {
        // Must run before any view field below is touched.
        ButterKnife.bind(this);
        title.setText("功能设置");
        rightBar.setText("帮助");
        rightBar.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        UserConfigBean bean = SPUtil.getUserConfig(mContext);
        // With no cached config the method returns before any field is set or any listener is
        // attached, so taps on the screen do nothing.
        if(bean==null){
            ToastUtil.showToast(mContext,"获取配置失败，请返回刷新！");
            return;
        }
        card = bean.getCard();
        series = bean.getSeriesCall();
        pictureType = bean.getPictureType();
        blank = bean.getBlankTime();
        ipCode = bean.getIpCode();
        ipCode2 = bean.getIpCode2();
        // The interval row is shown only while consecutive calling is on; INVISIBLE keeps its
        // space in the layout.
        seriesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                series = Constants.SERIES_CALL_ON;
                callBlank.setVisibility(View.VISIBLE);
            } else {
                series = 0;
                callBlank.setVisibility(View.INVISIBLE);
            }
        });
        // Only the two button ids change pictureType; any other id, such as the one sent when the
        // group is cleared, leaves it as it is.
        radioGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.picture_type_a:
                    pictureType = 1;
                    break;
                case R.id.picture_type_b:
                    pictureType = 2;
                    break;
                default:
                    break;
            }
        });
        callBlank.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        etIpCode.setOnClickListener(this);
        etIpCode2.setOnClickListener(this);
        cardSet.setOnClickListener(this);
        rightBar.setOnClickListener(this);
        // Keeps ipCode trimmed and in step with each edit, and restores the hint once the box is
        // empty.
        etIpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ipCode = etIpCode.getText().toString().trim();
                if (ipCode.isEmpty()) etIpCode.setHint("未设置");
            }
        });
        etIpCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ipCode2 = etIpCode2.getText().toString().trim();
                if (ipCode2.isEmpty()) etIpCode2.setHint("未设置");
            }
        });
    }

    @Override
    protected void initData() {
        // Maps the stored card code to its label; an unknown code is shown as it is.
        switch (card) {
            case "S":
                cardSet.setHintRightText("跟随系统");
                break;
            case "1":
                cardSet.setHintRightText("卡1");
                break;
            case "2":
                cardSet.setHintRightText("卡2");
                break;
            case "T":
                cardSet.setHintRightText("交替拨号");
                break;
            default:
                cardSet.setHintRightText(card);
                break;
        }
        cardSet.getHintRightTv().setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        // Because the listener is already attached, a state change here also sets the row's
        // visibility; the block below covers the case where the switch was already off and no
        // event fires.
        seriesSwitch.setChecked(series == Constants.SERIES_CALL_ON);
        // A stored value of 0 checks the second button, which fires the group listener and changes
        // pictureType to 2.
        if (pictureType == 1) rb_type_a.setChecked(true);
        else rb_type_b.setChecked(true);
        etBlank.setText(String.valueOf(blank));
        etBlank.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        if (series == Constants.SERIES_CALL_ON) {
            callBlank.setVisibility(View.VISIBLE);
        } else callBlank.setVisibility(View.INVISIBLE);
        // setText fires the watcher added in initView, which rewrites ipCode from the trimmed box
        // text.
        if (ipCode.isEmpty()) etIpCode.setHint("未设置");
        else {
            etIpCode.setText(ipCode);
            etIpCode.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        }
        if (ipCode2.isEmpty()) etIpCode2.setHint("未设置");
        else {
            etIpCode2.setText(ipCode2);
            etIpCode2.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_set:
                // Without READ_PHONE_STATE this only requests the permission and shows a dialog
                // explaining why. Granting it does not open the card dialog, so the user has to
                // tap again.
                if (!checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                    Dialog permissionDialog = new BottomCenterDialog(mContext).onPermissionDialog("获取移动网络信息权限，用于设置手机卡拨号");
                    Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                    .setPermissions(Manifest.permission.READ_PHONE_STATE)
                                    .build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    if (permissionDialog != null) permissionDialog.dismiss();
                                    ToastUtil.showToast(mContext, "请重新点击设置");
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    if (permissionDialog != null) permissionDialog.dismiss();
                                    ToastUtil.showToastSync(mContext, "因您拒绝此权限，无法进行拨打电话");
                                }
                            });
                } else {
                    // This value is a sum of slot numbers, not a count: 1 means only slot 1 has a
                    // card, 2 means only slot 2, 3 means both, and 0 means none or a failed slot
                    // lookup.
                    int availableSimCardCount = getAvailableSimCardCount();
                    Log.e("MineFunctionSetActivity", "手机卡数量" + availableSimCardCount);
                    if (availableSimCardCount == 0) {
                        ToastUtil.showToast(mContext, "未检测到手机卡，请检查您的手机卡");
                        return;
                    }
                    BottomCenterDialog dialog = new BottomCenterDialog(mContext);
                    dialog.showCardSelect(card).setOnClickListener(v1 -> {
                        dialog.bottomDialog.dismiss();
                        // An empty choice, or the card already set, leaves both the label and the
                        // field unchanged.
                        if (!dialog.card_select.isEmpty() && !dialog.card_select.equals(card)) {
                            switch (dialog.card_select) {
                                case "S":
                                    cardSet.setHintRightText("跟随系统");
                                    card = dialog.card_select;
                                    break;
                                case "1":
                                    // A sum of 2 means only slot 2 holds a card, so card 1 is
                                    // refused; case "2" mirrors this for a sum of 1.
                                    if (availableSimCardCount == 2)
                                        ToastUtil.showToast(mContext, "只检测到卡槽2中有手机卡，无法设置为卡1拨打");
                                    else {
                                        cardSet.setHintRightText("卡1");
                                        card = dialog.card_select;
                                    }
                                    break;
                                case "2":
                                    if (availableSimCardCount == 1)
                                        ToastUtil.showToast(mContext, "只检测到卡槽1中有手机卡，无法设置为卡2拨打");
                                    else {
                                        cardSet.setHintRightText("卡2");
                                        card = dialog.card_select;
                                    }
                                    break;
                                case "T":
                                    // Alternating needs both slots, so only a sum of 3 gets past
                                    // this check.
                                    if (availableSimCardCount == 1 || availableSimCardCount == 2) {
                                        ToastUtil.showToast(mContext, "只检测到一个手机卡，无法设置为交替拨打");
                                    }
                                    else {
                                        cardSet.setHintRightText("交替拨号");
                                        card = dialog.card_select;
                                    }
                                    break;
                                default:
                                    // Any other selection keeps the current card and only rewrites
                                    // its label.
                                    cardSet.setHintRightText(card);
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.btn_submit:
                // An empty box counts as 0. Non-numeric text, or a number beyond int range, throws
                // NumberFormatException, so the toast shows and the method returns without saving.
                String s = etBlank.getText().toString().trim();
                try {
                    blank = s.isEmpty() ? 0 : Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    ToastUtil.showToast(mContext, "连续拨打间隔太长");
                    return;
                }
                ipCode = etIpCode.getText().toString().trim();
                ipCode2 = etIpCode2.getText().toString().trim();
                // The interval is checked only while consecutive calling is on. For example, "3"
                // is rejected, and an empty box (0) is rejected too; with the switch off, any
                // value passes.
                if (series == Constants.SERIES_CALL_ON && blank < 5) {
                    ToastUtil.showToast(mContext, "连续拨打间隔不能小于5秒");
                    return;
                }
                // A prefix of 19 characters is accepted; one of 20 is refused.
                if(ipCode.length()>19){
                    ToastUtil.showToast(mContext,"失败！卡1号码前缀太长");
                    return;
                }
                if(ipCode2.length()>19){
                    ToastUtil.showToast(mContext,"失败！卡2号码前缀太长");
                    return;
                }
                saveChange();
                break;
            case R.id.tv_app_bar_right:
                Bundle bundle = new Bundle();
                Intent it = new Intent(mContext, WebViewActivity.class);
                // sysConfig is stored as a JSON string, and the help page address is read from its
                // "sys.url.function" key.
                String urls = (String) SPUtil.getData(mContext, "sysConfig", "");
                if (urls.isEmpty()) {
                    ToastUtil.showToast(mContext, "获取配置失败，请重新登录！");
                    break;
                }
                JSONObject jo = JSONObject.parseObject(urls);
                bundle.putString("title", "帮助说明");
                bundle.putString("urlAddress", jo.getString("sys.url.function"));
                it.putExtras(bundle);
                startActivity(it);
                break;
        }
    }

    /**
     * Sends all six fields, under these keys, through requestPut to "mine/series". The reply is
     * cached only when its code is 0, but the screen closes and shows the server's message either
     * way. The error callback does nothing, so on an error the screen stays open.
     */
    void saveChange() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("series", series);
        map.put("pictureType", pictureType);
        map.put("blank", blank);
        map.put("card", card);
        map.put("ipCode", ipCode);
        map.put("ipCode2", ipCode2);
        requestPut("mine/series", map, new DxmCallBack() {
            @Override
            public void onSuccess(BaseNetBean bean) {
                if(bean.getCode()==0) SPUtil.saveUserConfig(mContext,bean);
                finish();
                ToastUtil.showToastSync(mContext, bean.getMsg());
            }

            @Override
            public void onStart() {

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
    protected int initLayout() {
        return R.layout.activity_function_set;
    }

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取有卡卡槽的编号之和（1：仅卡槽1，2：仅卡槽2，3：两个卡槽都有卡）
     */
    public int getAvailableSimCardCount() {
        // Slot i, counted from 1, is looked up at index i - 1 and adds i when it has an active
        // subscription. For example, with two slots and a card only in the second: 0 + 2 = 2.
        int count = 0;
        SubscriptionManager sManager = SubscriptionManager.from(this);

        int slotCount = getSimCardCount(mContext);//卡槽数量
        // When getSimCardCount returns -1 the loop never runs, and the result is 0.
        for (int i = 1; i <= slotCount; i++) {//遍历卡槽
            if (sManager.getActiveSubscriptionInfoForSimSlotIndex(i - 1) != null)
                count += i;
        }
        return count;
    }

    /**
     * 得到当前卡槽的数量
     */
    private int getSimCardCount(Context context) {
        // Calls getSimCount by reflection on the manager's runtime class. A missing method or a
        // failed call is logged, and -1 is returned.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        Class<?> telephonyClass = tm.getClass();
        try {
            Method getSimCount = telephonyClass.getMethod("getSimCount");
            getSimCount.setAccessible(true);
            return (Integer) getSimCount.invoke(tm);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
