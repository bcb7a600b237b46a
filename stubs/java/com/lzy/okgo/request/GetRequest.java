package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): an HTTP GET request;
 * params go in the query string.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url, "GET");
    }

    @Override
    protected okhttp3.Request generateRequest() {
        return newBuilder(urlWithParams()).get().build();
    }
}
