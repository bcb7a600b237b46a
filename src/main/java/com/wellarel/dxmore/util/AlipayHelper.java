/*
 * Runs an Alipay payment on a background thread and reports the outcome back on the thread that
 * called init, through EventBus events and toasts. init must run before pay, because pay reads the
 * static activity and handler that the constructor assigns, and a later init replaces both. pay
 * hands the order string to PayTask.payV2 and sends the returned map as a message tagged
 * SDK_PAY_FLAG. MyHandler wraps that map in PayResult and branches on its status code.
 */
package com.wellarel.dxmore.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.wellarel.dxmore.entity.EventEntity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

// 支付宝
public class AlipayHelper {
    /**
     * Shared by every call to pay; only the most recent init's activity is used for the payment
     * and the toasts.
     */
    private static Activity activity;
    private static Handler mHandler;
    private static final int SDK_PAY_FLAG = 1;

    private AlipayHelper(Activity activity) {
        AlipayHelper.activity = activity;
        // The Handler is created without an explicit Looper, so it binds to the Looper of the
        // thread calling init, and handleMessage runs there.
        mHandler = new MyHandler();
    }

    public static AlipayHelper init(Activity activity){
        return new AlipayHelper(activity);
    }

    public static void pay(String payInfo){
        final String orderInfo = payInfo;   // 订单信息

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow ends, which is why it runs on its own thread
            // rather than the caller's.
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new EventEntity(0, "paySuccess",null));
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(activity,"支付结果确认中");
                    } else {
                        EventBus.getDefault().post(new EventEntity(0, "payFail",null));
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtil.showToast(activity,"支付取消");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
