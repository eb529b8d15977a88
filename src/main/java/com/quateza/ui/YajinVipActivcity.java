/*
 * Shows a VIP promotion whose image, title and button text come from the server. onCreate tints
 * the status bar, loads the layout, reads the stored session and requests that content with
 * type=1. The confirm button opens ShareAppActivity for result with code 122. Whenever a result
 * with that request code comes back, this screen returns RESULT_OK to its own caller and finishes.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.BarUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 押金VIP
 */
public class YajinVipActivcity extends BaseBlueActivity implements View.OnClickListener {
    /**
     * Same value as the literal 122 used in onClick and onActivityResult, which do not read this
     * field.
     */
    public final int requestCode = 122;
    private ImageView topBackView;
    private TextView titleView;
    private ImageView showImage;
    private TextView confirmButton;
    private String session;

    /**
     * 初始化view
     */
    private void initView() {
        showImage = (ImageView) findViewById(R.id.img_show);
        topBackView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.vip_vipsj);
        confirmButton = (TextView) findViewById(R.id.btn_comfrim);
        topBackView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so leaving ShareAppActivity by any route still reports
        // RESULT_OK.
        if (requestCode == 122) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comfrim:
                Intent intent = new Intent(getApplicationContext(), ShareAppActivity.class);
                intent.putExtra("title", "分享");
                startActivityForResult(intent, 122);
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the status bar matches the VIP header color.
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.vip_top), 0);
        setContentView(R.layout.activity_yajinvip);
        session = SpUtils.getString(YajinVipActivcity.this, "session");
        initView();
        getSecureFlag();
    }

    //    获取图片
    public void getSecureFlag() {
        final String url = AppConfig.receiveUpExplainUrl + session + "&type=1";
        HttpUtils.getSigned(YajinVipActivcity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int tag = object.getInt("ec");
                    // Any other ec is ignored and the layout defaults stay; image, head and button
                    // are all read before any view is set, so one missing key leaves all three
                    // unchanged.
                    if (tag == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String img = data.getString("image");
                        String head = data.getString("head");
                        String button = data.getString("button");
                        confirmButton.setText(button);
                        titleView.setText(head);
                        ImageLoader.getInstance().displayImage(img, showImage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
}
