/*
 * Shows a paged list of evaluation records fetched with the stored session token, and opens a
 * record's page in a web view when its status allows. onCreate reads the token and the name extra,
 * wires the views, then requests page 0. Pull-to-refresh resets page and list and requests again,
 * while load-more asks for the next page only when the last page was full. Each response appends
 * to list, which the adapter also holds, so list must stay the same object.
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
import com.quateza.adapter.TestCardAdapter;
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

public class EvaluationListActivity extends BaseBlueActivity {
    private ImageView top_back;
    private TextView top_title;
    private TextView tv_info;
    private AbPullListView lv_histortySearch;
    private TestCardAdapter adapter;
    /**
     * Backing data shared with the adapter; refresh clears it in place instead of replacing it, so
     * the adapter keeps seeing the same list.
     */
    private List<TestCardBean> list = new ArrayList<>();
    /**
     * Zero-based page number sent with each request; raised by load-more and rolled back by one
     * when a request fails.
     */
    private int page = 0;
    /**
     * Number of cards in the last successful response; a value of 10 is read as a full page that
     * may have a next page.
     */
    private int count = 0;
    private String sessionToken;
    private String name;

    private void initView() {
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("");
        tv_info = (TextView) findViewById(R.id.tv_info);
        lv_histortySearch = (AbPullListView) findViewById(R.id.lv_histortySearch);
        lv_histortySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is one ahead of the list index, so position 1 opens
                // list.get(0).
                TestCardBean testCardBean = list.get(i - 1);
                // Only status 1 cards open the card URL; any other status shows the card's own
                // message instead.
                if (testCardBean.getStatus() == 1) {
                    Intent intent = new Intent(EvaluationListActivity.this, WebviewServiceActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("more", 3);
                    intent.putExtra("url", testCardBean.getUrl());
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getApplicationContext(), testCardBean.getMsg());
                }
            }
        });
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_histortySearch.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // Clearing and notifying before the request empties the visible list at once; the
                // page 0 result then refills it.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getSecureFlag();
            }

            @Override
            public void onLoadMore() {
                //上一页满10条时才加载下一页
                if (count == 10) {
                    page += 1;
                    getSecureFlag();
                } else {
                    lv_histortySearch.stopLoadMore();
                }
            }
        });
    }

    //分页加载测评记录
    private void getSecureFlag() {
        // The callback appends to list, so callers reset list first when a fresh start is needed.
        HttpUtils.getSigned(this, AppConfig.historyEvaluationUrl + sessionToken + "&page=" + page, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                try {
                    //解析返回的JSONObject数据
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("ec");
                    if (status == 200) {
                        // count is reset only on status 200, so after an error status it keeps the
                        // previous page's value.
                        count = 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TestCardBean card = new Gson().fromJson(jsonArray.get(i).toString(), TestCardBean.class);
                            card.setName(name);
                            list.add(card);
                            count++;
                        }

                        if (adapter == null) {
                            adapter = new TestCardAdapter(EvaluationListActivity.this, list);
                            lv_histortySearch.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        lv_histortySearch.stopLoadMore();
                        lv_histortySearch.stopRefresh();
                    } else {
                        // For a non-200 status the server message goes both to tv_info and to a
                        // toast, and list is left unchanged.
                        tv_info.setText(jsonObject.getString("em"));
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                        lv_histortySearch.stopLoadMore();
                        lv_histortySearch.stopRefresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_histortySearch.stopLoadMore();
                    lv_histortySearch.stopRefresh();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undo the increment made by onLoadMore so the next load-more retries the same
                // page; page 0 stays at 0.
                if (page > 0) page--;
                lv_histortySearch.stopLoadMore();
                lv_histortySearch.stopRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_list);

        sessionToken = SpUtils.getString(this, "session");
        name = getIntent().getStringExtra("name");

        initView();

        getSecureFlag();
    }
}
