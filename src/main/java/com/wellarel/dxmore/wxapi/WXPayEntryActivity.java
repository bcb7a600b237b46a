package com.wellarel.dxmore.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellarel.dxmore.entity.EventEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the pay result; it hands the result on to the waiting pay screen
 * as AlipayHelper does ("paySuccess" for errCode 0, else "payFail"). Whether the order is paid is
 * the server's word (charge/chargeResult).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id the server hands out for the PayReq.
        WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new EventEntity(0, resp.errCode == 0 ? "paySuccess" : "payFail", null));
        finish();
    }
}
