/*
 * Shows a two-tab screen: a paged list of past evaluation records, and a report page loaded into a
 * WebView that sits in the list's header. onCreate reads the stored session, builds the views,
 * then starts two requests: loadBanner fetches the tab titles, the entry image and the report URL,
 * and loadHistory fetches one page of records. The fields page, pageItemCount, cardList and
 * tabIndex are shared by the tab clicks, the load-more callback and the request callbacks. Each
 * reload sets page to 0 and clears cardList before calling loadHistory.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.HistortyListNewAdapter;
import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.TestCardBean;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.emv.net.ItemClickListener;
import app.emv.net.OnLoadMoreListener;

/**
 * 测评历史与测评报告页面
 */
public class CardtestActivity extends BaseBlueActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView titleView;
    private String session;
    private TextView historyTab, reportTab;
    private TextView historyLine, reportLine;
    private LinearLayout historyLayout, reportLayout;
    private LinearLayout emptyLayout;
    private WebView webView;
    private ImageView backImage, goTestImage;
    /**
     * Holds only the first page of records, because loadHistory replaces it on page 0 and later
     * pages go straight to the adapter; its size decides whether the empty placeholder is shown.
     */
    private List<TestCardBean> cardList = new ArrayList<>();
    private HistortyListNewAdapter historyAdapter;
    /**
     * Request code for the evaluation screen; onActivityResult matches it with the literal 114.
     */
    private final int requestCode = 114;
    /**
     * Zero-based page index sent to the server; load-more increments it, and a failed later page
     * decrements it so that a retry asks for the same page.
     */
    private int page = 0;
    /**
     * Number of records in the last successful page; exactly 10 is read as "more may follow", and
     * anything less as the end of the list.
     */
    private int pageItemCount = 0;
    /**
     * Report address set by loadBanner; CardWebViewClient lets requests that contain it skip the
     * MainUtils.isAdUrl check.
     */
    private String bannerUrl = "";
    private TextView infoText;
    private PersonDBManager personDb = null;
    private String title;
    /**
     * 1 means the history tab is active and 2 the report tab; load-more and loadHistory's onFinish
     * both branch on it.
     */
    private int tabIndex = 1;

    //初始化view
    private void initView() {
        backImage = (ImageView) findViewById(R.id.top_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleView = (TextView) findViewById(R.id.top_title);
        // Title from the launching Intent; loadBanner replaces it with the server's title only
        // when it is empty.
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        goTestImage = (ImageView) findViewById(R.id.img_goTest);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        reportLayout = (LinearLayout) findViewById(R.id.ll_report);
        historyTab = (TextView) findViewById(R.id.tv_history);
        reportTab = (TextView) findViewById(R.id.tv_report);
        historyLine = (TextView) findViewById(R.id.tv_history_line);
        reportLine = (TextView) findViewById(R.id.tv_report_line);

        backImage.setOnClickListener(this);
        goTestImage.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        // The history tab starts out selected, so its underline gets the main colour.
        historyLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
        reportLine.setBackgroundColor(getResources().getColor(android.R.color.white));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new HistortyListNewAdapter(this, null, true);
        // The header holds the empty placeholder, the report WebView and an info text, and stays
        // at the top of the list on both tabs; switching to the report tab therefore only empties
        // the adapter's data.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_credit_header, null);
        emptyLayout = (LinearLayout) header.findViewById(R.id.ll_zhanwei);
        webView = (WebView) header.findViewById(R.id.wv_webview);
        infoText = (TextView) header.findViewById(R.id.tv_info);
        // File access is turned off, while JavaScript and DOM storage are turned on, for the
        // report page.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.requestFocus();
        webView.setWebViewClient(new CardWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        //设置是否显示缩放的控件
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        //数据库支持
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        historyAdapter.addHeaderView(header);
        historyAdapter.setLoadingView(R.layout.load_loading_layout);
        historyAdapter.setLoadFailedView(R.layout.load_failed_layout);
        historyAdapter.setLoadEndView(R.layout.load_end_layout);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReTry) {
                // Fetches the next page only when the last page was full (10 items) and the
                // history tab is shown; after a page of 7 items, nothing more is requested.
                if (pageItemCount == 10 && tabIndex == 1) {
                    page++;
                    loadHistory();
                }
            }
        });
        historyAdapter.setOnItemClickListener(new ItemClickListener<TestCardBean>() {
            @Override
            public void onItemClick(ViewHolder holder, TestCardBean testCardBean, int pos) {
                // Taps do nothing without a stored session. Status 1 opens the record's URL in
                // WebviewServiceActivity with the extra more=3; any other status shows the
                // record's msg as a toast.
                if (!session.equals("")) {
                    boolean ok = false;
                    if (testCardBean.getStatus() == 1) {
                        ok = true;
                    } else {
                        ok = false;
                    }
                    if (ok) {
                        //打开网页
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("more", 3);
                        intent.putExtra("url", testCardBean.getUrl());
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), testCardBean.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode here is the method parameter, which shadows the field of the same name.
        switch (requestCode) {
            // The session is read again because the field still holds the value read in onCreate.
            // Auth status 4 or 1 shows the real-name dialog, and then the list reloads from page
            // 0.
            case 99:
                if (resultCode == RESULT_OK) {
                    session = SpUtils.getString(getApplicationContext(), "session");
                    // 按认证状态提示用户
                    int aus = personDb.queryPerson().getU_auth_status();
                    if (aus == 4 || aus == 1) {
                        AuthHelper.showNoRealNameDialog(this);
                    }
                    page = 0;
                    cardList.clear();
                    loadHistory();
                }
                break;
            // Returning OK from the evaluation screen reloads the history from the first page.
            case 114:
                if (resultCode == RESULT_OK) {
                    page = 0;
                    cardList.clear();
                    loadHistory();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.img_goTest: {
                //resultcode如果返回，就重新请求
                //进入测评页面
                Intent toCardTest = new Intent(getApplicationContext(), CreditCardTestActivity.class);
                toCardTest.putExtra("title", title);
                // Started for result with code 114, so that onActivityResult can refresh the
                // history when the screen returns.
                startActivityForResult(toCardTest, requestCode);
            }
            break;
            case R.id.ll_history: {
                //测评历史
                tabIndex = 1;
                // The placeholder is set from the current list before the reload; loadHistory's
                // onFinish sets it again once the request ends.
                if (cardList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                webView.setVisibility(View.GONE);
                historyLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
                reportLine.setBackgroundColor(getResources().getColor(android.R.color.white));
                page = 0;
                cardList.clear();
                loadHistory();
            }
            break;
            case R.id.ll_report: {
                //测评报告
                tabIndex = 2;
                // The report tab hides the placeholder, shows and reloads the WebView, and swaps
                // in an empty list so only the header remains. No history request is made while
                // tabIndex is 2.
                emptyLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                List<TestCardBean> list = new ArrayList<>();
                historyAdapter.setNewData(list);
                historyLine.setBackgroundColor(getResources().getColor(android.R.color.white));
                reportLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
            }
            break;
        }
    }

    // 不属于报告地址且命中过滤规则的请求返回空响应
    class CardWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlStr) {
            // The String variant checks the whole URL. When the filter matches, it returns a
            // response whose MIME type, encoding and data are all null, so the WebView gets no
            // content for that request.
            if (!urlStr.contains(bannerUrl)) {
                if (MainUtils.isAdUrl(getApplicationContext(), urlStr)) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, urlStr);
            }
            return super.shouldInterceptRequest(view, urlStr);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Every navigation is loaded in this same WebView; returning true tells the WebView
            // that the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @RequiresApi(api = 21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Unlike the String variant, only the request's host is compared with bannerUrl and
            // passed to MainUtils.isAdUrl.
            Uri uri = request.getUrl();
            String host = uri.getHost();
            if (!host.contains(bannerUrl)) {
                if (MainUtils.isAdUrl(getApplicationContext(), host)) {
                    return new WebResourceResponse(null, null, null);
                }
                return super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crediedtest);
        personDb = MainUtils.getPersonDBManager(this);
        // The session is read once here; only the result for code 99 reads it again.
        session = SpUtils.getString(this, "session");
        initView();
        // Both requests start at once. loadBanner supplies bannerUrl and the tab titles while
        // loadHistory loads page 0.
        loadBanner();
        loadHistory();
    }

    public void loadBanner() {
        HttpUtils.getSigned(this, AppConfig.evaluationIndexUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // ec 200 means success, and data then carries title, banner image URL, report
                    // url and the two tab titles; any other code shows em in the info text.
                    if (code == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        if (title.equals("")) {
                            title = jsonObject1.getString("title");
                        }
                        String banner = jsonObject1.getString("banner");
                        bannerUrl = jsonObject1.getString("url");
                        String tabl = jsonObject1.getString("tab_title_l");
                        String tabr = jsonObject1.getString("tab_title_r");
                        historyTab.setText(tabl);
                        reportTab.setText(tabr);
                        // The report page loads even while the history tab is shown; the WebView
                        // stays hidden until the report tab is chosen.
                        webView.loadUrl(bannerUrl);
                        webView.reload();
                        ImageLoader.getInstance().displayImage(banner, goTestImage);
                    } else {
                        infoText.setText(msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, and the screen keeps its
                    // defaults.
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadHistory() {
        // The page number follows the session in the query, e.g. page 2 appends "&page=2".
        HttpUtils.getSigned(this, AppConfig.evaluationHistoryUrl + session + "&page=" + page, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    if (code == 200) {
                        // The counter is reset here and incremented once per parsed element, so it
                        // ends up equal to the size of the data array.
                        pageItemCount = 0;
                        List<TestCardBean> childBeans = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TestCardBean shareCreditsChildBean = new Gson().fromJson(jsonArray.get(i).toString(), TestCardBean.class);
                            childBeans.add(shareCreditsChildBean);
                            pageItemCount++;
                        }
                        // Page 0 replaces both cardList and the adapter data; later pages are
                        // appended through setLoadMoreData.
                        if (page == 0) {
                            cardList = childBeans;
                            historyAdapter.setNewData(cardList);
                        } else {
                            historyAdapter.setLoadMoreData(childBeans);
                        }
                        // A full page of 10 keeps the loading footer, which lets the adapter call
                        // onLoadMore again; otherwise the end footer shows.
                        if (pageItemCount == 10) {
                            historyAdapter.showLoadingView();
                        } else {
                            historyAdapter.showLoadEndView();
                        }
                    } else {
                        infoText.setText(msg);
                        // On a non-200 code the first page is shown as empty, while later pages
                        // keep what is already listed.
                        if (page == 0) {
                            List<TestCardBean> list = new ArrayList<>();
                            historyAdapter.setNewData(list);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Only a failed later page is rolled back: page goes back by one and the failed
                // footer shows. A failed page 0 leaves page at 0.
                if (page > 0) {
                    page--;
                    historyAdapter.showLoadFailedView();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, and sets the placeholder and WebView
                // visibility from tabIndex and the current size of cardList.
                if (tabIndex == 1) {
                    if (cardList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    webView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (historyAdapter != null) {
                    // Shows the loading footer as soon as the request starts, before any data
                    // arrives.
                    historyAdapter.showLoadingView();
                }
            }
        });
    }
}
