/*
 * Fetches one article by id and renders its HTML content in a WebView. onCreate reads the session
 * plus the "id" and "title" extras, builds the views, then calls loadArticle. On ec 200 the
 * callback runs getSecureFlag, which configures the WebView settings, wires the back button and
 * loads the content. LoadingDialog2 is shown when the request starts and dismissed when it
 * finishes or fails.
 */
package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.BusinessArticleDetailBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.LoadingDialog2;

/**
 * 商学院文章显示页面，开启javascript支持
 */
public class ArticleWebViewActivity extends BaseBlueActivity implements View.OnClickListener{

    private ImageView top_back;
    private TextView top_title;
    private WebView wv_article;

    private int articleId;
    private String title;

    private String session;


    private BusinessArticleDetailBean businessArticleDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_webview);

        session = SpUtils.getString(this,"session");

        // Defaults to 0 when the extra is missing, and is then sent as id=0.
        articleId = getIntent().getIntExtra("id",0);

        title = getIntent().getStringExtra("title");

        initView();

        loadArticle();
    }

    private void initView(){
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        wv_article = (WebView) findViewById(R.id.wv_article);

        top_title.setText(title);
    }

    /**
     * Returns early when the response has no data. Because the back listener is set further down,
     * the back button only responds after an article loads.
     */
    private void getSecureFlag(){


        if(businessArticleDetailBean.getData()==null){

            return;
        }


        // Each version guard matches the API level that introduced the setting it protects.
        if(Build.VERSION.SDK_INT>=3){

            wv_article.getSettings().setAllowFileAccess(true);
        }
        wv_article.getSettings().setJavaScriptEnabled(true);
        wv_article.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_article.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if(Build.VERSION.SDK_INT>=7){
            wv_article.getSettings().setLoadWithOverviewMode(true);

        }

        wv_article.getSettings().setBlockNetworkImage(false);
        wv_article.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= 14) {
            // Renders text at 90 percent of the default size.
            wv_article.getSettings().setTextZoom(90);
        }

        if(Build.VERSION.SDK_INT>=21){

            wv_article.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        wv_article.requestFocus();

        top_back.setOnClickListener(this);
        // The content is loaded as an HTML string with a null base URL, so relative links and
        // images inside it have no base to resolve against.
        wv_article.loadDataWithBaseURL(null,businessArticleDetailBean.getData().getContent(),"text/html","utf-8",null);
    }

    private void loadArticle(){
        HttpUtils.getSigned(this, AppConfig.businessArticleDetailUrl+session+"&id="+articleId, new BaseHttpRequestCallback<String>(){
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                businessArticleDetailBean = new Gson().fromJson(t,BusinessArticleDetailBean.class);
                // A null bean or any ec other than 200 leaves the page blank, with no message
                // shown.
                if(businessArticleDetailBean!=null&&businessArticleDetailBean.getEc()==200) {

                    getSecureFlag();

                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The dialog is dismissed here and again in onFinish.
                LoadingDialog2.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog2.show(ArticleWebViewActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:

                finish();

                break;

        }
    }
}
