/*
 * Receives WeChat SDK callbacks for share requests and turns the result into a broadcast or a log
 * line. The SDK delivers the launching intent through handleIntent, which calls onResp. onResp
 * keeps the response in a static field for other code to read and then closes the activity.
 */
package com.quateza.dsmobleps.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.baseui.BaseWhiteActivity;

/**
 * 作用：微信分享回调页面
 */
public class WXEntryActivity extends BaseWhiteActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    public static BaseResp lastResp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // If the SDK does not handle the intent, the activity closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    //请求回调
    public void onReq(BaseReq baseReq) {

    }
    @Override
    //发送到微信请求的响应结果
    public void onResp(BaseResp baseResp) {
        if (baseResp != null)
            lastResp = baseResp;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://发送成功
                //分享成功
                sendBroadcast(new Intent("Intent.ACTION_WXSHARE"));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://发送取消
                Log.v("WXEntryActivity", "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://发送被拒绝
                Log.v("WXEntryActivity", "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Log.v("WXEntryActivity", "发送-3");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Log.v("WXEntryActivity", "发送-1");
                break;
            default:
                break;
        }
        // Every result ends the activity, whatever its code.
        finish();
    }
}
