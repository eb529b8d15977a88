/*
 * Shows one message full screen: the MessageBean passed under the "messaage" extra supplies the
 * title and an HTML body, which is rendered in a WebView with JavaScript on and caching off; the
 * back icon closes the screen.
 */
package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.MessageBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

public class MessageContentActivity extends BaseBlueActivity implements View.OnClickListener{
    private MessageBean message;
    private ImageView backIcon;
    private TextView titleView;
    private String session;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgcontents);

        message = (MessageBean) getIntent().getSerializableExtra("messaage");
        session = SpUtils.getString(this, "session");

        initView();
    }

    private void initView() {
        backIcon = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        // The extra must be present, because the title and body are read from it without null
        // checks.
        titleView.setText(message.getName());

        webView = findViewById(R.id.wv_msgs);
        if (Build.VERSION.SDK_INT >= 3) {
            webView.getSettings().setAllowFileAccess(true); //可以访问  code for webview
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= 7) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        webView.getSettings().setBlockNetworkImage(false);
        // LOAD_NO_CACHE makes network resources that the HTML links to load fresh each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 14) {
            // Text is scaled to 90 percent of its normal size.
            webView.getSettings().setTextZoom(90);
        }
        webView.requestFocus();

        backIcon.setOnClickListener(this);

        // A null base URL means relative links in the HTML have no base to resolve against; the
        // content is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, message.getDetail(), "text/html", "utf-8", null);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }
}
