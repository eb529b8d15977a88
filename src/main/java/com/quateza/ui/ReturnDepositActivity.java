/*
 * Shows the user's deposit records in a vertical list, fetched once at creation with the session
 * stored by SpUtils. The response is parsed with Gson into DepositManagementBean, and only ec 200
 * fills the list. The screen also passes RESULT_OK back from screens started with its two request
 * codes, closing itself so that its own caller receives RESULT_OK too. The title comes from the
 * launching intent.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.DepositManagementAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.DepositManagementBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import java.util.List;

public class ReturnDepositActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    private DepositManagementAdapter depositAdapter;
    /**
     * Read in onCreate before the request is built, because the request URL ends with this value.
     */
    private String session;
    /**
     * Both codes are final ints set from constants, which lets them serve as switch case labels in
     * onActivityResult.
     */
    private final int requestCodeDeposit = 101;
    public final int requestCodeReturn = 906;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back://返回按钮
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_deposit);
        // The session must be read before getSecureFlag runs, since the URL is built from it.
        session = SpUtils.getString(ReturnDepositActivity.this, "session");
        initView();

        getSecureFlag();
    }

    /**
     * A null list leaves the RecyclerView with no adapter; each call builds a new layout manager
     * and adapter.
     */
    private void showDepositList(List<DepositManagementBean.DataBean> depositArr) {
        if (depositArr == null) return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(ReturnDepositActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        depositAdapter = new DepositManagementAdapter(ReturnDepositActivity.this, depositArr);
        recyclerView.setAdapter(depositAdapter);
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        // The title is whatever the launcher put under the "title" extra.
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);

        backButton.setOnClickListener(this);
    }


    /**
     * Despite its name, this fetches the deposit list.
     */
    private void getSecureFlag() {

        // The session is appended directly, with no parameter name added here.
        final String getKeyUrl = AppConfig.depositManagementUrl + session;
        HttpUtils.getSigned(this, getKeyUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String responseString) {
                super.onSuccess(responseString);
                DepositManagementBean depositManagementBean = new Gson().fromJson(responseString,
                        DepositManagementBean.class);
                // A null result or any ec other than 200 leaves the list unchanged and shows no
                // message.
                if (depositManagementBean != null) {
                    if (depositManagementBean.getEc() == 200) {
                        showDepositList(depositManagementBean.getData());
                    }
                }
            }

            // Failure and finish only pass through to the base callback.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way: only RESULT_OK is passed up and closes this
        // screen.
        switch (requestCode) {
            case requestCodeReturn:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case requestCodeDeposit:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
