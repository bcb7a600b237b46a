package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): an HTTP POST request;
 * params go in an application/x-www-form-urlencoded body.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url, "POST");
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return newBuilder(HttpUrl.get(url)).method("POST", formBody()).build();
    }
}
