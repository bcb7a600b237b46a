/*
 * Shows the user's profile with region and name rows and lets the user change both. The region row
 * opens CitySelector's picker, and the name row opens a rename dialog; the new values arrive as
 * setArea and changeName EventBus events, handled in onEventMainThread. A name change sends a PUT
 * and, on code 0, saves the returned userInfo locally. A region change sends a PUT, stores the
 * response through SPUtil, then fetches the city's number list and replaces every locally stored
 * number segment with it. onDestroy unregisters from the bus and clears messages still queued on
 * the selector's handler.
 */
package com.wellarel.dxmore.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dao.AreaPhoneDao;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.dialog.CitySelector;
import com.wellarel.dxmore.entity.AreaPhoneEntity;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.entity.UserInfoBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineUserInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Returns this screen's layout; the ids bound below must exist in it.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_mine_data;
    }

    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_center_region)
    MenuStyleTextView tvCenterRegion;
    @BindView(R.id.tv_user_name)
    MenuStyleTextView tvUserName;

    /**
     * Created in initView and used by initData and the region row, so it must exist before either
     * runs.
     */
    private CitySelector citySelector;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("个人信息");
        EventBus.getDefault().register(this); //与EventBus绑定
        tvCenterRegion.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        citySelector = new CitySelector(mContext);
        // Posts the city-data load to the selector's own handler, so it runs later instead of
        // inline; onDestroy removes it if it is still queued.
        citySelector.mHandler.sendEmptyMessage(CitySelector.MSG_LOAD_DATA);//初始化城市数据
    }

    @Override
    protected void initData() {
        UserInfoBean data = SPUtil.getUserInfo(mContext);
        if (data == null){
            ToastUtil.showToast(mContext,"获取用户信息失败，请退出重新登录！");
            return;
        }
        // The stored province and city values go to the selector, which builds the text shown in
        // the region hint.
        String provinceAndCity = citySelector.getProvinceAndCity(data.getProvince(), data.getCity());
        tvCenterRegion.setHintRightText(provinceAndCity);
        tvUserName.setHintRightText(data.getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_center_region:
                    citySelector.showPickerView();
                break;
            case R.id.tv_user_name:
                // A new dialog is created on every tap; the chosen name comes back through the
                // changeName event, not from here.
                BottomCenterDialog bottomCenterDialog = new BottomCenterDialog(mContext);
                bottomCenterDialog.showChangeName();
                break;
                default:
        }
    }

    //eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity message) {
        // setArea data carries both codes and names: the names build the hint, e.g. province A and
        // city B show as A-B, while the codes are sent to the server.
        if (message != null && message.getMsg().equals("setArea")) {
            JSONObject data = message.getData();
            String province_code = data.getString("provinceCode");
            String city_code = data.getString("cityCode");
            String province = data.getString("province");
            String city = data.getString("city");
            // The hint changes before the request, so it shows the new region even if the server
            // rejects it.
            tvCenterRegion.setHintRightText(province + "-" + city);
            SetArea(province_code, city_code);
        } else if (message != null && message.getMsg().equals("changeName")) {
            // Only nickName is sent, as a PUT to mine/changeName.
            Map<String, Object> params = new HashMap<>();
            params.put("nickName",message.getData().getString("nickName"));
            requestPut("mine/changeName", params, new DxmCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onSuccess(BaseNetBean baseBean) {
                    if (baseBean.getCode() == 0) {
                        // The returned userInfo object is saved as JSON under the userInfo key,
                        // replacing the stored copy.
                        UserInfoBean data = baseBean.getData().getObject("userInfo", UserInfoBean.class);
                        SPUtil.saveData(mContext, "userInfo", JSONObject.toJSONString(data));
                        // runOnUiThread keeps the view update on the main thread whatever thread
                        // calls onSuccess.
                        runOnUiThread(()->{
                            tvUserName.setHintRightText(message.getData().getString("nickName"));
                        });
                    }
                    // The server's message is shown whether the code was 0 or not.
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }
            });
        }
    }


    /**
     * Chains two requests: the area PUT, then on code 0 the number-list GET for the new city, so
     * the list is only refreshed after the region change is accepted.
     */
    private void SetArea(String province_code, String city_code) {
        final Map<String, Object> params = new HashMap<>();
        params.put("province", province_code);
        params.put("city", city_code);
        requestPut("mine/area", params, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {
                    // Stores the user info from the area response before the list is fetched.
                    SPUtil.saveUserInfoOnly(mContext, baseBean);
                    Map<String, Object> paramsPhone = new HashMap<>();
                    // The list is requested by city code only.
                    paramsPhone.put("cityCode", city_code);
                    requestGet("task/areaList", paramsPhone, true, new DxmCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess(BaseNetBean baseBean) {
                            //将地区需要的号码段也顺便更新
                            if (baseBean.getCode() == 0) {
                                // numList is a comma-separated string; e.g. "a,b" splits into two
                                // entities, each tagged with the same city code.
                                String numList = baseBean.getData().getString("numList");
                                String[] split = numList.split(",");
                                List<AreaPhoneEntity> areaPhones = new ArrayList<>();
                                for (String s : split) {
                                    AreaPhoneEntity entity = new AreaPhoneEntity(city_code, s);
                                    areaPhones.add(entity);
                                }
                                AreaPhoneDao areaPhoneDao = new AreaPhoneDao(mContext);
                                // All stored rows are deleted before the insert, so the table
                                // holds only the new city's numbers rather than a merge.
                                areaPhoneDao.deleteAllAreaPhone();
                                areaPhoneDao.insertBatch(areaPhones);
                            }
                            // Shows the list request's message for either outcome.
                            ToastUtil.showToastSync(mContext, baseBean.getMsg());
                        }
                    });

                } else {
                    // The area update failed, so its message is shown and the number list is not
                    // fetched.
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除订阅
        // Clears every queued message and callback, including a load still pending, so the handler
        // does nothing after the screen is gone.
        if (citySelector.mHandler != null) {
            citySelector.mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Wired by the binding class through a debouncing click listener.
     */
    @OnClick({R.id.rl_app_bar_back})
    public void leftClick(){
        finish();
    }
}
