/*
 * Base fragment that sends GET, PUT, POST and DELETE requests through OkGo to a fixed API base,
 * adds the stored token as a header, shows one shared non-cancelable loading dialog while a
 * request runs, and passes the parsed BaseNetBean to a DxmoreCallBack. Replies with code 501 or
 * 502 are handled here: stored login data is cleared and a dialog sends the user to LoginActivity.
 * The dialog is built in onCreate, so showLoading before then returns without effect. Closing is
 * delayed 500 ms on a main-thread handler, and showLoading cancels the close held in
 * pendingDismiss.
 */
package com.wellarel.dxmore.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.activity.BaseActivity;
import com.wellarel.dxmore.activity.LoginActivity;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.entity.BaseNetBean;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 基础 fragment
 */
public class BaseFragment extends Fragment {

    public static final int READ_TIMEOUT = 10;     //设置读取超时时间
    public static final int WRITE_TIMEOUT = 6;     //设置写入超时时间
    public static final int CONNECT_TIMEOUT = 6;  //设置连接超时时间
    private final String TAG = "BaseFragment";
    /**
     * Null until onCreate builds it; showLoading and dismissLoading return early while it is null.
     */
    private AlertDialog loadingDialog;//加载进度dialog
    /**
     * Bound to the main looper, so the delayed close always runs on the UI thread, whichever
     * thread called dismissLoading.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The delayed close of the loading dialog still waiting; a new showLoading takes it back. */
    private Runnable pendingDismiss;
    /**
     * Read once from getContext in onCreate; the token lookups, toasts and dialogs below all use
     * this stored context.
     */
    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        //使用自定义的布局文件作为AlertDialog的内容
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        // Built once per fragment and reused by every request; with setCancelable(false), neither
        // back nor an outside tap closes it, only dismissLoading or onDestroy.
        loadingDialog = new AlertDialog.Builder(mContext, R.style.ProgressDialog)
                .setView(dialogView)
                .setCancelable(false)//点击其它区域及返回键均不取消
                .create();
        loadingDialog.setOnDismissListener(dialog -> dismissLoading());
    }

    /**
     * 子线程同步显示 Toast
     *
     * @param msg
     */
    public void showToastSync(String msg) {
        // 切回主线程显示，不阻塞调用线程
        ToastUtil.showToastSync(mContext, msg);
    }

    /**
     * Created with the fragment object; only requestGet and requestDelete attach it, so only they
     * get these 6 s connect, 10 s read and 6 s write limits.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * 封装 GET 请求
     *
     * @param url   请求路径
     * @param map   请求参数集合
     * @param callback 请求结果回调
     */
    protected void requestGet(String url, Map<String, Object> map, DxmoreCallBack callback) {
        // An empty url or a null callback returns before any request is made, so the caller gets
        // no callback at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callback == null) {
            return;
        }
        // url is a path relative to the fixed API base and is joined to it as is, with no slash
        // added.
        GetRequest getRequest = OkGo.get("https://backend.example:8412/api/" + url);
        // The saved token, read with an empty-string default, goes in a header named token.
        final String token = (String) SPUtil.getData(mContext, "token", "");
        getRequest.headers("token", token);
        Log.e(TAG, "请求参数：\nurl=" + url);
        // A null map is allowed and sends no parameters; each value becomes text through
        // String.valueOf, so 3 becomes "3" and a null value becomes "null".
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                getRequest.params(key, value);
                Log.e(TAG, "请求参数：\nkey=" + key + "\nvalue=" + value);
            }
        }
        // Ties this request to the fragment's own client and its timeouts instead of OkGo's
        // default one.
        getRequest.client(client);
        // OkGo calls onStart first, then onSuccess or onError, then onFinish.
        getRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                Log.i("onStart", "onStart");
                showLoading();
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e(TAG, "onFinish:");
                dismissLoading();
                callback.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e(TAG, "onError:\n" + response.body());
                dismissLoading();
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                callback.onError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                // An empty body shows a toast, but the callback gets neither onSuccess nor
                // onError, only the onFinish that follows.
                if (TextUtils.isEmpty(response.body())) {
                    ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                    return;
                }
                String json = response.body();
                Log.e("requestGet:", json);
                BaseNetBean netBean = BaseActivity.parseNetBean(mContext, json);
                // A null result from BaseActivity.parseNetBean is reported to the caller as
                // onError.
                if (netBean == null) {
                    callback.onError();
                    return;
                }
                // Codes 501 and 502 stop here, so the caller sees no onSuccess or onError, only
                // onFinish; every other code, including failure codes, reaches onSuccess, where
                // the caller must check it.
                if (netBean.getCode() == 501){//登录过期
                    reLogin();
                }else if (netBean.getCode() == 502){//用户信息过期
                    userExpired(netBean.getMsg());
                }else {
                    callback.onSuccess(netBean);
                }

            }
        });
    }

    /**
     * 封装 PUT 请求
     *
     * @param url   请求路径
     * @param map   请求参数集合
     * @param callback 请求结果回调
     */

    protected void requestPut(String url, Map<String, Object> map, DxmoreCallBack callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Unlike GET, a null map also aborts silently, so a PUT without parameters needs an empty
        // map.
        if (map == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        // No client call follows, so PUT runs on OkGo's own configured client rather than the
        // fragment's timeouts.
        PutRequest putRequest = OkGo.put("https://backend.example:8412/api/" + url);
        //增加token
        putRequest.headers("token", (String) SPUtil.getData(mContext, "token", ""));
        putRequest.headers("contentType", "application/json;charset=utf-8");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            //增加请求参数
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            putRequest.params(key, value);
            Log.e(TAG, "请求参数：\nkey=" + key + "\nvalue=" + value);
        }
        // The callbacks act as in requestGet, except that the body is logged only once it is
        // passed to onSuccess.
        putRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                Log.i("onStart", "onStart");
                showLoading();
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e(TAG, "onFinish:");
                dismissLoading();
                callback.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e(TAG, "onError:\n" + response.body());
                dismissLoading();
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                callback.onError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                if (TextUtils.isEmpty(response.body())) {
                    ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                    return;
                }
                String json = response.body();
                BaseNetBean netBean = BaseActivity.parseNetBean(mContext, json);
                if (netBean == null) {
                    callback.onError();
                    return;
                }
                if (netBean.getCode() == 501){//登录过期
                    reLogin();
                }else if (netBean.getCode() == 502){//用户信息过期
                    userExpired(netBean.getMsg());
                }else {
                    Log.e("requestPut:", json);
                    callback.onSuccess(netBean);
                }
            }
        });
    }

    /**
     * 封装Post请求
     *
     * @param url   请求路径
     * @param map   请求参数集合
     * @param isShowLoading 请求中是否显示加载动画
     * @param callback 请求结果回调
     */

    protected void requestPost(String url, Map<String, Object> map,boolean isShowLoading, DxmoreCallBack callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Like PUT, a null map, empty url or null callback returns silently with no callback.
        if (map == null) {
            return;
        }
        if (callback == null) {
            return;
        }

        // As with PUT, no client is attached, so OkGo's configured client and its timeouts apply.
        PostRequest postRequest = OkGo.post("https://backend.example:8412/api/" + url);
        //增加token
        postRequest.headers("token", (String) SPUtil.getData(mContext, "token", ""));
        postRequest.headers("contentType", "application/json;charset=utf-8");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            //增加请求参数
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            postRequest.params(key, value);
            Log.e(TAG, "请求参数：\nkey=" + key + "\nvalue=" + value);
        }
        postRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                Log.i("onStart", "onStart");
                // With isShowLoading false, these callbacks neither show nor close the shared
                // dialog; a 501 or 502 reply still calls dismissLoading through reLogin or
                // userExpired.
                if (isShowLoading){
                    showLoading();
                }
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e(TAG, "onFinish:");
                if (isShowLoading) {
                    dismissLoading();
                }
                callback.onFinish();

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e(TAG, "onError:\n" + response.body());
                if (isShowLoading) {
                    dismissLoading();
                }
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                callback.onError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (isShowLoading) {
                    dismissLoading();
                }
                // Same empty-body rule as GET: a toast, then only onFinish reaches the caller.
                if (TextUtils.isEmpty(response.body())) {
                    ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                    return;
                }
                String json = response.body();
                BaseNetBean netBean = BaseActivity.parseNetBean(mContext, json);
                if (netBean == null) {
                    callback.onError();
                    return;
                }
                // Same routing as GET: 501 re-login, 502 server message, anything else to
                // onSuccess.
                if (netBean.getCode() == 501){//登录过期
                    reLogin();
                }else if (netBean.getCode() == 502){//用户信息过期
                    userExpired(netBean.getMsg());
                }else {
                    Log.e("requestPost:", json);
                    callback.onSuccess(netBean);
                }
            }
        });
    }

    /**
     * 封装 DELETE 请求
     *
     * @param url   请求路径
     * @param map   请求参数集合
     * @param callback 请求结果回调
     */
    protected void requestDelete(String url, Map<String, Object> map, DxmoreCallBack callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callback == null) {
            return;
        }
        // DELETE mirrors GET: a null map is allowed, and the request uses the fragment's own
        // client and timeouts.
        DeleteRequest deleteRequest = OkGo.delete("https://backend.example:8412/api/" + url);
        final String token =(String) SPUtil.getData(mContext, "token", "");
        deleteRequest.headers("token", token);
        Log.e(TAG, "请求参数：\nurl=" + url);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                deleteRequest.params(key, value);
                Log.e(TAG, "请求参数：\nkey=" + key + "\nvalue=" + value);
            }
        }
        deleteRequest.client(client);
        deleteRequest.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                Log.i("onStart", "onStart");
                showLoading();
                callback.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Log.e(TAG, "onFinish:");
                dismissLoading();
                callback.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e(TAG, "onError:\n" + response.body());
                dismissLoading();
                ToastUtil.showToast(mContext, "网络连接异常，请检查网络是否开启");
                callback.onError();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissLoading();
                if (TextUtils.isEmpty(response.body())) {
                    ToastUtil.showToast(mContext, "网络请求失败，请检查网络是否开启");
                    return;
                }
                String json = response.body();
                BaseNetBean netBean = BaseActivity.parseNetBean(mContext, json);
                if (netBean == null) {
                    callback.onError();
                    return;
                }
                if (netBean.getCode() == 501){//登录过期
                    reLogin();
                }else if (netBean.getCode() == 502){//用户信息过期
                    userExpired(netBean.getMsg());
                }else {
                    callback.onSuccess(netBean);
                }
            }
        });
    }



    /**
     * 显示加载进度框
     */
    public void showLoading() {
        // Before onCreate there is no dialog, so the call is ignored.
        if (loadingDialog == null) {
            return;
        }
        // The held close is removed before the isShowing check because, during the 500 ms delay,
        // the dialog still shows and the method would otherwise return with that close still
        // queued.
        if (pendingDismiss != null) {
            handler.removeCallbacks(pendingDismiss);
            pendingDismiss = null;
        }
        // An already visible dialog is left as it is, so show is not called on it again.
        if (loadingDialog.isShowing()) {
            return;
        }
        if (mContext == null) {
            return;
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Log.e(TAG, "showLoading");

    }

    /**
     * 取消加载进度框
     */
    public void dismissLoading() {
        if (loadingDialog == null)
            return;

        // A dialog that is not showing needs no close, so nothing is posted and pendingDismiss
        // keeps its earlier value.
        if (loadingDialog.isShowing()) {

            // Each call made while the dialog shows posts a new close and keeps only the latest in
            // pendingDismiss; onSuccess followed by onFinish queues two closes.
            Log.e(TAG, "dismissLoading");
            //延迟 500 毫秒关闭
            pendingDismiss = () -> {
                // The close runs 500 ms later, possibly after the fragment is gone, so an
                // exception from dismiss is printed instead of thrown.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            // The 500 ms delay is the window in which a following showLoading can take this close
            // back.
            handler.postDelayed(pendingDismiss, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes at once instead of through the delayed path; closes already posted on the handler
        // still run later and reach the try/catch in dismissLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 返回登录页
     */
    private void reLogin() {
        // The three stored login values are overwritten with empty strings first, so they are
        // cleared even when the fragment is no longer added.
        SPUtil.saveData(mContext, "token", "");
        SPUtil.saveData(mContext, "userInfo", "");
        SPUtil.saveData(mContext, "userId", "");
        dismissLoading();
        // 页面已关闭时不再弹窗
        if (!isAdded()) {
            return;
        }
        BottomCenterDialog dialog = new BottomCenterDialog(mContext);
        // The dialog has no cancel; its only button closes it, opens LoginActivity and finishes
        // the host activity, so that screen leaves the back stack.
        dialog.showCenterDialogNoCancel("温馨提示", "登录状态已失效,请重新登录!", "我知道了").setOnClickListener(view -> {
            dialog.bottomDialog.dismiss();
            FragmentActivity activity = requireActivity();
            activity.startActivity(new Intent(mContext, LoginActivity.class));
            activity.finish();
        });
    }
    /**
     * 返回登录页
     */
    private void userExpired(String msg) {
        // Clearing is left to SPUtil.clearUserInfo, and the server's msg becomes the dialog text
        // in place of the fixed 501 message.
        SPUtil.clearUserInfo(mContext);
        dismissLoading();
        if (!isAdded()) {
            return;
        }
        BottomCenterDialog dialog = new BottomCenterDialog(mContext);
        dialog.showCenterDialogNoCancel("温馨提示", msg, "我知道了").setOnClickListener(view -> {
            dialog.bottomDialog.dismiss();
            FragmentActivity activity = requireActivity();
            activity.startActivity(new Intent(mContext, LoginActivity.class));
            activity.finish();
        });
    }

    /**
     * network request callback
     */
    public interface DxmoreCallBack {
        /**
         * Called when the request starts, after the loading dialog was requested (for POST only
         * when isShowLoading is true).
         */
        void onStart();

        /**
         * Called last once OkGo finishes, also after empty bodies and 501 or 502 replies that
         * produced no other callback.
         */
        void onFinish();

        /**
         * Called for transport failures and for bodies parseNetBean returns null for, but not for
         * empty bodies.
         */
        void onError();

        /**
         * Receives each parsed reply whose code is neither 501 nor 502, so failure codes arrive
         * here too.
         */
        void onSuccess(BaseNetBean netBean);
    }
}
