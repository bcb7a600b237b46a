/*
 * Shows an instruction page in a WebView plus one button that hands off to the WeChat app. The
 * button first checks that the app is installed, then asks for external storage read and write
 * permissions through Acp. Once they are granted, it launches the app's launcher activity in a new
 * task and closes this screen; on denial it shows a toast and closes as well. initView stores the
 * page address that initData loads, and the WebView is resumed, paused and destroyed together with
 * the activity.
 */
package com.wellarel.dxmore.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.dialog.BottomCenterDialog;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.wxapi.WXHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class ImportByWechatActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImportByWechatActivity";
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.tv_web_button_b)
    TextView tvWebButtonB;
    @BindView(R.id.tv_app_bar_title)
    TextView title;

	private String urlAddress;

    @Override
    protected int initLayout() {
        return R.layout.activity_wechat_import;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("微信导入");
        urlAddress = "https://web.example/assets/wxdr.html";
        tvWebButtonB.setOnClickListener(this);
        webView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        // initWebView is applied before loadUrl, so the page loads with that setup.
        initWebView(webView);
        webView.loadUrl(urlAddress);
    }

    @OnClick(R.id.rl_app_bar_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_web_button_b:
                //判斷是否安裝了微信
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                // Without the app installed, only a toast is shown and no permission request is
                // made.
                if (WXHelper.isWxAppInstalled(mContext, iwxapi)) {
                    Dialog dialog = null;
                    // The explanatory dialog is created only when checkPermission reports the
                    // storage permissions missing. Otherwise it stays null, which is why both
                    // callbacks check it before dismissing.
                    if (!checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        dialog = new BottomCenterDialog(mContext).onPermissionDialog("获取访问媒体存储权限，用于获取指定文件进行号码识别导入");
                    }
                    // Copied into a final local so the anonymous listener can capture it.
                    final Dialog finalDialog = dialog;
                    Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    if (finalDialog != null) {
                                        finalDialog.dismiss();
                                    }
                                    // An explicit component with MAIN and LAUNCHER opens the app
                                    // as its launcher icon would, and FLAG_ACTIVITY_NEW_TASK
                                    // starts it in its own task.
                                    Intent intent = new Intent();
                                    ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setComponent(componentName);
                                    ImportByWechatActivity.this.startActivity(intent);
                                    ImportByWechatActivity.this.finish();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    if (finalDialog != null) {
                                        finalDialog.dismiss();
                                    }
                                    // Denial ends the flow: the screen closes after the toast.
                                    ToastUtil.showToast(mContext, "因您拒绝此权限，无法使用微信导入功能");
                                    StringBuilder builder = new StringBuilder();
                                    for (String permission : permissions) {
                                        builder.append(permission).append(",");
                                    }
                                    finish();
                                }
                            });
                } else {
                    ToastUtil.showToast(mContext, "未发现微信，请安装后再试");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the activity's lifecycle calls lets the WebView pause and resume its work
        // along with the screen.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyWebView releases the view once the activity itself is destroyed.
        destroyWebView(webView);
    }
}
