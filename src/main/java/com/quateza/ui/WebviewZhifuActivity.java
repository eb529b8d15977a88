/*
 * Payment web screen that watches link navigations for the "direct_url" prefix. Reaching it sets
 * RESULT_OK and closes the screen; all other links get the base handling.
 */
package com.quateza.ui;

import android.text.TextUtils;

/**
 * 网页支付：打开收银台 "url"。页面转到支付完成地址 "direct_url" 时以 RESULT_OK 返回，
 * 下单的界面据此结束；没有到达该地址就返回的，结果为取消。
 */
public class WebviewZhifuActivity extends WebviewNewsActivity {

    @Override
    protected boolean overrideUrl(String url) {
        String directUrl = getIntent().getStringExtra("direct_url");
        if (!TextUtils.isEmpty(directUrl) && url.startsWith(directUrl)) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.overrideUrl(url);
    }
}
