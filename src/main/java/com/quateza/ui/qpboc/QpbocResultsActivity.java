/*
 * Shows the outcome of a finished order: the amount comes straight from the "money" Intent extra,
 * and the detail rows are fetched from the receive-success endpoint using the stored session and
 * the "order_no" extra. onCreate reads orderNo before calling getSecureFlag, which needs it for
 * the URL. The reply's order_data list is handed to ReceiveSuccessAdapter, whose last row is drawn
 * as an image. The back and confirm buttons and the title-bar back action all just close the
 * screen.
 */
package com.quateza.ui.qpboc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.qpboc.adpter.ReceiveSuccessAdapter;
import com.quateza.ui.qpboc.bean.ResultsBean;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.LoadingDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class QpbocResultsActivity extends BaseBlueActivity {

    private TextView moneyView;
    private RecyclerView recyclerView;
    private Button backButton;
    private Button confirmButton;
    private String sessionId;
    private String orderNo;
    private ReceiveSuccessAdapter adapter;
    /**
     * Last parsed reply; replaced on each successful fetch.
     */
    private ResultsBean results;


    /**
     * Sets only static content and listeners; the list rows arrive later from getSecureFlag. The
     * RecyclerView lays out nothing without a layout manager, hence the vertical
     * LinearLayoutManager here.
     */
    private void initView() {
        moneyView = (TextView) findViewById(R.id.tv_money);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        backButton = (Button) findViewById(R.id.btn_back);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        moneyView.setText(getIntent().getStringExtra("money"));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        setTopTitleText("交易结果");
        setBackClickListener(v -> finish());

        backButton.setOnClickListener(v -> finish());
        confirmButton.setOnClickListener(v -> finish());

    }


    /**
     * Performs the signed GET for this order's detail rows; called once from onCreate, after
     * orderNo is set.
     */
    private void getSecureFlag() {
        LoadingDialog2.show(QpbocResultsActivity.this);
        sessionId = SpUtils.getString(this, "session");

        // sessionId follows the base URL directly, then order_no is added as a query pair.
        String url = AppConfig.receiveSuccessUrl + sessionId + "&order_no=" + orderNo;

        HttpUtils.getSigned(this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the data object onto ResultsBean; its order_data list feeds
                        // the adapter.
                        results = gson.fromJson(data.toString(), ResultsBean.class);
                        // The adapter is created and attached only on the first successful reply;
                        // later replies reuse it and swap the list, and setItems redraws
                        // everything.
                        if (adapter == null) {
                            adapter = new ReceiveSuccessAdapter(QpbocResultsActivity.this);
                            adapter.setItems(results.getOrder_data());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(results.getOrder_data());
                        }
                    } else if (!TextUtils.isEmpty(em)) {
                        ToastUtils.showToast(QpbocResultsActivity.this, em);
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged; the dialog still closes in onFinish and the
                    // list stays unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Unlike the payment screen, a network failure leaves this screen open, so the
                // amount stays visible.
                LoadingDialog2.dismiss();
                ToastUtils.showToast(QpbocResultsActivity.this, "请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog2.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qpboc_results);
        orderNo = getIntent().getStringExtra("order_no");
        initView();

        getSecureFlag();
    }

}
