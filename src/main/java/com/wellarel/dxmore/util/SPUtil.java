/*
 * Wraps one private preferences file: saveData and getData pick the typed put or get from the
 * value's class, and the login helpers store server responses as JSON text and rebuild beans from
 * it. saveUserInfo writes token, userId, userInfo and userConfig, and clearUserInfo removes the
 * same four keys.
 */
package com.wellarel.dxmore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.entity.UserConfigBean;
import com.wellarel.dxmore.entity.UserInfoBean;

/**
 * SharedPreferences 存取（文件 "dxmore"）。
 * 登录相关的键: token（请求头）, userId（用户 id 的文本）, userInfo（UserInfoBean 的 JSON）,
 * userConfig（UserConfigBean 的 JSON）。
 */
public class SPUtil {
    private static final String TAG = "SPUtil";
    private static final String FILE_NAME = "dxmore";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_USER_CONFIG = "userConfig";

    private static SharedPreferences getSp(Context context) {
        // The application context is used, so a caller's activity isn't kept by the preferences
        // lookup.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按 value 的类型存为 String / Integer / Boolean / Long，其他类型存为其文本
     */
    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Float and other types fall to the string branch: 1.5f is stored as the text 1.5.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Putting a null string removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a following
        // getData already sees the value.
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型读取；没有保存过时返回默认值
     */
    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = getSp(context);
        if (defValue instanceof Integer) {
            // The default's type must match how the key was saved: a key saved as a String and
            // read with an Integer default throws ClassCastException.
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Any other default, including a String, reads a string; a null default returns null when
        // the key is missing.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    /**
     * 登录 / 刷新用户信息后保存 data.token、data.userInfo、data.userConfig，userId 取 userInfo.id。
     * A response without token or userConfig keeps the stored one.
     *
     * @return 保存的用户信息
     */
    public static UserInfoBean saveUserInfo(Context context, BaseNetBean bean) {
        JSONObject data = bean.getData();
        String token = data.getString("token");
        // A missing token leaves the stored one; an empty string is still saved.
        if (token != null) {
            saveData(context, KEY_TOKEN, token);
        }
        UserInfoBean userInfo = saveUserInfoOnly(context, bean);
        // Runs even when userInfo was missing, so the config can change while the returned user
        // info is null.
        saveUserConfig(context, bean);
        return userInfo;
    }

    /**
     * 只更新用户信息（data.userInfo），如积分、到期时间、地区变化后
     *
     * @return 保存的用户信息，响应中没有 userInfo 时为 null（已保存的不变）
     */
    public static UserInfoBean saveUserInfoOnly(Context context, BaseNetBean bean) {
        JSONObject json = bean.getData().getJSONObject("userInfo");
        if (json == null) {
            Log.w(TAG, "saveUserInfoOnly: no userInfo in " + bean);
            return null;
        }
        // The parsed bean is returned but the raw JSON text is stored, so keys without a bean
        // field survive to the next read.
        UserInfoBean userInfo = json.toJavaObject(UserInfoBean.class);
        saveData(context, KEY_USER_INFO, json.toJSONString());
        // HomeFragment reads the id back with Integer.parseInt.
        saveData(context, KEY_USER_ID, String.valueOf(userInfo.getId()));
        return userInfo;
    }

    /**
     * 保存拨号设置（data.userConfig）；响应中没有时已保存的不变
     */
    public static void saveUserConfig(Context context, BaseNetBean bean) {
        JSONObject json = bean.getData().getJSONObject("userConfig");
        if (json == null) {
            Log.w(TAG, "saveUserConfig: no userConfig in " + bean);
            return;
        }
        saveData(context, KEY_USER_CONFIG, json.toJSONString());
    }

    /**
     * 已保存的用户信息，未登录（空）时返回 null
     */
    public static UserInfoBean getUserInfo(Context context) {
        // The cast holds because a String default makes getData call getString.
        String json = (String) getData(context, KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSONObject.parseObject(json, UserInfoBean.class);
    }

    /**
     * 已保存的拨号设置，没有时返回 null
     */
    public static UserConfigBean getUserConfig(Context context) {
        String json = (String) getData(context, KEY_USER_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSONObject.parseObject(json, UserConfigBean.class);
    }

    /**
     * 退出登录：清除 token、userId、userInfo、userConfig
     */
    public static void clearUserInfo(Context context) {
        // One editor removes all four keys in a single apply.
        getSp(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_INFO)
                .remove(KEY_USER_CONFIG)
                .apply();
    }
}
