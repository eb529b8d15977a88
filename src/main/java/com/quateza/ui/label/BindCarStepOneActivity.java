/*
 * Drives the first step of binding an NFC label card: a scanned card id is checked with the
 * server. onNewIntent reads the tag id into deviceToken and clicks the next button, which runs
 * bindTag. A 200 reply stores the device serial and opens step two. A 202 reply means the card is
 * already bound, so after a non-cancelable confirm dialog the screen sets isBound and opens step
 * three. navigateToStep packs the title, serial, token, nfcTag, step and isBound into the intent
 * for the chosen step.
 */
package com.quateza.ui.label;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ehking.sdk.wepay.R;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.label.base.BaseNfcActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCarStepOneActivity extends BaseNfcActivity {
    private Button nextButton;
    private ImageView stepImage;
    /**
     * Holds the id of the last scanned tag and is overwritten by the server's token on a 202
     * reply; bindTag refuses to run while it is empty.
     */
    private String deviceToken;
    private String deviceSn;
    private String pageTitle;
    private String session;
    /**
     * Only a 202 reply sets this, so step two receives null for nfcTag unless an earlier check
     * returned 202.
     */
    private String nfcTag;
    /**
     * Becomes true once the already-bound dialog is confirmed and is never reset, so every later
     * navigation from this screen passes isFinish as true.
     */
    private boolean isBound = false;


    // 初始化界面并设置动画效果
    private void initView() {
        // R here is the wallet SDK's R class. App ids and layouts are qualified with
        // com.quateza.dsmobleps.R.
        nextButton = (Button) findViewById(R.id.next);
        stepImage = (ImageView) findViewById(com.quateza.dsmobleps.R.id.iv_step_one);
        pageTitle = getIntent().getStringExtra("title");
        setTopTitle(pageTitle);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindTag();
            }
        });
        // The step image's background must be an AnimationDrawable, otherwise this cast throws a
        // ClassCastException.
        AnimationDrawable ad = (AnimationDrawable) stepImage.getBackground();
        ad.start();
    }

    // 跳转到第三步绑定界面
    private void gotoStepThree() {
        navigateToStep(3);
    }

    // 跳转到第二步绑定界面
    private void gotoStepTwo() {
        navigateToStep(2);
    }

    /**
     * @return void
     * @Description:绑定标签卡
     */
    public void bindTag() {
        // Without a scanned card id there is nothing to check, so the user is asked to tap the
        // card again and no request is sent.
        if (TextUtils.isEmpty(deviceToken)) {
            ToastUtils.showToast(BindCarStepOneActivity.this,
                    "没有获取到标签卡信息,请重新贴卡获取");
            return;
        }
        // session is appended directly after the check URL, followed by the scanned card id as
        // deviceToken.
        String url = AppConfig.pospCheckLabelCardUrl + session
                + "&deviceToken=" + deviceToken;
        HttpUtils.getSigned(BindCarStepOneActivity.this, url,
                new BaseHttpRequestCallback<String>() {
                    @Override
                    protected void onSuccess(String arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0);
                            int ec = obj.getInt("ec");
                            String msg = obj.getString("em");
                            // 200 means the card can be bound: only the serial is stored, and step
                            // two is opened with isBound as it currently stands.
                            if (ec == 200) {
                                JSONObject data = obj.getJSONObject("data");
                                deviceSn = data.getString("deviceSn");
                                gotoStepTwo();
                            } else if (ec == 202) {
                                JSONObject data = obj.getJSONObject("data");
                                deviceToken = data.getString("deviceToken");
                                deviceSn = data.getString("deviceSn");
                                nfcTag = data.getString("nfcTag");
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        BindCarStepOneActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("当前标签卡已绑定，可直接激活");
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // isBound is set before navigating so the step three
                                                // intent carries isFinish as true; the button label
                                                // changes so this screen shows the activation prompt
                                                // if the user comes back.
                                                isBound = true;
                                                gotoStepThree();
                                                nextButton
                                                        .setText("贴卡激活");
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create();
                                // Non-cancelable, so the dialog closes only through the confirm
                                // button, which always goes on to step three.
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                ToastUtils.showToast(
                                        BindCarStepOneActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // loadingDialog is inherited from BaseNfcActivity; it is shown in onStart
                        // and dismissed on both failure and finish.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quateza.dsmobleps.R.layout.activity_bind_car_step_oned);
        // Keeps this activity in ExitApplication's list while it exists; onDestroy removes it
        // again.
        ExitApplication.getInstance().addActivity(this);
        session = SpUtils.getString(BindCarStepOneActivity.this, "session");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 获取被扫描标签卡的ID
        try {
            // The tag id is read from the NFC intent delivered to this activity; an IOException
            // from reading it is only logged.
            deviceToken = BaseNfcActivity.getTagIdFromIntent(intent);
            if (!TextUtils.isEmpty(deviceToken)) {
                // performClick runs bindTag exactly as a tap on next would, so a successful scan
                // starts the server check at once.
                nextButton.performClick();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 根据步骤导航到不同的绑定界面
    private void navigateToStep(int step) {
        Intent intent;
        // Steps 2 and 3 open different screens with identical extras; any other step starts
        // nothing. This activity is not finished, so back returns here.
        if (step == 2) {
            intent = new Intent(BindCarStepOneActivity.this,
                    BindCardStepTwoActivity.class);
            intent.putExtra("title", pageTitle);
            intent.putExtra("deviceSn", deviceSn);
            intent.putExtra("deviceToken", deviceToken);
            intent.putExtra("nfcTag", nfcTag);
            intent.putExtra("step", step);
            intent.putExtra("isFinish", isBound);
            startActivity(intent);
        } else if (step == 3) {
            intent = new Intent(BindCarStepOneActivity.this,
                    BindCardStepThreeActivity.class);
            intent.putExtra("title", pageTitle);
            intent.putExtra("deviceSn", deviceSn);
            intent.putExtra("deviceToken", deviceToken);
            intent.putExtra("nfcTag", nfcTag);
            intent.putExtra("step", step);
            intent.putExtra("isFinish", isBound);
            startActivity(intent);
        }
    }
}
