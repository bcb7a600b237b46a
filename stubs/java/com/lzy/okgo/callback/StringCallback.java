package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import okhttp3.ResponseBody;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): a callback whose body is the response text
 * (charset from Content-Type, UTF-8 by default). Subclasses implement onSuccess.
 */
public abstract class StringCallback implements Callback<String> {

    private static final String TAG = "OkGo";

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        Log.d(TAG, "start " + request);
    }

    @Override
    public void onError(Response<String> response) {
        Throwable e = response.getException();
        Log.w(TAG, "request failed, code " + response.code(), e);
    }

    @Override
    public void onFinish() {
        // 可选回调：请求结束，默认不做事
    }

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return body.string();
    }
}
