/*
 * Builds the customer-service address by adding name and phone query parameters from the "name"
 * and "account" extras, then the session.
 */
package com.quateza.ui;

import android.text.TextUtils;

/**
 * 在线客服网页：客服页 "url" 带上用户姓名 "name" 与账号 "account"（作 phone），再带会话。
 */
public class WebviewKefuActivity extends WebviewNewsActivity {

    @Override
    protected String pageUrl() {
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        String account = getIntent().getStringExtra("account");
        // Only when both extras are empty is the address left without name and phone.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(account)) {
            return withSession(url);
        }
        return withSession(url + (url.contains("?") ? "&" : "?") + "name=" + name + "&phone=" + account);
    }
}
