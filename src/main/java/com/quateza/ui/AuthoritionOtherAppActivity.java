/*
 * Shows a third-party app's logo and name, passed in by the starting intent, and fetches
 * authorization data for the current session when the user taps login. With ec 200 the parsed
 * AuthorizationLoginBean is handed to the target package if it is installed; otherwise the
 * fallback address is opened as a browsable link, if one was given. LoadingDialog2 stays up for
 * the duration of the request.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.AuthorizationLoginBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.AuthStorage;
import com.quateza.utils.SpUtils;
import com.quateza.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权登录其它APP，拉起三方app
 */
public class AuthoritionOtherAppActivity extends BaseBlueActivity {
    private TextView backButton, appNameText;
    private Button loginButton;
    private ImageView logoImage;
    private String session;

    /**
     * Set once from intent extras in onCreate; initView uses logoUrl and appName at once, while
     * targetPackage and addressUrl are read later in the request callback.
     */
    private String targetPackage;
    private String addressUrl;
    private String logoUrl;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorition_other_app);
        session = SpUtils.getString(this, "session");
        targetPackage = getIntent().getStringExtra("packageName");
        addressUrl = getIntent().getStringExtra("addressUrl");
        logoUrl = getIntent().getStringExtra("logo_url");
        appName = getIntent().getStringExtra("app_name");
        initView();
    }

    private void initView() {
        backButton = (TextView) findViewById(R.id.top_back);
        loginButton = (Button) findViewById(R.id.btn_login);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        appNameText = (TextView) findViewById(R.id.tv_name);

        Glide.with(this).load(logoUrl).into(logoImage);
        appNameText.setText(appName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSecureFlag();
            }
        });
    }

    /**
     * Sends the session-signed authorization request and does all its work in the callback; any ec
     * other than 200, or a malformed body, leaves the screen unchanged.
     */
    private void getSecureFlag() {
        String url = AppConfig.authorizationLoginUrl + session;
        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        AuthorizationLoginBean loginBean = gson.fromJson(data.toString(), AuthorizationLoginBean.class);

                        // An installed target app receives the login bean directly; only when the
                        // app is missing does the code fall back to the web address, and an empty
                        // address means nothing happens.
                        if (AuthStorage.isAppInstalled(AuthoritionOtherAppActivity.this, targetPackage)) {
                            AuthStorage.launchApp(AuthoritionOtherAppActivity.this, targetPackage, loginBean);
                        } else {
                            if (!TextUtils.isEmpty(addressUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The browsable category limits resolution to activities that
                                // accept being opened from a link.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(addressUrl));
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The dialog shown in onStart is dismissed on failure and again on finish, so it
                // closes on every outcome.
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
                LoadingDialog2.show(AuthoritionOtherAppActivity.this);
            }
        });
    }
}
