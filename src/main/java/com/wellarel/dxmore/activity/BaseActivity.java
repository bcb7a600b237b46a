/*
 * Base activity for the app's screens. onCreate asks the subclass for its layout, views and data,
 * in that order, then builds a shared loading dialog and registers the activity in
 * Constants.activityHashSet; onDestroy removes it, and exit() finishes every activity still in
 * that set. The four request helpers add the stored token, send the parameters through OkGo, show
 * and hide the loading dialog, and parse the body into a BaseNetBean. Codes 501 and 502 go to a
 * dialog that clears user info and returns to LoginActivity; any other parsed answer goes to the
 * caller's DxmCallBack. WebView helpers set up and tear down embedded pages.
 */
package com.wellarel.dxmore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.constant.Constants;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.util.AppUtil;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseActivity extends AppCompatActivity {

    private final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Called third in onCreate, after the content view and views exist, so data loading can touch
     * views safely.
     */
    protected abstract void initData();

    /**
     * Returns the layout resource id passed straight to setContentView; it runs before initView so
     * the views can be looked up.
     */
    protected abstract int initLayout();

    protected abstract void initView();

    /**
     * Set to this at the start of onCreate; the request helpers, toasts and dialogs all use it, so
     * it is null before onCreate runs.
     */
    public Context mContext;
    /**
     * One dialog serves every request of this activity, so overlapping requests share it:
     * whichever request finishes first hides it.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The order matters: initView needs the inflated layout, and initData may rely on views
        // that initView prepared.
        setContentView(initLayout());
        initView();
        initData();

        // Inflated with no parent because the AlertDialog supplies its own container for the view.
        View inflate = getLayoutInflater().inflate(R.layout.dialog_loading, null);

        // 加载中弹窗
        loadingDialog = new AlertDialog.Builder(this, R.style.ProgressDialog)
                .setView(inflate) // 加载中布局
                .setCancelable(false)
                .create(); // 加载中弹窗

        // By the time this listener runs the dialog no longer reports isShowing, so
        // dismissLoading's guard stops it from calling dismiss a second time.
        loadingDialog.setOnDismissListener(dialog ->
        {
            // 加载中弹窗关闭监听
            dismissLoading();
        });

        // Registration comes last, so exit() only sees activities whose onCreate has run this far.
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁后不再记录
        Constants.activityHashSet.remove(this);
    }

    /**
     * 记录已打开的Activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        try {
            Constants.activityHashSet.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面跳转
     *
     * @param cls
     */
    public void navigateTo(Class cls) {
        // No intent flags are set, so the current activity stays on the back stack under the new
        // one.
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }

    public void showLoading() {
        // showLoading called before onCreate builds the dialog, such as from initView or initData,
        // does nothing because of the null check; a second call while showing is also ignored.
        if (loadingDialog != null && !loadingDialog.isShowing() && mContext != null) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            Log.e(TAG, "showLoading");
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.e(TAG, "dismissLoading");
            loadingDialog.dismiss();
        }
    }

    /**
     * Timeouts: 6 s to connect, 10 s to read, 6 s to write. Only requestGet and requestDelete pass
     * this client with .client(client); requestPost and requestPut use OkGo's default client.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)//设置超时时间为6秒
            .readTimeout(10, TimeUnit.SECONDS) //设置读取超时为10秒
            .writeTimeout(6, TimeUnit.SECONDS)//设置写入超时为6秒
            .build();

    /**
     * Callback for the request helpers. onStart and onFinish bracket each request. onSuccess only
     * gets parsed answers whose code is neither 501 nor 502. onError fires on transport failure or
     * on a body that is not JSON. An empty body, or code 501 or 502, reaches neither onSuccess nor
     * onError.
     */
    public interface DxmCallBack {
        void onStart();

        void onFinish();

        void onError();

        void onSuccess(BaseNetBean baseBean);
    }

    /**
     * The only helper with a showLoading switch; with false, the dialog is neither shown nor
     * hidden, so a caller can run a background GET without a spinner.
     */
    protected void requestGet(String url, Map<String, Object> params, boolean showLoading, DxmCallBack callBack) {

        // An empty url or a null callBack returns at once: no request is sent and no callback
        // fires.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callBack == null) {
            return;
        }
        // The url argument is a path appended to the fixed service base, with no slash added, so
        // pass it without a leading slash.
        GetRequest<String> getRequest = OkGo.get("https://api.example:8412/dxm/" + url);
        // The default "" means the token header is always sent, empty when no user is logged in.
        String token = (String) SPUtil.getData(mContext, "token", "");
        getRequest.headers("token", token);
        Log.e(TAG, "请求参数：" + "\nurl=" + url);
        // Null params are allowed for GET and just send no query values. Each value goes through
        // String.valueOf, so {"page": 1} becomes page=1 and a null value becomes the text "null".
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                getRequest.params(key, value);
                Log.e(TAG, "请求参数：" + "\nkey=" + key + "\nvalue=" + value);
            }
        }
        getRequest
                .client(client)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        Log.i("onStart", "onStart");
                        if (showLoading) {
                            showLoading();
                        }
                        callBack.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.e(TAG, "onFinish:");
                        if (showLoading) {
                            dismissLoading();
                        }
                        callBack.onFinish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onError:" + "\n" + response.body());
                        if (showLoading) {
                            dismissLoading();
                        }
                        ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                        callBack.onError();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (showLoading) {
                            dismissLoading();
                        }
                        // An empty body shows a toast and returns without calling onSuccess or
                        // onError, so the caller only sees onStart and onFinish.
                        if (TextUtils.isEmpty(response.body())) {
                            ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                            return;
                        }
                        // A body that is not JSON gets null back after parseNetBean's own toast,
                        // and is reported to the caller as onError.
                        BaseNetBean baseBean = parseNetBean(mContext, response.body());
                        if (baseBean == null) {
                            callBack.onError();
                            return;
                        }
                        Log.e("requestGet:", baseBean.toString());
                        // Code 501 goes to reLogin and code 502 to userExpired; both return before
                        // callBack.onSuccess, so the caller never sees these answers.
                        if (baseBean.getCode() == 501) {
                            // token失效
                            reLogin();
                            return;
                        }
                        if (baseBean.getCode() == 502) {
                            // 用户过期
                            userExpired(baseBean.getMsg());
                            return;
                        }
                        callBack.onSuccess(baseBean);
                    }
                });
    }

    /**
     * Unlike GET, params are required here: a null map returns without sending anything or calling
     * back. The loading dialog is always shown.
     */
    protected void requestPost(String url, Map<String, Object> params, DxmCallBack callBack) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (params == null) {
            return;
        }
        if (callBack == null) {
            return;
        }
        PostRequest<String> postRequest = OkGo.post("https://api.example:8412/dxm/" + url);
        String token = (String) SPUtil.getData(mContext, "token", "");
        postRequest.headers("token", token);
        Log.e(TAG, "请求参数：" + "\nurl=" + url);
        // Same flattening as requestGet: each value is turned into a string with String.valueOf
        // and sent as a request parameter.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            postRequest.params(key, value);
            Log.e(TAG, "请求参数：" + "\nkey=" + key + "\nvalue=" + value);
        }
        // No .client(client) here, so this request runs with OkGo's default client and its
        // timeouts.
        postRequest
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        Log.i("onStart", "onStart");
                        showLoading();
                        callBack.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.e(TAG, "onFinish:");
                        dismissLoading();
                        callBack.onFinish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onError:" + "\n" + response.body());
                        dismissLoading();
                        ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                        callBack.onError();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoading();
                        if (TextUtils.isEmpty(response.body())) {
                            ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                            return;
                        }
                        BaseNetBean baseBean = parseNetBean(mContext, response.body());
                        if (baseBean == null) {
                            callBack.onError();
                            return;
                        }
                        Log.e("requestPost:", baseBean.toString());
                        if (baseBean.getCode() == 501) {
                            // token失效
                            reLogin();
                            return;
                        }
                        if (baseBean.getCode() == 502) {
                            // 用户过期
                            userExpired(baseBean.getMsg());
                            return;
                        }
                        callBack.onSuccess(baseBean);
                    }
                });
    }

    /**
     * Same flow as requestPost: params are required, the loading dialog is always shown, and
     * OkGo's default client is used.
     */
    protected void requestPut(String url, Map<String, Object> params, DxmCallBack callBack) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (params == null) {
            return;
        }
        if (callBack == null) {
            return;
        }
        PutRequest<String> putRequest = OkGo.put("https://api.example:8412/dxm/" + url);
        String token = (String) SPUtil.getData(mContext, "token", "");
        putRequest.headers("token", token);
        // Sets a header literally named contentType; the values below are still added as request
        // params, not as a JSON body.
        putRequest.headers("contentType", "application/json;charset=utf-8");
        Log.e(TAG, "请求参数：" + "\nurl=" + url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            putRequest.params(key, value);
            Log.e(TAG, "请求参数：" + "\nkey=" + key + "\nvalue=" + value);
        }
        putRequest
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        Log.i("onStart", "onStart");
                        showLoading();
                        callBack.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.e(TAG, "onFinish:");
                        dismissLoading();
                        callBack.onFinish();
                    }

                    // This handler does not hide the loading dialog itself; hiding is left to
                    // onFinish.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onError:" + "\n" + response.body());
                        ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                        callBack.onError();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoading();
                        if (TextUtils.isEmpty(response.body())) {
                            ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                            return;
                        }
                        BaseNetBean baseBean = parseNetBean(mContext, response.body());
                        if (baseBean == null) {
                            callBack.onError();
                            return;
                        }
                        Log.e("requestPut:", baseBean.toString());
                        if (baseBean.getCode() == 501) {
                            // token失效
                            reLogin();
                            return;
                        }
                        if (baseBean.getCode() == 502) {
                            // 用户过期
                            userExpired(baseBean.getMsg());
                            return;
                        }
                        callBack.onSuccess(baseBean);
                    }
                });
    }

    /**
     * Params may be null, as in requestGet, but the loading dialog is always shown. This helper
     * passes the shared client, so the short timeouts apply.
     */
    protected void requestDelete(String url, Map<String, Object> params, DxmCallBack callBack) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callBack == null) {
            return;
        }
        DeleteRequest<String> deleteRequest = OkGo.delete("https://api.example:8412/dxm/" + url);
        String token = (String) SPUtil.getData(mContext, "token", "");
        deleteRequest.headers("token", token);
        Log.e(TAG, "请求参数：" + "\nurl=" + url);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                deleteRequest.params(key, value);
                Log.e(TAG, "请求参数：" + "\nkey=" + key + "\nvalue=" + value);
            }
        }
        deleteRequest
                .client(client)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        Log.i("onStart", "onStart");
                        showLoading();
                        callBack.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.e(TAG, "onFinish:");
                        dismissLoading();
                        callBack.onFinish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e(TAG, "onError:" + "\n" + response.body());
                        dismissLoading();
                        ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                        callBack.onError();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissLoading();
                        if (TextUtils.isEmpty(response.body())) {
                            ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                            return;
                        }
                        BaseNetBean baseBean = parseNetBean(mContext, response.body());
                        if (baseBean == null) {
                            callBack.onError();
                            return;
                        }
                        Log.e("requestDelete:", baseBean.toString());
                        if (baseBean.getCode() == 501) {
                            // token失效
                            reLogin();
                            return;
                        }
                        if (baseBean.getCode() == 502) {
                            // 用户过期
                            userExpired(baseBean.getMsg());
                            return;
                        }
                        callBack.onSuccess(baseBean);
                    }
                });
    }


    /**
     * The answer body as a BaseNetBean; null, after a toast, when the body is no JSON (an HTML
     * error page, say). The caller then goes the request's error way.
     */
    public static BaseNetBean parseNetBean(Context context, String body) {
        // Only fastjson's JSONException is caught, so any other runtime failure in parsing reaches
        // the OkGo callback.
        try {
            return JSONObject.parseObject(body, BaseNetBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "网络请求失败，请检查网络是否开启");
            return null;
        }
    }

    /**
     * token失效，重新登录
     */
    private void reLogin() {
        // User info is cleared before the finishing check, so the stored session is dropped even
        // when the activity is already closing and no dialog can appear.
        SPUtil.clearUserInfo(mContext);
        // 页面已关闭时不再弹窗
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BottomCenterDialog showCenterDialog = new BottomCenterDialog(mContext);
        // The dialog cannot be cancelled, so the only way out is the button, which leads to the
        // login screen.
        showCenterDialog.showCenterDialogNoCancel("温馨提示", "登录状态已失效,请重新登录!", "我知道了").setOnClickListener(view -> {
            showCenterDialog.bottomDialog.dismiss();
            // 页面跳转
            navigateTo(LoginActivity.class);
            // exit() finishes every registered activity, this one included, so the login screen is
            // left as the only live page.
            exit();
            finish();
        });
    }

    /**
     * 用户过期
     *
     * @param msg 过期提示
     */
    private void userExpired(String msg) {
        // Same flow as reLogin, but the dialog text is the msg the server sent with code 502.
        SPUtil.clearUserInfo(mContext);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BottomCenterDialog showCenterDialog = new BottomCenterDialog(mContext);
        showCenterDialog.showCenterDialogNoCancel("温馨提示", msg, "我知道了").setOnClickListener(view -> {
            showCenterDialog.bottomDialog.dismiss();
            // 页面跳转
            navigateTo(LoginActivity.class);
            exit();
            finish();
        });
    }

    /**
     * 动态权限
     *
     * @param permissions 权限列表
     * @return 对应权限是否授权
     */
    public boolean checkPermission(String[] permissions) {
        // Passes the list to AppUtil.checkPermission with this activity and returns its answer
        // unchanged.
        return AppUtil.checkPermission(this, permissions);
    }

    /**
     * 关闭所有activity
     */
    public static void exit() {
        // Static, so it can end the whole app flow without an activity instance. finish() does not
        // destroy an activity at once, so the removals in onDestroy come later and do not change
        // the set during this loop. The try block catches any failure during the loop.
        try {
            for (Activity activity : Constants.activityHashSet) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom is allowed by gesture but the built-in zoom buttons stay off; wide viewport plus
     * overview mode fits the page to the screen width. JavaScript is on and the cache is bypassed,
     * so each load fetches from the network.
     */
    public void initWebView(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);    //支持缩放
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);   //不启用内置缩放装置
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true always keeps navigation inside this WebView. Only links whose url
                // contains "from=app" are loaded; for example, ".../page?from=app" opens and
                // ".../page" does nothing.
                if (url.contains("from=app")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler stops loading any page whose certificate check fails, and
                // no error page is shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * A null webView is ignored. The WebView is detached from its parent first, then emptied,
     * pointed at about:blank, stopped and stripped of its chrome client before destroy().
     */
    public void destroyWebView(WebView webView) {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.destroy();
        }
    }
}
