/*
 * Public route to the package-private HttpUtils.post that takes a Context, so a form POST can be
 * tied to the screen that sent it.
 */
package com.quateza.mainutils;

import android.content.Context;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.RequestParams;

/**
 * 表单提交，请求随页面结束
 */
public class HttpRequestUtils {

    public static void post(Context context, String url, RequestParams params, BaseHttpRequestCallback callback) {
        HttpUtils.post(context, url, params, callback);
    }
}
