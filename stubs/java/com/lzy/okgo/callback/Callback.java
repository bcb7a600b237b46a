package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): the request callback.
 * onStart, onSuccess/onError and onFinish run on the main thread; convertResponse runs on the
 * network thread and turns the raw OkHttp response into T.
 */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
