/*
 * Shows the VIP benefits screen. It tints the status bar, finds its own top bar views because it
 * extends AppCompatActivity directly, then fetches explanation text using the session token with
 * "type=2" appended. A successful response fills three tip views and the confirm button label. The
 * confirm button opens the share screen titled "分享".
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quateza.db.PersonDBManager;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.mainutils.MainUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.BarUtils;
import com.quateza.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VipContentActivcity extends AppCompatActivity implements View.OnClickListener{
    private ImageView backView, iconView;
    private TextView titleView,tipView1,tipView2,tipView3,tipView4,confirmButton;
    private PersonDBManager dbManager = null;
    private String session;
    /**
     * Caches images in memory and on disk and shows the VIP background drawable while loading or
     * after a failure.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.rect_vip_bg)
            .showImageOnFail( R.drawable.rect_vip_bg)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false)
            .resetViewBeforeLoading(false)
            .build();

    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("VIP尊享");
        tipView1 = (TextView) findViewById(R.id.tv_msg1);
        tipView2 = (TextView) findViewById(R.id.tv_msg2);
        tipView3 = (TextView) findViewById(R.id.tv_msg3);
        tipView4 = (TextView) findViewById(R.id.tv_msg4);
        // The confirm control is a TextView acting as a button, and its label is replaced by the
        // response's "button" text.
        confirmButton = (TextView) findViewById(R.id.btn_comfrim);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and any other id is ignored.
        switch (v.getId()){
            case R.id.btn_comfrim:
                Intent intent0 = new Intent(getApplicationContext(), ShareAppActivity.class);
                intent0.putExtra("title", "分享");
                startActivity(intent0);
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with the vip_top color before the layout is set.
        BarUtils.setColor(this, getResources().getColor(R.color.vip_top), 0);
        setContentView(R.layout.activity_vipcontent);
        dbManager = MainUtils.getPersonDBManager(this);
        session = SpUtils.getString(this, "session");
        initView();
        loadContent();
    }

    public void loadContent() {
        HttpUtils.getSigned(VipContentActivcity.this,
                AppConfig.receiveUpExplainUrl  +session+"&type=2",  new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String t) {
                        try {
                            JSONObject object = new JSONObject(t);
                            // Only ec 200 updates the views. All four keys are read before any
                            // view is set, so a missing key throws and leaves every view
                            // unchanged.
                            if (object.getInt("ec") == 200) {
                                JSONObject detailObj = object.getJSONObject("data");
                                String msg1 = detailObj.getString("fee");
                                String msg2 = detailObj.getString("time");
                                String msg3 = detailObj.getString("condition");
                                String msg4 = detailObj.getString("button");
                                // fee goes to tip 1, time to tip 3, condition to tip 4 and button
                                // to the confirm label; tip 2 keeps whatever text the layout gives
                                // it.
                                tipView1.setText(msg1);
                                tipView4.setText(msg3);
                                confirmButton.setText(msg4);
                                tipView3.setText(msg2);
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
