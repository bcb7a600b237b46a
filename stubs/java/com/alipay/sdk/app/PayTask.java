package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). No payment can happen here:
 * payV2 answers "6001" (the user cancelled) unless a test has called setNextResultForTest,
 * whose status is used for the next payV2 only.
 */
public class PayTask {

    private static final String TAG = "PayTask";

    /** 用户中途取消 */
    private static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus the next payV2 call returns (consumed once). */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : STATUS_CANCELLED;
        nextResultStatus = null;
        return status;
    }

    /**
     * Keys as the SDK's: resultStatus, memo, result. Blocking in the real SDK, so callers run it
     * off the main thread; no loading UI is shown here whatever showLoading says.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeResultStatus();
        Log.i(TAG, "payV2 from " + activity.getClass().getSimpleName() + ": resultStatus " + status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memoOf(status));
        result.put("result", "");
        return result;
    }

    private static String memoOf(String status) {
        switch (status) {
            case "9000":
                return "支付成功";
            case "8000":
                return "正在处理中";
            case "6001":
                return "用户中途取消";
            case "4000":
                return "订单支付失败";
            default:
                return "";
        }
    }
}
