/*
 * Static front for okhttpfinal's HttpRequest. Every GET overload ends in the five-argument get and
 * every POST in the Context post, and each passes the Context on only when it is an
 * HttpCycleContext. getSigned adds a time stamp and signature before the URL is sent, and download
 * goes straight to HttpRequest with no screen attached.
 */
package com.quateza.mainutils;

import android.content.Context;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.quateza.utils.Md5Utils;

import java.io.File;

/**
 * 网络请求入口。A request made with a screen that is an HttpCycleContext ends with that screen;
 * the answer comes to the callback on the main thread.
 */
public class HttpUtils {

    /**
     * GET with the signature the server checks: {@code &time_stamp=<ms>} is appended, then
     * {@code &sign_str=} with Md5Utils.generateSign of the URL up to there.
     */
    public static void getSigned(Context context, String url, BaseHttpRequestCallback callback) {
        get(context, sign(url), callback);
    }

    /**
     * Same as getSigned, with no difference in behaviour.
     */
    public static void getSigned2(Context context, String url, BaseHttpRequestCallback callback) {
        getSigned(context, url, callback);
    }

    public static void get(Context context, String url, BaseHttpRequestCallback callback) {
        get(context, url, null, 0, callback);
    }

    /**
     * A GET whose answer nobody reads.
     */
    public static void get(Context context, String url) {
        get(context, url, null);
    }

    /**
     * No Context, so the request is tied to no screen and runs until it ends.
     */
    public static void get(String url, BaseHttpRequestCallback callback) {
        get(null, url, callback);
    }

    /**
     * @param params  fields added to the query; may be null
     * @param timeout milliseconds, or 0 for the default
     */
    public static void get(Context context, String url, RequestParams params, long timeout,
                           BaseHttpRequestCallback callback) {
        HttpRequest.get(cycleContext(context), url, params, timeout, callback);
    }

    /**
     * Only a GET under another name.
     */
    public static void request(Context context, String url, BaseHttpRequestCallback callback) {
        get(context, url, callback);
    }

    /**
     * POST of the fields and files in params, multipart when it holds a file.
     */
    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        post(null, url, params, callback);
    }

    /**
     * Package-private; outside code reaches it through HttpRequestUtils.
     */
    static void post(Context context, String url, RequestParams params, BaseHttpRequestCallback callback) {
        HttpRequest.post(cycleContext(context), url, params, callback);
    }

    public static void download(String url, File file, FileDownloadCallback callback) {
        HttpRequest.download(url, file, callback);
    }

    /** Signs the URL as it goes out: the HTTP layer drops tabs and line breaks from URLs. */
    static String sign(String url) {
        // The stamp is joined with &, so url is expected to carry a query already; for example,
        // "a?x=1" at time 1000 becomes "a?x=1&time_stamp=1000".
        String stamped = url.replaceAll("[\t\n\r]", "") + "&time_stamp=" + System.currentTimeMillis();
        // The signed text is the stripped URL with its stamp, so sign_str covers the time as well
        // as the query.
        return stamped + "&sign_str=" + Md5Utils.generateSign(stamped);
    }

    private static HttpCycleContext cycleContext(Context context) {
        // Any other Context, or null, gives null, so the request is bound to no screen.
        return context instanceof HttpCycleContext ? (HttpCycleContext) context : null;
    }
}
