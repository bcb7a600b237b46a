/*
 * Lists the user agreement, the privacy policy and two information-disclosure documents, and opens
 * the tapped one in WebViewActivity. Each click reads the cached sysConfig JSON from SPUtil, takes
 * the URL under that document's sys.url key, and passes it with a display title in the extras
 * title and urlAddress. If nothing is cached, a toast asks the user to log in again and no page
 * opens.
 */
package com.wellarel.dxmore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.wellarel.dxmore.R;
import com.wellarel.dxmore.util.SPUtil;
import com.wellarel.dxmore.util.ToastUtil;
import com.wellarel.dxmore.view.MenuStyleTextView;

public class MinePolicyActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_app_bar_title)
    TextView title;
    @BindView(R.id.tv_agreement)
    MenuStyleTextView agreement;
    @BindView(R.id.tv_policy)
    MenuStyleTextView policy;
    @BindView(R.id.tv_grxx)
    MenuStyleTextView grxx;
    @BindView(R.id.tv_dsfxx)
    MenuStyleTextView dsfxx;

    @OnClick(R.id.rl_app_bar_back)
    public void leftClick() {
        finish();
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_mine_policy;
    }

    @Override
    protected void initView() {
        // Binding must precede the listener setup, since the row fields are null until it runs.
        ButterKnife.bind(this);
        title.setText("协议列表");
        agreement.setOnClickListener(this);
        policy.setOnClickListener(this);
        grxx.setOnClickListener(this);
        dsfxx.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Config is read on every click, so a value cached later is used without reopening this
        // screen.
        String sysConfigJson = (String) SPUtil.getData(mContext, "sysConfig", "");
        if (sysConfigJson.isEmpty()){
            ToastUtil.showToast(mContext,"获取配置失败，请重新登录！") ;
            return;
        }
        JSONObject sysConfigBean = JSONObject.parseObject(sysConfigJson);
        // Bundle and intent are built before the switch; a click from a view not listed below
        // builds them but starts nothing.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.tv_agreement:
                bundle.putString("title", "用户协议");
                // If the key is missing, getString returns null and WebViewActivity gets a null
                // urlAddress.
                bundle.putString("urlAddress", sysConfigBean.getString("sys.url.agreement"));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_policy:
                bundle.putString("title", "隐私政策");
                bundle.putString("urlAddress", sysConfigBean.getString("sys.url.policy"));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_grxx:
                bundle.putString("title", "个人信息收集清单");
                bundle.putString("urlAddress", sysConfigBean.getString("sys.url.grxx"));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_dsfxx:
                bundle.putString("title", "第三方信息共享清单");
                bundle.putString("urlAddress", sysConfigBean.getString("sys.url.dsfxx"));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
