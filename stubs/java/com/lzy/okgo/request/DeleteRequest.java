package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): an HTTP DELETE request;
 * params go in an application/x-www-form-urlencoded body.
 */
public class DeleteRequest<T> extends Request<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return newBuilder(HttpUrl.get(url)).method("DELETE", formBody()).build();
    }
}
