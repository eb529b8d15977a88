/*
 * Base web screen. onCreate reads the stored session, sets up the WebView and then loads the
 * address returned by pageUrl. Subclasses change behaviour through three hooks, pageTitle, pageUrl
 * and overrideUrl, and can use withSession to add the session parameter. The back arrow and the
 * hardware back key both go through goBack, so the page history is walked back before the activity
 * closes.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

/**
 * 资讯网页：打开 Intent 的 "url"（带上会话），标题为 "title"，没有时用网页自己的标题。
 * http 链接在本页打开，其他协议（支付宝、微信、电话）交给能处理它的应用；返回先退网页。
 * WebviewService1Activity、WebviewKefuActivity、WebviewZhifuActivity 只改地址或链接的处理。
 */
public class WebviewNewsActivity extends BaseBlueActivity {

    protected WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Empty until onCreate reads the stored value. That happens before pageUrl runs, so
     * withSession always sees it.
     */
    protected String session = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_news);
        session = SpUtils.getString(getApplicationContext(), "session");
        initView();
        // pageUrl runs only after initView, so a subclass override finds the WebView already
        // configured.
        webView.loadUrl(pageUrl());
    }

    private void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.wv_webview);
        // Final so the chrome client can check it later. An empty title lets the page's own title
        // fill the header.
        final String title = pageTitle();
        titleView.setText(title);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for every page shown by this screen and its
        // subclasses.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to overrideUrl so subclasses can intercept links without replacing the
                // WebViewClient.
                return overrideUrl(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and shows again when a new load reports lower
                // progress.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Checks the title fixed at setup, not the current header text, so a title from
                // the caller is never overwritten.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }

    /** 要打开的地址 */
    protected String pageUrl() {
        return withSession(getIntent().getStringExtra("url"));
    }

    protected String withSession(String url) {
        // Uses & when the address already has a query and ? otherwise. For example, "a.html"
        // becomes "a.html?plum_session_api=S" and "a.html?id=3" becomes
        // "a.html?id=3&plum_session_api=S".
        return url + (url.contains("?") ? "&" : "?") + "plum_session_api=" + session;
    }

    /**
     * @return true when the link is handled here and the page must not load it
     */
    protected boolean overrideUrl(String url) {
        // Any address starting with http, which includes https, returns false and so loads inside
        // this WebView.
        if (url.startsWith("http")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits matches to activities that accept links from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (Exception e) {
            // 没有安装对应的应用
            if (url.startsWith("alipay")) {
                ToastUtils.showToast(getApplicationContext(), "未安装支付宝客户端");
            } else if (url.startsWith("weixin:")) {
                ToastUtils.showToast(getApplicationContext(), "未安装微信客户端");
            }
        }
        // Returns true for every non-http address, even when no app took it, so the WebView itself
        // never tries to load such schemes.
        return true;
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consuming the key means back never closes the screen directly while page history
            // remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
