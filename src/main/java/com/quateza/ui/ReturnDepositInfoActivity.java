/*
 * Shows the user's profit log in two tabs, channel "1" and "2". Each tab has its own list and
 * total and loads pages of 12 items, with pull-to-refresh and load-more. Channel 1 loads at
 * creation, and channel 2 loads the first time its tab is opened; later tab switches only swap the
 * adapter's data. loadProfitLog requests one page. A response for the tab currently shown goes
 * through bindProfitData, which appends the items, sets the total and rebuilds the adapter. A
 * response for the other tab is appended quietly. page, lastPageSize and currentTab are shared by
 * both tabs, so switching tabs recomputes page from the list size.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.UserProfitLogAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.UserProfitLogBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

public class ReturnDepositInfoActivity extends BaseBlueActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView totalMoneyView;//总金额
    private TextView leftTabText;//左边选项卡文字
    private TextView leftTabLine;
    private TextView rightTabText;//右边选项卡文字
    private TextView rightTabLine;
    private AbPullListView listView;
    private LinearLayout listContainer;//显示列表的容器
    private LinearLayout emptyView;//显示空的容器
    private LinearLayout leftTabLayout;
    private LinearLayout rightTabLayout;
    private TextView topRightView;
    private UserProfitLogAdapter profitAdapter;
    /**
     * Items for channel "1", gathered across pages; cleared only when that tab is refreshed.
     */
    private List<UserProfitLogBean.DataBean.ListBean> incomeList;
    /**
     * Items for channel "2", handled the same way as incomeList.
     */
    private List<UserProfitLogBean.DataBean.ListBean> otherList;
    private String session;
    /**
     * Totals for each channel, taken from the latest response for that channel.
     */
    private String totalMoneyFirst;
    private String totalMoneySecond;
    private UserProfitLogBean profitLogBean;
    /**
     * Zero-based page number sent with each request; one counter serves both tabs.
     */
    private int page;
    /**
     * Number of items in the last bound page; 12 means more pages may exist.
     */
    private int lastPageSize;
    /**
     * "1" or "2"; this is also the channel sent to the server and the tab that responses are shown
     * in.
     */
    private String currentTab = "1";
    /**
     * True until the right tab has been opened once; it starts that tab's first load.
     */
    private boolean rightTabFirstShow = true;


    /**
     * The lists exist before onCreate; the adapter stays null until the first bindProfitData.
     */
    public ReturnDepositInfoActivity() {
        /*
         * 初始化两个列表
		 */
        incomeList = new ArrayList<>();
        otherList = new ArrayList<>();
        profitAdapter = null;
        page = 0;
        lastPageSize = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case com.ehking.sdk.wepay.R.id.ll_left:
                leftTabText.setTextColor(getResources().getColor(R.color.fra_textcolor));
                leftTabLine.setTextColor(getResources().getColor(R.color.red_42));
                leftTabLine.setVisibility(View.VISIBLE);
                rightTabText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                rightTabLine.setVisibility(View.GONE);
                currentTab = "1";
                // Recomputes the last loaded page from the list size, assuming full pages of 12.
                // For example, 12 items give (11)/12 = 0, 13 give 1, and empty gives 0, so the
                // next load-more asks for the page after it.
                page = incomeList.size() == 0 ? 0 : (incomeList.size() - 1) / 12;
                totalMoneyView.setText(totalMoneyFirst);
                // The adapter is null if no response has been bound yet, in which case only the
                // containers and total change.
                if (profitAdapter != null) {
                    profitAdapter.setLogs(incomeList);
                    profitAdapter.notifyDataSetChanged();
                }
                if (incomeList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
                break;
            case com.ehking.sdk.wepay.R.id.ll_right:
                rightTabText.setTextColor(getResources().getColor(R.color.fra_textcolor));
                rightTabLine.setTextColor(getResources().getColor(R.color.red_42));
                rightTabLine.setVisibility(View.VISIBLE);
                leftTabText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                leftTabLine.setVisibility(View.GONE);
                currentTab = "2";
                totalMoneyView.setText(totalMoneySecond);
                // The flag is cleared at once, before the response arrives, so later taps take the
                // else branch even if this load fails.
                if (rightTabFirstShow) {
                    page = 0;
                    loadProfitLog(currentTab);
                    rightTabFirstShow = false;
                } else {
                    // Same page formula as the left tab, applied to the channel 2 list.
                    page = otherList.size() == 0 ? 0 : (otherList.size() - 1) / 12;
                    if (profitAdapter != null) {
                        profitAdapter.setLogs(otherList);
                        profitAdapter.notifyDataSetChanged();
                    }
                    if (otherList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listContainer.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_deposit_info);

        session = SpUtils.getString(ReturnDepositInfoActivity.this, "session");

        initView();

        // The first load is always channel "1", because currentTab starts as "1".
        loadProfitLog(currentTab);
    }


    private void bindProfitData() {
        // Set from whichever channel is bound; onLoadMore reads it to decide whether to fetch
        // again.
        lastPageSize = profitLogBean.getData().getList().size();
        if (currentTab.equals("1")) {
            incomeList.addAll(profitLogBean.getData().getList());
            totalMoneyFirst = profitLogBean.getData().getTotalMoney();
        } else {
            otherList.addAll(profitLogBean.getData().getList());
            totalMoneySecond = profitLogBean.getData().getTotalMoney();
        }

        totalMoneyView.setText(currentTab.equals("1") ? totalMoneyFirst : totalMoneySecond);
        // A new adapter is built over the live list, and the listener is registered again on each
        // bind. The listener reads currentTab when it fires, so a refresh clears whichever tab is
        // showing then.
        profitAdapter = new UserProfitLogAdapter(currentTab.equals("1") ? incomeList : otherList, ReturnDepositInfoActivity.this);
        listView.setAdapter(profitAdapter);
        listView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh starts from page 0 and empties the active list first, so the reload does
                // not append to old items.
                page = 0;
                if (currentTab.equals("1")) {
                    incomeList.clear();
                } else {
                    otherList.clear();
                }
                profitAdapter.notifyDataSetChanged();
                loadProfitLog(currentTab);
            }

            @Override
            public void onLoadMore() {
                // A page shorter than 12 means the end was reached; for example, 7 items stop
                // load-more without a request.
                if (lastPageSize == 12) {
                    page++;
                    loadProfitLog(currentTab);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        listView = (AbPullListView) findViewById(R.id.lv);
        listContainer = (LinearLayout) findViewById(R.id.ll_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_zhanwei);
        topRightView = (TextView) findViewById(R.id.top_right);
        leftTabLayout = (LinearLayout) findViewById(com.ehking.sdk.wepay.R.id.ll_left);
        rightTabLayout = (LinearLayout) findViewById(com.ehking.sdk.wepay.R.id.ll_right);
        leftTabText = (TextView) findViewById(R.id.tv_left);
        leftTabLine = (TextView) findViewById(R.id.tv_left_line);
        rightTabText = (TextView) findViewById(R.id.tv_right);
        rightTabLine = (TextView) findViewById(R.id.tv_right_line);
        totalMoneyView = (TextView) findViewById(R.id.tv_total_money);

        leftTabLayout.setOnClickListener(this);
        rightTabLayout.setOnClickListener(this);

        String title = getIntent().getStringExtra("title");
        titleView.setText(title);

        backButton.setOnClickListener(this);
        topRightView.setOnClickListener(this);
    }


    // 返回码为400时暂不做处理
    private void getSecureFlag() {
    }

    /**
     * 加载收益记录并显示出来
     */
    private void loadProfitLog(final String channel) {

        // page and channel are read when the URL is built, so onLoadMore increments page before
        // calling; type is always 1.
        String profitUrl = AppConfig.userProfitLogUrl + session + "&type=1&channel=" + channel + "&page=" + page;
        HttpUtils.getSigned2(this, profitUrl, new BaseHttpRequestCallback<String>() {

            @Override
            protected void onSuccess(String responseString) {
                super.onSuccess(responseString);
                // The parsed response is kept in a field because bindProfitData reads it from
                // there.
                profitLogBean = new Gson().fromJson(responseString, UserProfitLogBean.class);
                if (profitLogBean != null) {
                    if (profitLogBean.getEc() == 200) {
                        if (profitLogBean.getData() != null) {
                            // channel is the tab requested, and currentTab is the tab shown when
                            // the reply arrives. If the user asked for "2" and then switched to
                            // "1", the items go to otherList without touching the adapter.
                            if (channel.equals(currentTab)) {
                                bindProfitData();
                            } else if (channel.equals("1")) {
                                incomeList.addAll(profitLogBean.getData().getList());
                                totalMoneyFirst = profitLogBean.getData().getTotalMoney();
                            } else {
                                otherList.addAll(profitLogBean.getData().getList());
                                totalMoneySecond = profitLogBean.getData().getTotalMoney();
                            }
                        }
                    } else if (profitLogBean.getEc() == 400) {
                        getSecureFlag();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Rolls the page back so the next load-more retries the page that failed; it never
                // goes below 0.
                if (page > 0) page--;
                LoadingDialog2.dismiss();
                listView.stopLoadMore();
                listView.stopRefresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog and stops both pull indicators, the same as the
                // failure path.
                LoadingDialog2.dismiss();
                listView.stopLoadMore();
                listView.stopRefresh();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Every request, including refresh and load-more, shows the loading dialog.
                LoadingDialog2.show(ReturnDepositInfoActivity.this);
            }
        });
    }
}
