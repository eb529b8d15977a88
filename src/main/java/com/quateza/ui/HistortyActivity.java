/*
 * Lists the user's past evaluation records in a pull-to-refresh list and loads them page by page
 * from a signed GET request. The page number and the count from the last response decide whether
 * "load more" sends another request. Each successful response appends to one shared list behind a
 * single adapter. Tapping a record with status 1 opens its result URL in a web view; any other
 * status shows the record's message.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.HistoryCardAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.TestCardBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询测评记录
 */
public class HistortyActivity extends BaseBlueActivity {
    private String session;
    private ImageView backView;
    private TextView titleView, infoView;
    private AbPullListView listView;
    private HistoryCardAdapter adapter;
    /**
     * The one list backing the adapter. Pages are appended, and it is emptied only on refresh.
     */
    private List<TestCardBean> records = new ArrayList<>();
    /**
     * pageIndex is the page sent in the request. loadedCount is how many records the last
     * successful response returned.
     */
    private int pageIndex = 0, loadedCount = 0;

    /**
     * 初始化view
     */
    private void initView() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.creditcard_lscx);
        infoView = (TextView) findViewById(R.id.tv_info);

        listView = (AbPullListView) findViewById(R.id.lv_histortySearch);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one ahead of indexes into records, so position 1 maps to
                // records.get(0).
                TestCardBean info = records.get(i - 1);
                if (info.getStatus() == 1) {
                    Intent intent = new Intent(HistortyActivity.this, WebviewServiceActivity.class);
                    intent.putExtra("title", "测评结果");
                    intent.putExtra("more", 3);
                    intent.putExtra("url", info.getUrl());
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getApplicationContext(), info.getMsg());
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page only when the last response returned exactly 10 records.
                // Any other count, including 0, stops paging. For example, a page of 7 ends
                // loading.
                if (loadedCount == 10) {
                    pageIndex++;
                    getSecureFlag();
                } else {
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onRefresh() {
                // Clears the records and refreshes the adapter before the request, so the list is
                // empty while page 0 reloads.
                pageIndex = 0;
                records.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getSecureFlag();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histortysearch);
        session = SpUtils.getString(HistortyActivity.this, "session");

        initView();
        getSecureFlag();
    }

    public void getSecureFlag() {
        // The session token is appended directly to the base URL, followed by the page number.
        String url = AppConfig.evaluationHistoryUrl + session + "&page=" + pageIndex;
        HttpUtils.getSigned(HistortyActivity.this, url, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject result = new JSONObject(data);
                    // An "ec" of 200 means success. Any other value puts the "em" text in the info
                    // view and a toast. A JSON parse error leaves the loading indicators running.
                    if (result.getInt("ec") == 200) {
                        // Reset here so it counts only this response's records, which onLoadMore
                        // checks.
                        loadedCount = 0;
                        JSONArray array = result.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            TestCardBean info = new Gson().fromJson(array.get(i).toString(), TestCardBean.class);
                            records.add(info);
                            loadedCount++;
                        }
                        // The adapter is created on the first successful load and only notified
                        // after that, since it holds the records list itself.
                        if (adapter == null) {
                            adapter = new HistoryCardAdapter(HistortyActivity.this, records);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    } else {
                        infoView.setText(result.getString("em"));
                        ToastUtils.showToast(getApplicationContext(), result.getString("em"));
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Rolls back the page advanced by onLoadMore, so the next load-more asks for the
                // same page again. Page 0 stays at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
                super.onFailure(errorCode, msg);
            }
        });
    }
}
