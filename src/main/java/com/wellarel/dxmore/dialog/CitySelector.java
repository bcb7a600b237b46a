/*
 * Loads province and city data from the bundled province.json and shows a two-level province/city
 * picker. Sending MSG_LOAD_DATA to mHandler starts one background thread that parses the file.
 * That thread fills three index-aligned lists: provinces, each province's city names and each
 * province's city codes. showPickerView shows these lists and, on confirm, posts EventEntity 101
 * "setArea" with both names and codes; if loading has not run, the wheels are empty.
 * getProvinceAndCity parses the file again on the calling thread to turn a code pair into names.
 */
package com.wellarel.dxmore.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.entity.DistrictEntity;
import com.wellarel.dxmore.entity.EventEntity;
import com.wellarel.dxmore.util.GetJsonDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class CitySelector {

    private final Context mContext;
    /**
     * Worker created by the first MSG_LOAD_DATA. It is never cleared, so later messages never
     * reload the data, even after a failed parse.
     */
    private Thread thread;
    private List<DistrictEntity> options1Items = new ArrayList<>();
    /**
     * Entry i lists the city names of province i, in the same order as areaCity entry i.
     */
    private final ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * City codes, aligned by index with options2Items, so areaCity.get(i).get(c) is the code for
     * options2Items.get(i).get(c).
     */
    private final ArrayList<ArrayList<String>> areaCity = new ArrayList<>();
    OptionsPickerView pvOptions;

    /**
     * Public so callers can send it to mHandler to start loading.
     */
    public static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;

    public CitySelector(Context context) {
        this.mContext = context;
    }


    /**
     * The picker receives the list references that exist at this moment, so the data should be
     * loaded before this call.
     */
    public void showPickerView() {// 弹出选择器

        // The callback gets wheel positions: options1 = 0 and options2 = 2 give the third city of
        // the first province.
        pvOptions = new OptionsPickerBuilder(mContext, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String province = "";
            // 省名 ：options1Items.get(options1).getPickerViewText()
            if (options1Items.size() > 0) {
                province = options1Items.get(options1).getPickerViewText();
            }
            String provinceCode = "";
            // 省编码 ：options1Items.get(options1).getPickerArea()
            if (options1Items.size() > 0) {
                provinceCode = options1Items.get(options1).getPickerArea();
            }
            String city = "";
            //市名 ：options2Items.get(options1).get(options2)
            if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                city = options2Items.get(options1).get(options2);
            }
            String cityCode = "";
            // 市编码 ：areaCity.get(options1).get(options2)
            if (areaCity.size() > 0 && areaCity.get(options1).size() > 0) {
                cityCode = areaCity.get(options1).get(options2);
            }
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("province",province);
            jsonObject.put("provinceCode",provinceCode);
            jsonObject.put("city",city);
            jsonObject.put("cityCode",cityCode);
            // Subscribers match on 101 and "setArea"; the picker is dismissed after the event is
            // posted.
            EventBus.getDefault().post(new EventEntity(101,"setArea",jsonObject));
            pvOptions.dismiss();
        })

                .setSubmitColor(ContextCompat.getColor(mContext, R.color.theme))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(mContext, R.color.gray))//取消按钮文字颜色
                .setTitleText("")
                .setDividerColor(Color.BLACK)
                .setDividerType(WheelView.DividerType.WRAP)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();
    }

    /**
     * Runs on the main thread; only MSG_LOAD_DATA has an effect, and the success and failure
     * messages are received but ignored here.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(CitySelector.this::initJsonData);
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    break;

                case MSG_LOAD_FAILED:
                    break;

            }
        }
    };


    /**
     * Runs on the worker thread and builds both city lists province by province, so index i refers
     * to the same province in options1Items, options2Items and areaCity.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//获取province.json文件数据

        ArrayList<DistrictEntity> provinces = parseData(JsonData);//转成实体

        for (int i = 0; i < provinces.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<String> areaList = new ArrayList<>();//该省的城市代码

            for (int c = 0; c < provinces.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                cityList.add(provinces.get(i).getCity().get(c).getTitle());
                areaList.add(provinces.get(i).getCity().get(c).getCode());
            }

            /**
             * 添加城市代码
             */
            areaCity.add(areaList);

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);
        }

        /**
         * 添加省份数据
         */
        // Given only once every province's cities are listed, so a picker opened meanwhile never
        // offers a province whose cities are not there yet.
        options1Items = provinces;

        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Splits the text with org.json and maps each element to DistrictEntity with fastjson. On any
     * error it sends MSG_LOAD_FAILED and returns the entries parsed so far, so an error at element
     * 3 leaves elements 0 to 2.
     */
    public ArrayList<DistrictEntity> parseData(String result) {//JSON 解析
        ArrayList<DistrictEntity> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            for (int i = 0; i < data.length(); i++) {
                DistrictEntity entity = JSONObject.parseObject(data.optJSONObject(i).toString(), DistrictEntity.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Returns the province and city names joined with no separator. The result is empty if either
     * code is empty or no province matches, and holds only the province name if the city code is
     * not found. Null codes throw.
     */
    public String getProvinceAndCity(String ProvinceCode, String cityCode) {
        String ProvinceAndCity = "";
        if (!ProvinceCode.isEmpty() && !cityCode.isEmpty()) {
            String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//获取province.json文件数据

            ArrayList<DistrictEntity> provinces = parseData(JsonData);//转成实体

            String province = "";
            String city = "";
            for (int i = 0; i < provinces.size(); i++) {//遍历省份
                if (ProvinceCode.equals(provinces.get(i).getCode())) {
                    province = provinces.get(i).getTitle();
                    for (int c = 0; c < provinces.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                        // Cities are searched only inside the matched province; if codes repeat,
                        // the last match wins.
                        if (cityCode.equals(provinces.get(i).getCity().get(c).getCode())) {
                            city = provinces.get(i).getCity().get(c).getTitle();
                        }
                    }
                }
            }
            ProvinceAndCity = province + city;

        }
        return ProvinceAndCity;
    }

    /**
     * Does nothing if showPickerView has never built a picker.
     */
    public void dismissPickerView() {
        if (pvOptions != null) {
            pvOptions.dismiss();
        }
    }

}
