/*
 * Lets the user pick a province and city and a quantity, then asks the server for that many random
 * entries for the chosen city and passes them to another screen over EventBus. initView binds the
 * views, registers on the bus and builds the quantity grid. initData loads the selector's region
 * data and shows the area stored in the user info, or prompts for one when it is missing. A pick
 * arrives as a "setArea" event, which updates cityCode and provinceCode, saves the area on the
 * server and then reloads the local area table. The import button sends cityCode and
 * user_input_num, posts the result and closes the screen.
 */
package com.wellarel.dxmore.activity;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description * 按地区导入
 */

public class ImportByDistrictActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.tv_place)
    TextView tvPlace;
    @BindView(R.id.rv_input_num)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_area_code_amount)
    LinearLayout llAreaCodeAmount;
    @BindView(R.id.btn_input_by_place)
    Button btnInputByPlace;
    @BindView(R.id.tv_quantity_amount)
    TextView tvQuantityAmount;
    @BindView(R.id.tv_app_bar_title)
    TextView title;
    /**
     * Created in initData and used again in onDestroy without a null check.
     */
    private CitySelector citySelector;
    /**
     * Grid position drawn as selected; the default 0 is the first cell, 100, which matches the
     * default of user_input_num.
     */
    private int checkIndex;
    /**
     * Codes taken from the stored user info or from the latest "setArea" event; while cityCode is
     * empty the import button opens the picker instead of sending a request.
     */
    private String cityCode,provinceCode;
    /**
     * Count sent as "num"; the grid only ever sets it to one of 100, 200, 500 or 1000.
     */
    private int user_input_num = 100;
    @Override
    protected int initLayout() {
        return R.layout.activity_district_import;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("地区导入");
        // Registration lets the selector's "setArea" events reach onEventMainThread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        initGrid();
    }

    @Override
    protected void initData() {
        tvPlace.setOnClickListener(this);
        btnInputByPlace.setOnClickListener(this);
        citySelector = new CitySelector(mContext);
        // Queues the region data load on the selector's handler; onDestroy removes any messages
        // still pending on that handler.
        citySelector.mHandler.sendEmptyMessage(CitySelector.MSG_LOAD_DATA);
        UserInfoBean userInfo = SPUtil.getUserInfo(mContext);
        // Without user info the method returns early, so both codes stay null; the import button
        // then opens the picker, because TextUtils.isEmpty(null) is true.
        if (userInfo==null){
            ToastUtil.showToast(mContext,"获取用户信息失败，请退出重新登录！");
            return;
        }
        cityCode = userInfo.getCity();
        provinceCode = userInfo.getProvince();
        tvQuantityAmount.setText(Html.fromHtml("<font color='#D42B2B'>*</font>"+"  提示：号码根据运营商公布的号段数据随机生成，无规律，不重复。"));
        // A null or empty code on either level opens a prompt whose confirm button dismisses the
        // dialog and opens the picker.
        if (cityCode==null||provinceCode==null||TextUtils.isEmpty(cityCode)||TextUtils.isEmpty(provinceCode)){
            tvPlace.setText("请设置地区");
            BottomCenterDialog dialog = new BottomCenterDialog(mContext);
            dialog.showCenterDialog("温馨提示", "请先选择需要导入的地区", "取消", "确定")
                    .setOnClickListener(v -> {
                        dialog.bottomDialog.dismiss();
                        citySelector.showPickerView();
                    });
        }else {
            // With both codes present, the selector turns them into display names for the label.
            String provinceAndCity = citySelector.getProvinceAndCity(provinceCode, cityCode);
            tvPlace.setText(provinceAndCity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_place:
                citySelector.showPickerView();
                break;
            case R.id.btn_input_by_place:
                // Only the city code is checked, because it alone is sent to the server.
                if (TextUtils.isEmpty(cityCode)){
                    citySelector.showPickerView();
                }else {
                    ToastUtil.showToast(mContext,"号码生成中，请勿操作");
                    // The toast is shown before the asynchronous request starts, so the user sees
                    // it while the request runs.
                    getAreaRandomNumber();
                }
                break;
        }
    }

    private void getAreaRandomNumber() {
        // The query carries code=cityCode and num=user_input_num; after tapping the third cell,
        // num is 500.
        HashMap<String,Object> map = new HashMap<>();
        map.put("code",cityCode);
        map.put("num",user_input_num);
        requestGet("task/areaNumber", map, true, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode()==0){
                    // "num" is a comma-separated string. Each part becomes a key with an empty
                    // value, and the LinkedHashMap keeps server order while dropping repeats:
                    // "a,b,a" gives the two keys a and b.
                    String num = baseBean.getData().getString("num");
                    LinkedHashMap<String,String> resultList = new LinkedHashMap<String,String>();
                    String[] split = num.split(",");
                    for (String s:split){
                        resultList.put(s,"");
                    }
                    //发送监听数据
                    JSONObject object = new JSONObject();
                    object.put("phone",resultList);
                    EventEntity entity = new EventEntity(0, "district_import",object);
                    // After 500 ms the "district_import" event (type 0) is posted to whichever
                    // subscriber takes it, and the screen then closes.
                    new Handler().postDelayed(()->{
                        try {
                            EventBus.getDefault().post(entity);
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    },500);
                }else {
                    // A non-zero code shows the server's message and leaves the screen open.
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
    }

    /**
     * Draws each quantity label; the cell at checkIndex gets the theme color and selected
     * background, and every other cell gets the normal ones. Because convert reads checkIndex,
     * cells must be redrawn after it changes.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public MyAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            TextView textView = holder.getView(R.id.iterm_tv_input_num);
            textView.setText(item);
            if (checkIndex == holder.getAdapterPosition()) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
                textView.setBackgroundResource(R.mipmap.ic_amount_select);
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.color333));
                textView.setBackgroundResource(R.mipmap.ic_amount_nor);
            }
        }
    }

    /**
     * Runs on the main thread and only acts on "setArea" events, whose data holds province,
     * provinceCode, city and cityCode. The fields are updated before SetArea runs, so a later
     * import uses the new city even if saving it fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        if (event != null) {
            if (event.getMsg().equals("setArea")) {
                JSONObject jsonObject = event.getData();
                String province = jsonObject.getString("province");
                provinceCode = jsonObject.getString("provinceCode");
                String city = jsonObject.getString("city");
                cityCode = jsonObject.getString("cityCode");
                //存到用户信息
                SetArea(provinceCode, cityCode);
                // The label shows the two names joined by a dash, e.g. "A-B".
                tvPlace.setText(String.format("%s-%s", province, city));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus, closes the picker and clears the handler so that no pending
        // load or event reaches the destroyed screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        citySelector.dismissPickerView();
        if (citySelector.mHandler!=null){
            citySelector.mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * The labels and the int array are parallel by index: position 2 gives "500条" on screen and
     * 500 as the count.
     */
    private void initGrid() {
        List<String> input_num = new ArrayList<>();
            input_num.add("100条");
            input_num.add("200条");
            input_num.add("500条");
            input_num.add("1000条");
        MyAdapter adapter = new MyAdapter(R.layout.item_district_num, input_num);
        int[] input = new int[]{100,200,500,1000};
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            checkIndex = position;
            user_input_num = input[position];
            // All cells are redrawn, because both the previously selected cell and the new one
            // change appearance.
            adapter1.notifyItemRangeChanged(0,input_num.size());
        });
        // Two columns for four items gives a 2×2 grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * PUTs the province and city codes (the parameter names hold codes). On success it saves the
     * returned user info locally, then fetches "task/areaList" for the city. It splits "numList"
     * on commas into AreaPhoneEntity(city, part) rows and replaces the local table. The server
     * message is shown whether the list request succeeds or not.
     */
    private void SetArea(String province, String city) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("province", province);
        map.put("city", city);

        requestPut("mine/area", map, new DxmCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseNetBean baseBean) {
                if (baseBean.getCode() == 0) {
                    SPUtil.saveUserInfoOnly(mContext, baseBean);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("cityCode", city);
                    requestGet("task/areaList", map, true, new DxmCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(BaseNetBean baseBean) {
                            if (baseBean.getCode()==0){
                                String numList = baseBean.getData().getString("numList");
                                String[] split = numList.split(",");
                                List<AreaPhoneEntity> result = new ArrayList<>();
                                for (String s : split){
                                    result.add(new AreaPhoneEntity(city,s));
                                }
                                AreaPhoneDao areaPhoneDao = new AreaPhoneDao(mContext);
                                // Deleting before inserting leaves the table holding only the
                                // latest city's rows.
                                areaPhoneDao.deleteAllAreaPhone();
                                areaPhoneDao.insertBatch(result);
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
                } else {
                    ToastUtil.showToastSync(mContext, baseBean.getMsg());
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

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick(){
        finish();
    }

}
