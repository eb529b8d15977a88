/*
 * Shows one deposit outcome chosen by the integer payType. It comes from the depositPayType intent
 * extra, or, when that extra is absent and defaults to 0, from the status field of a
 * depositStatusUrl reply parsed with Gson. updateStatusView turns payType into texts, icon and
 * loading indicator, while initListener decides what the buttons do and, for payType 2, starts a
 * six-second countdown that closes the screen. onDestroy stops the indicator and cancels that
 * countdown.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DepositStatusBean;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.AuthHelper;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class DepositCommonActivity extends BaseBlueActivity {
    private AVLoadingIndicatorView loadingIndicator;
    private ImageView typeIcon;
    private TextView contentText;
    private TextView contentSubText;
    private TextView contactText;
    private Button backButton;
    /**
     * Set in onCreate and possibly overwritten by getSecureFlag; the button handlers read it at
     * click time, so the value in force when tapped applies.
     */
    private int payType;
    private CountDownTimer countDownTimer;
    private TextView countDownText;
    private String sessionId;

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For payType 3 or 7 the button opens ToVipActivcity and leaves this screen open;
                // otherwise it closes the screen, first calling finishAll when payType is 5.
                if (canRepay()) {
                    startActivity(new Intent(DepositCommonActivity.this, ToVipActivcity.class));
                }else {
                    if (payType == 5) {
                        ExitApplication.getInstance().finishAll();
                    }
                    finish();
                }
            }
        });

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 5) {
                    ExitApplication.getInstance().finishAll();
                }
                finish();
            }
        });

        // Checked once during onCreate, so only a payType 2 from the intent starts the timer; a 2
        // loaded later by getSecureFlag does not.
        if (payType == 2) {
            countDownTimer = new CountDownTimer(1000 * 6, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left by integer division, e.g. 4980 ms remaining
                    // displays "4".
                    String time = String.valueOf((int) (millisUntilFinished / 1000));
                    countDownText.setText(time);
                }

                @Override
                public void onFinish() {
                    // After six seconds the user info is reloaded, a broadcast with the action
                    // string "Intent.ACTION_NOLOGIN" is sent and the screen closes.
                    AuthHelper.loadUserInfo((Context) DepositCommonActivity.this);
                    Intent intent = new Intent("Intent.ACTION_NOLOGIN");
                    sendBroadcast(intent);
                    finish();
                }
            }.start();
        }
    }

    private void initView() {
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentSubText = (TextView) findViewById(R.id.tv_content1);
        contactText = (TextView) findViewById(R.id.tv_content2);
        backButton = (Button) findViewById(R.id.deposit_back);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        contactText.setText("如有疑问，请致电：" + SpUtils.readString(getApplicationContext(), "service_call"));
    }

    private void updateViewVisibility() {
        // The indicator and the icon are shown one at a time: only payType 2 shows the indicator
        // here.
        loadingIndicator.setVisibility(payType == 2 ? View.VISIBLE : View.GONE);
        typeIcon.setVisibility(payType == 2 ? View.GONE : View.VISIBLE);
    }

    private void updateStatusView() {
        setTopTitleRes(R.string.deposit_hardware);
        updateViewVisibility();
        // There is no default, so 0, 7 or any other value keeps the layout's own texts and gets
        // only the title and visibility set above; case 5 overrides the visibility from
        // updateViewVisibility.
        switch (payType) {
            case 2:
                startLoading();
                countDownText.setVisibility(View.VISIBLE);
                break;
            case 3:
                contentText.setText(R.string.deposit_pay_failure);
                backButton.setText(R.string.deposit_repay);
                contentSubText.setText(R.string.deposit_check);
                break;
            case 5:
                contentText.setText(R.string.deposit_reply_progress);
                contentSubText.setText(R.string.deposit_refund_time_1_2);
                typeIcon.setImageResource(R.drawable.icon_refund_success);
                loadingIndicator.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.GONE);
                startLoading();
                break;
            case 6:
                contentText.setText(R.string.deposit_refund_success);
                contentSubText.setText(R.string.deposit_refund_success_content);
                typeIcon.setImageResource(R.drawable.icon_refund_success);
                break;
        }
    }

    private boolean canRepay() {
        return (payType == 3|| payType ==7);
    }

    private void startLoading() {
        // show is called only while the indicator is visible, so payType 3 and 6 never animate it.
        if (loadingIndicator.getVisibility() == View.VISIBLE) {
            loadingIndicator.show();
        }
    }

    private void stopLoading() {
        if (loadingIndicator.getVisibility() == View.VISIBLE) {
            loadingIndicator.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_common);
        payType = getIntent().getIntExtra("depositPayType",0);
        sessionId = SpUtils.getString(this, "session");
        initView();
        initListener();
        if (payType == 0) {
            getSecureFlag();
        }else {
            updateStatusView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
        // Cancelling keeps onFinish from reloading user info and finishing after the activity is
        // already destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    /**
     * 获取保证金状态
     */
    public void getSecureFlag() {
        HttpUtils.getSigned(this, AppConfig.depositStatusUrl+sessionId, new BaseHttpRequestCallback<String>() {
            //请求处理,输出结果
            @Override
            protected void onSuccess(String t) {
                DepositStatusBean depositInfoBean = new Gson().fromJson(t, DepositStatusBean.class);
                // The null check on the bean covers an empty body, for which Gson returns null;
                // any other ec leaves the screen unchanged.
                if ( depositInfoBean != null && depositInfoBean.getEc() == 200 &&
                        depositInfoBean.getData() != null ) {
                    payType = depositInfoBean.getData().getStatus();
                    updateStatusView();
                }
            }
        });
    }
}
