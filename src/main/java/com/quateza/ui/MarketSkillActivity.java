/*
 * Shows a paged, pull-to-refresh list of articles fetched by a signed HTTP request with type=1,
 * and opens ArticleWebViewActivity for a tapped item. onCreate reads the session and title, builds
 * the views, then requests page 0. Each successful response is stored in skillBean and passed to
 * getSecureFlag, which fills the shared skillList. The scroll listener asks for the next page only
 * when the latest response allows it, and onRefresh resets both page and list before requesting
 * again.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.LoadMoreWrapper;
import com.quateza.adapter.MarketSkillAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.MarketSkillBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.EndlessRecyclerOnScrollListener;
import com.quateza.interfaces.StatusListener;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketSkillActivity extends BaseBlueActivity implements SwipeRefreshLayout.OnRefreshListener{
    private ImageView backButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MarketSkillAdapter adapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Zero-based page number appended to the request URL; onLoadMore raises it, onFailure rolls it
     * back and onRefresh resets it to 0.
     */
    private int page = 0;
    /**
     * The same list instance is handed to MarketSkillAdapter, so it is only ever cleared and
     * appended to in place, never reassigned.
     */
    private List<MarketSkillBean.DataBean.ListBean> skillList=new ArrayList<>();
    /**
     * Latest successful response; onLoadMore reads it to decide whether another page exists.
     */
    private MarketSkillBean skillBean;
    private String sessionId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_skill);
        sessionId = SpUtils.getString(this, "session");
        title=getIntent().getStringExtra("title");
        initView();
        // The first request runs after initView, so refreshLayout already exists when the
        // callbacks touch it.
        requestSkillList();
    }
    private void initView(){
        backButton=findViewById(R.id.top_back);
        titleView=findViewById(R.id.top_title);
        refreshLayout = findViewById(R.id.swpie_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.rv);
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs after every successful response. It appends that page's items to skillList and builds the
     * layout manager, adapter, wrapper and scroll listener only the first time.
     */
    private void getSecureFlag(){
        if (adapter != null) {
            skillList.addAll(skillBean.getData().getList());
            // The wrapper is notified rather than the adapter because the wrapper is what the
            // RecyclerView holds.
            loadMoreWrapper.notifyDataSetChanged();
            return;
        }
        LinearLayoutManager linearLayoutManagers = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManagers);
        skillList.addAll(skillBean.getData().getList());
        adapter=new MarketSkillAdapter(this, skillList);
        loadMoreWrapper=new LoadMoreWrapper(adapter);
        adapter.setOnItemClickListener(new StatusListener() {
            @Override
            public void onCode(int code) {
                Intent intent = new Intent(getApplicationContext(), ArticleWebViewActivity.class);
                intent.putExtra("title", skillList.get(code).getTitle());
                intent.putExtra("id", skillList.get(code).getId());
                startActivity(intent);
            }

            @Override
            public void onCodeMessage(int code, String message) {

            }
        });
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: the last response has is_next 1 and 10 items, so page goes from 0 to 1
                // and page 1 is requested; with 7 items, state 3 is set and no request is made.
                if (skillBean.getData().getIs_next() == 1&&skillBean.getData().getList().size()==10) {
                    page++;
                    loadMoreWrapper.setLoadMoreState(1);
                    loadMore();
                }else {
                    loadMoreWrapper.setLoadMoreState(3);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshLayout.setOnRefreshListener(null);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onRefresh() {
        page=0;
        // If a refresh happens before the first response, loadMoreWrapper is still null, so only
        // the list is cleared.
        skillList.clear();
        if (loadMoreWrapper != null) {
            loadMoreWrapper.notifyDataSetChanged();
        }
        requestSkillList();
    }

    private void loadMore(){
        requestSkillList();
    }

    private void requestSkillList() {
        // Example URL tail for page 2: businessArticleListUrl + sessionId + "&type=1&page=2".
        HttpUtils.getSigned(this, AppConfig.businessArticleListUrl + sessionId + "&type=1" + "&page=" + page, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                MarketSkillBean bean = new Gson().fromJson(t, MarketSkillBean.class);
                // Gson returns null for an empty body, so nothing is stored or shown in that case.
                if (bean == null) return;
                // Any other ec is ignored, and skillBean keeps the previous page's response.
                if (bean.getEc() == 200) {
                    skillBean = bean;
                    if (loadMoreWrapper != null) {
                        loadMoreWrapper.setLoadMoreState(2);
                    }
                    getSecureFlag();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Rolling back lets the next scroll retry the same page; page 0 is never
                // decremented below zero.
                if (page > 0) page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish also stops the spinner, so it ends on success as well as on failure.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
}
