/*
 * Reads a title and an address from the intent extras, shows the title in the app bar and loads
 * the address into the web view. If the address is missing, it shows a toast instead of loading
 * anything. The web view is paused, resumed and torn down together with the activity. urlAddress
 * is set in initView and read in initData, so initView has to run first.
 */
package com.wellarel.dxmore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellarel.dxmore.R;
import com.wellarel.dxmore.util.ToastUtil;

/**
 * Shows one web page: the "title" extra in the bar and the "urlAddress" extra in the WebView
 * (agreements, policies, member and function pages).
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.rl_app_bar_back)
    LinearLayout rlAppBarBack;
    @BindView(R.id.tv_app_bar_title)
    TextView tvTitleWebView;
    @BindView(R.id.tv_app_bar_right)
    TextView tvAppBarRight;
    @BindView(R.id.view_app_underline)
    View viewAppUnderline;
    @BindView(R.id.web_view)
    WebView webView;

    private String urlAddress;

    @Override
    protected int initLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        // ButterKnife.bind fills the @BindView fields, so every use of tvTitleWebView or webView
        // below depends on this call coming first.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing title extra gives an empty bar title instead of null.
            tvTitleWebView.setText(bundle.getString("title", ""));
            // When there are no extras, urlAddress stays null and initData takes the empty-address
            // branch.
            urlAddress = bundle.getString("urlAddress");
        }
        webView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        initWebView(webView);
        // 配置中没有该地址时不加载
        if (TextUtils.isEmpty(urlAddress)) {
            ToastUtil.showToast(mContext, "获取页面地址失败，请稍后重试");
            // Returning here leaves the white, empty web view on screen.
            return;
        }
        webView.loadUrl(urlAddress);
    }

    @OnClick(R.id.rl_app_bar_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the WebView so the page picks up the processing it stopped in
        // onPause.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView stops its extra processing while the activity is not in the
        // foreground.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView(webView);
    }
}
