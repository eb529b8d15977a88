/*
 * Receives WeChat SDK callbacks for payment requests. The SDK delivers the launching or new intent
 * through handleIntent, which calls onResp with the result.
 */
package com.quateza.dsmobleps.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.baseui.BaseWhiteActivity;

/**
 * 作用：微信支付回调页面
 */
public class WXPayEntryActivity extends BaseWhiteActivity implements IWXAPIEventHandler {
    private String appId = "";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = "YOUR_WX_APP_ID";
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    // 请求回调
    public void onReq(BaseReq baseRes) {
    }

    @Override
    //发送到微信请求的响应结果
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled; for any other type the activity stays open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means success and sends a broadcast whose action is the literal string
            // shown; any other code just finishes.
            if (baseResp.errCode == 0) {
                sendBroadcast(new Intent("Intent.ACTION_WXPAY"));
                finish();
            } else {
                finish();
            }

        }
    }
}
