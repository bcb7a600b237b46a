package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo 3.x library (com.lzy.okgo), built on OkHttp 4.
 * Only the entry points the app calls: get/post/put/delete(url).
 */
public class OkGo {

    /** 默认超时 60 秒 */
    private static final long DEFAULT_TIMEOUT_SECONDS = 60;

    private static volatile OkHttpClient defaultClient;

    private OkGo() {
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PutRequest<T> put(String url) {
        return new PutRequest<>(url);
    }

    public static <T> DeleteRequest<T> delete(String url) {
        return new DeleteRequest<>(url);
    }

    /** The one shared client used by requests that were not given their own with client(). */
    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            synchronized (OkGo.class) {
                if (defaultClient == null) {
                    defaultClient = new OkHttpClient.Builder()
                            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return defaultClient;
    }

    /** Runs on the Android main thread: at once when already there, else posted to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
