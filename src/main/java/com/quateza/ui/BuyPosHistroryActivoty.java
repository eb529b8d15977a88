/*
 * Shows a paged, pull-to-refresh list of device payment orders for the session saved in SpUtils.
 * onCreate reads the session, wires the views and fetches page 0. Each successful fetch appends
 * parsed rows to historyList, which the adapter renders, and records the row count in
 * lastPageCount. Load-more asks for the next page only when the previous page was full. A refresh,
 * whether from the list or from the adapter's order-changed callback, resets pageIndex to 0,
 * empties the list and fetches again.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.BuyPosHistoryAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.RefreshListener;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosHistroryActivoty extends BaseBlueActivity implements View.OnClickListener {
    private String session;
    private ImageView backButton;
    private TextView titleView;
    private TextView infoView;
    private AbPullListView listView;
    /**
     * Zero-based page number sent in the request URL; incremented before a load-more fetch and
     * reset to 0 on refresh.
     */
    private int pageIndex = 0;
    /**
     * Row count of the most recent ec 200 page. A value of 10 is read as "more pages may exist".
     * An error reply does not touch it.
     */
    private int lastPageCount = 0;
    /**
     * Holds every page fetched since the last refresh. The adapter holds this same list, so it is
     * changed in place with clear and add rather than replaced.
     */
    private List<BuyPosHistroryBean> historyList = new ArrayList<>();
    private BuyPosHistoryAdapter adapter = null;

    private void initView() {
        backButton = findViewById(R.id.top_back);
        titleView = findViewById(R.id.top_title);
        listView = findViewById(R.id.lv_poshis);
        infoView = findViewById(R.id.tv_info);
        backButton.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("title"));

        // On the first call adapter is null, so it is built over historyList; the else branch only
        // refreshes an existing adapter.
        if (adapter == null) {
            adapter = new BuyPosHistoryAdapter(historyList, this.getApplicationContext());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // When the adapter reports a changed order, the whole history reloads from page 0.
        adapter.setOnOrderChangedListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                // Clearing before the refetch stops page 0 from being appended after the old rows.
                historyList.clear();
                adapter.notifyDataSetChanged();
                getSecureFlag();
            }
        });

        listView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onLoadMore() {
                // Example: a full page of 10 rows sets lastPageCount to 10, so load-more requests
                // pageIndex + 1. A page of 7 rows means the end was reached, so the footer just
                // stops.
                if (lastPageCount == 10) {
                    pageIndex++;
                    getSecureFlag();
                } else {
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onRefresh() {
                pageIndex = 0;
                historyList.clear();
                adapter.notifyDataSetChanged();
                getSecureFlag();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposhis2);
        session = SpUtils.getString(BuyPosHistroryActivoty.this, "session");
        initView();
        getSecureFlag();
    }

    public void getSecureFlag() {
        // Builds the request from the configured base URL, the session and the current pageIndex,
        // so pageIndex must be set before calling.
        String url = AppConfig.devicePaymentOrderListUrl + session + "&page=" + pageIndex;
        HttpUtils.getSigned(BuyPosHistroryActivoty.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String respsss) {
                try {
                    JSONObject jsonObject = new JSONObject(respsss);
                    int ec = jsonObject.getInt("ec");
                    String respmes = jsonObject.getString("em");
                    // Only ec 200 is read as carrying a data array. Any other code shows em in the
                    // info text and as a toast, and historyList stays as it was.
                    if (ec == 200) {
                        // Counted per parsed row, so lastPageCount ends up equal to this page's
                        // row count for the load-more check.
                        lastPageCount = 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object jsonObject1 = jsonArray.get(i);
                            // Each array element is turned back into a JSON string and mapped to
                            // the bean with Gson.
                            BuyPosHistroryBean buyPosHistroryBean = new Gson().fromJson(jsonObject1.toString(), BuyPosHistroryBean.class);
                            historyList.add(buyPosHistroryBean);
                            lastPageCount++;
                        }
                    } else {
                        infoView.setText(respmes);
                        ToastUtils.showToast(BuyPosHistroryActivoty.this.getApplicationContext(), respmes);
                    }

                    if (adapter == null) {
                        adapter = new BuyPosHistoryAdapter(historyList, getApplicationContext());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Both the footer and header indicators are stopped, whichever gesture started
                    // the fetch.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undoes the pageIndex++ from load-more so a retry asks for the same page; page 0
                // stays at 0.
                if (pageIndex > 0) pageIndex--;
                infoView.setText(msg);
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });

    }

}
