/*
 * Shows a paged, pull-to-refresh list of orders fetched from the server with the stored session
 * id. onCreate loads page 0. Each successful response is parsed with Gson into the shared orders
 * list, and refreshList then binds or notifies the adapter, stops both pull indicators and
 * registers the list listener again. The load-more and refresh handlers change pageIndex and call
 * getSecureFlag again. pageItemCount from the last page decides whether another page is requested.
 */
package com.quateza.ui.label;

import android.os.Bundle;
import android.view.View;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.LabelOrderAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.LabelOrderListBean;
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

public class LabelOrderListActivity extends BaseBlueActivity {
    private String sessionId;
    private AbPullListView orderListView;
    /**
     * Zero-based page number appended to the request URL. A failed load-more request decrements it
     * again, so the next attempt asks for the same page.
     */
    private int pageIndex = 0;
    /**
     * Number of rows in the most recent successful response. onLoadMore treats exactly 10 as a
     * sign that another page may exist.
     */
    private int pageItemCount = 0;
    private LabelOrderAdapter orderAdapter = null;
    private List<LabelOrderListBean> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_order_list);
        sessionId = SpUtils.getString(this, "session");
        initView();
        getSecureFlag();
    }

    //初始化布局
    private void initView() {
        //标题
        setTopTitleText(getIntent().getStringExtra("title")); //更改bar标题
        //设置返回事件
        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回事件
                LabelOrderListActivity.this.finish();
            }
        });
        //列表
        orderListView = (AbPullListView) this.findViewById(R.id.lv_orderLists);
    }

    //更新列表
    private void refreshList() {
        // The adapter is created on the first load only. Later loads just notify it that the
        // orders list has changed.
        if(orderAdapter == null) {
            orderAdapter = new LabelOrderAdapter(orders, getApplicationContext());
            orderListView.setAdapter(orderAdapter);
        } else {
            orderAdapter.notifyDataSetChanged();
        }
        // Both indicators are stopped after every load, because it is not tracked
        // whether it was a refresh or a load-more.
        orderListView.stopLoadMore();
        orderListView.stopRefresh();

        // The listener is set again on every call, and each call replaces the previous one.
        orderListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onLoadMore() {
                //上一页满10条时才加载下一页
                if (pageItemCount == 10) {
                    pageIndex++;
                    getSecureFlag();
                } else {
                    orderListView.stopLoadMore();
                }
            }

            @Override
            public void onRefresh() {
                // The index is reset before the request, and the old rows are cleared when the first
                // page arrives, so it is not appended after stale rows.
                pageIndex = 0;
                getSecureFlag();
            }
        });
    }

    //获取列表数据
    public void getSecureFlag() {
        //异步请求
        HttpUtils.getSigned(this, AppConfig.deviceOrderListUrl + sessionId + "&type=2&page=" + pageIndex, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                int ec;
                String em;
                JSONArray dataArr;
                try {
                    JSONObject json = new JSONObject(t);
                    ec = json.getInt("ec");
                    em = json.getString("em");
                    if(ec == 200) {
                        // The count restarts for each response, so it reflects only this page when
                        // onLoadMore compares it with 10.
                        pageItemCount = 0;
                        dataArr = json.getJSONArray("data");
                        // Page 0, whether from the first load or a pull-to-refresh, replaces the
                        // list. Higher pages append to it.
                        if (pageIndex == 0) {
                            orders.clear();
                        }
                        LabelOrderListBean order = null;
                        for (int i = 0; i < dataArr.length(); i++) {
                            order = new Gson().fromJson(dataArr.get(i).toString(), LabelOrderListBean.class);
                            orders.add(order);
                            pageItemCount++;
                        }
                        refreshList();
                    } else if(ec == 400) {
                        ToastUtils.showToast(LabelOrderListActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // This undoes the increment made in onLoadMore so the same page is requested next
                // time. Page 0 stays at 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
                // refreshList also runs after every request, whether it succeeded, failed or
                // returned an error code, so the pull indicators stop in every case.
                refreshList();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }
        });
    }
}
