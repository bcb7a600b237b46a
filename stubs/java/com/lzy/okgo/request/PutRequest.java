package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): an HTTP PUT request;
 * params go in an application/x-www-form-urlencoded body.
 */
public class PutRequest<T> extends Request<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url, "PUT");
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return newBuilder(HttpUrl.get(url)).method("PUT", formBody()).build();
    }
}
