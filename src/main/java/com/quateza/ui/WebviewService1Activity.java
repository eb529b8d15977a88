/*
 * Web screen for one service item. The address and the fallback title both come from the
 * ServiceItemBean in the "service" extra, and the session is added to the address.
 */
package com.quateza.ui;

import android.text.TextUtils;

import com.quateza.bean.ServiceItemBean;

/**
 * 服务项的网页：打开 Intent 中 "service"（ServiceItemBean）的 skipValue，
 * 标题为 "title"，没有时用服务名。
 */
public class WebviewService1Activity extends WebviewNewsActivity {

    private ServiceItemBean service() {
        // The bean is read from the Intent on each call rather than kept in a field.
        return (ServiceItemBean) getIntent().getSerializableExtra("service");
    }

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("title");
        return TextUtils.isEmpty(title) ? service().getName() : title;
    }

    @Override
    protected String pageUrl() {
        return withSession(service().getSkipValue());
    }
}
