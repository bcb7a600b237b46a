package com.wellarel.dxmore.constant;

import android.app.Activity;

import java.util.HashSet;

/**
 * 全局共享的状态与常量
 */
public class Constants {

    /**
     * 已打开的Activity，BaseActivity.exit() 逐个关闭
     */
    public static HashSet<Activity> activityHashSet = new HashSet<>();

    /**
     * 公网IP，启动页异步查询后写入，查询完成前为 null（登录参数 "ip"）
     */
    public static String IP;

    /**
     * 当前通话的来源: "app" 列表拨号, "col" 收藏详情拨号, "hand" 键盘拨号, "ext" 非本应用发起。
     * 挂断处理完后会重置为 "ext"，启动时同样视为没有本应用发起的通话。
     */
    public static String CALL_FLAG = "ext";

    /**
     * 通话状态: "calling" 摘机后, "standby" 空闲。启动时没有通话。
     */
    public static String CALL_STATE = "standby";

    /**
     * 交替拨号时下一次使用的卡槽（0 或 1），每次交替拨号后切换
     */
    public static int CARD = 0;

    /**
     * userConfig.seriesCall 的开启值（0 关闭, 1 开启）
     */
    public static final int SERIES_CALL_ON = 1;
}
