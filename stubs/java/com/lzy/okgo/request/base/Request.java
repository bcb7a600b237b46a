package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo): the common part of every request.
 * Collects headers and params, then execute() sends the call asynchronously with OkHttp and
 * reports onStart -> onSuccess or onError -> onFinish on the main thread.
 * HTTP 404 and 5xx count as errors (body null); any other status is a success with its body.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final String method;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected OkHttpClient client;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    /** isReplace (default true): the value replaces earlier values of key; false adds to them. */
    public R params(String key, String value, boolean... isReplace) {
        if (key == null) {
            return (R) this;
        }
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = params.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value == null ? "" : value);
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    /** Builds the OkHttp request: method, url (with query for GET) and body. */
    protected abstract okhttp3.Request generateRequest();

    /** The url with the params appended as a UTF-8 encoded query string. */
    protected HttpUrl urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                builder.addQueryParameter(entry.getKey(), value);
            }
        }
        return builder.build();
    }

    /** The params as an application/x-www-form-urlencoded body. */
    protected FormBody formBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                builder.add(entry.getKey(), value);
            }
        }
        return builder.build();
    }

    protected okhttp3.Request.Builder newBuilder(HttpUrl httpUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    public void execute(final Callback<T> callback) {
        final OkHttpClient okHttpClient = client != null ? client : OkGo.getDefaultClient();
        OkGo.runOnUiThread(() -> {
            callback.onStart(this);
            okhttp3.Request request;
            try {
                request = generateRequest();
            } catch (RuntimeException e) {
                // 例如 url 或 header 不合法
                deliverError(callback, -1, e);
                return;
            }
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callback, -1, e);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    int code = response.code();
                    try {
                        if (code == 404 || code >= 500) {
                            deliverError(callback, code, new IOException("HTTP " + code + " " + response.message()));
                            return;
                        }
                        T body;
                        try {
                            body = callback.convertResponse(response);
                        } catch (Throwable t) {
                            deliverError(callback, code, t);
                            return;
                        }
                        final Response<T> result = Response.success(body, code);
                        OkGo.runOnUiThread(() -> {
                            callback.onSuccess(result);
                            callback.onFinish();
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        });
    }

    private void deliverError(final Callback<T> callback, int code, Throwable e) {
        final Response<T> result = Response.error(code, e);
        OkGo.runOnUiThread(() -> {
            callback.onError(result);
            callback.onFinish();
        });
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
