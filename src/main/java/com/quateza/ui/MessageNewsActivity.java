/*
 * Shows one message entry as HTML. onCreate wires the back arrow and sets the header from the
 * "title" extra, then calls loadMessage with the "type" extra, which defaults to 0. loadMessage
 * keeps the inherited loading dialog up from onStart to onFinish. On ec 200 it maps the "data"
 * object to a MessageBean and renders its detail in the WebView; on any other ec it shows em as a
 * toast.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.MessageBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告与协议：取 Intent 中 "type" 类的最新一条（recordMessageUrl，如 1 公告，其余为各协议），
 * 显示其内容。标题为 "title"，没有时用这条的名称。
 */
public class MessageNewsActivity extends BaseBlueActivity {

    private TextView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgcontents);
        ImageView backIcon = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        webView = (WebView) findViewById(R.id.wv_msgs);
        // A missing extra leaves the header blank until onSuccess can fill it with the entry's
        // name.
        titleView.setText(getIntent().getStringExtra("title"));
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadMessage(getIntent().getIntExtra("type", 0));
    }

    private void loadMessage(int type) {
        String session = SpUtils.getString(this, "session");
        // The session is appended directly after recordMessageUrl, so that constant must end where
        // the session value belongs; the type follows as its own query parameter.
        HttpUtils.getSigned(this, AppConfig.recordMessageUrl + session + "&type=" + type, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    if (jsonObject.getInt("ec") == 200) {
                        // Only the "data" object is mapped. A missing key throws JSONException,
                        // which is caught below and leaves the page empty.
                        MessageBean message = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MessageBean.class);
                        // This reads the extra again instead of the header text, so a title passed
                        // by the caller is never replaced.
                        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                            titleView.setText(message.getName());
                        }
                        // With a null base URL, relative links inside the detail have no base to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, message.getDetail(), "text/html", "utf-8", null);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // This is paired with the dismiss in onFinish, so the dialog covers the whole
                // request.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}
