/*
 * Confirms a deposit refund: it shows the amount passed in the depositNum extra and, when the
 * button is pressed, sends the refund request with the stored session. A success reply hands over
 * to DepositCommonActivity with depositPayType 5 and closes this screen, while the loading overlay
 * covers the content during the request.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.ExitApplication;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositApplyRefundActivity extends BaseBlueActivity {

    private Button applyRefundButton;
    private String depositNum;
    private String sessionId;
    private ProgressRelativeLayout progressLayout;
    private TextView moneyText;

    private void initListener() {
        applyRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRefund();
            }
        });

        // Back only closes the screen; no result is set for a caller.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        applyRefundButton = (Button) findViewById(R.id.btn_apply_refund);
        progressLayout = (ProgressRelativeLayout) findViewById(R.id.rl_progress);
        moneyText = (TextView) findViewById(R.id.tv_money);
    }

    /**
     * Despite its name it makes no request: it reads the depositNum extra and the session, formats
     * the amount into the deposit_num string and sets the title, and needs initView to have found
     * moneyText first.
     */
    private void getSecureFlag() {
        depositNum=getIntent().getStringExtra("depositNum");
        sessionId = SpUtils.getString(this, "session");
        String depositNumText = String.format(getResources().getString(R.string.deposit_num), depositNum);
        moneyText.setText(depositNumText);
        setTopTitleRes(R.string.refund);
    }

    private void applyRefund() {
        // Switched back to content in onFinish and onFailure once the request ends.
        progressLayout.showLoading();
        HttpUtils.getSigned(this, AppConfig.receiveDepositReturnUrl + sessionId, new BaseHttpRequestCallback<String>() {
            //请求处理,输出结果
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On 200 the result screen replaces this one; 400 shows the server's em
                    // message, and any other ec only hides the loader.
                    if (ec == 200) {
                        Intent intent = new Intent(DepositApplyRefundActivity.this, DepositCommonActivity.class);
                        intent.putExtra("depositPayType", 5);
                        startActivity(intent);
                        finish();
                    }else if(ec == 400){
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //请求异常信息
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                progressLayout.showContent();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.showContent();
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_apply_refund_acitivity);
        // addActivity here is matched by removeActivity in onDestroy.
        ExitApplication.getInstance().addActivity(this);
        // initView must come first, since getSecureFlag and initListener use the views it finds.
        initView();
        getSecureFlag();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
    }
}
