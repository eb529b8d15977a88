/*
 * Shows a paged list of orders for one year and month, with a header that holds the chosen date
 * and a total amount sent by the server. getSecureFlag builds the request from session, orderType,
 * type, year, month and page, appends the returned orders to the shared orders list and then
 * creates or notifies the adapter. Pull-to-refresh, confirming a new date and choosing a filter
 * option each set page to 0 and clear orders before calling it, while load-more moves page
 * forward. The filter button first fetches the option list from a second URL and only then shows
 * it in a bottom sheet. A failed page request steps page back so a later load-more asks for the
 * same page again.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.OrderListAdapter;
import com.quateza.adapter.PayOptionsRecyclerAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.OrderListBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.BottomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListsActivity extends BaseBlueActivity implements View.OnClickListener, PayOptionsRecyclerAdapter.PayOptionListener {
    private ImageView backIcon;
    private TextView titleText;
    private TextView filterText;
    private AbPullListView orderListView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * The one list owned by OrderListAdapter; it is cleared and appended to but never replaced, so
     * notifyDataSetChanged is enough for the list to see changes.
     */
    private List<OrderListBean> orders = new ArrayList<>();
    private OrderListAdapter orderListAdapter = null;
    private String session;
    /**
     * Zero-based page index sent with each request: raised by load-more, reset to 0 on refresh,
     * date or filter change, and lowered again when a page request fails.
     */
    private int page = 0;
    /**
     * Number of orders in the last successful response, which onLoadMore compares with the page
     * size of 10.
     */
    private int loadedCount = 0;
    /**
     * Sent as the "type" query parameter; no code in this class changes it.
     */
    private int type = 1;
    /**
     * Sent as "orderType"; starts at 0 and becomes the id of the option picked in the filter
     * sheet.
     */
    private int orderType = 0;
    private LinearLayout dateLayout;
    private TextView dateText;
    /**
     * year and month are sent as query parameters; month is kept 1-based to match the header text.
     */
    private int year = 0;
    private int month = 0;
    private TextView totalMoneyText;
    private BottomDialog optionsDialog;
    private PayOptionsRecyclerAdapter payOptionsAdapter;
    /**
     * Options for the filter sheet, refilled by loadPayTypes and handed to payOptionsAdapter.
     */
    List<ZhifuTypeBean> payTypes = new ArrayList<>();

    private void initView() {
        backIcon = findViewById(R.id.top_back);
        titleText = findViewById(R.id.top_title);
        filterText = findViewById(R.id.top_right);

        orderListView = findViewById(R.id.lv_orderLists);
        emptyLayout = findViewById(R.id.ll_zhanwei);
        emptyText = findViewById(R.id.tv_em);


        // The header scrolls with the list and carries the date picker trigger and the total money
        // text that getSecureFlag updates.
        View headerView = getLayoutInflater().inflate(R.layout.layout_orderlist_header, null);
        dateLayout = headerView.findViewById(R.id.ll_date);
        dateText = headerView.findViewById(R.id.tv_date);
        totalMoneyText = headerView.findViewById(R.id.tv_totalMoney);
        orderListView.addHeaderView(headerView);
        filterText.setVisibility(View.VISIBLE);
        filterText.setText("筛选");
        backIcon.setOnClickListener(this);
        filterText.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a month index of 2 is stored and shown as 3.
        month = calendar.get(Calendar.MONTH) + 1;
        dateText.setText(year + "年" + month + "月");
        titleText.setText(getIntent().getStringExtra("title"));
        orderListView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh drops every loaded page and starts again from page 0 with the current
                // filters.
                page = 0;
                orders.clear();
                if (orderListAdapter != null) {
                    orderListAdapter.notifyDataSetChanged();
                }
                getSecureFlag();
            }

            @Override
            public void onLoadMore() {
                // A full page holds 10 orders; fewer means there is nothing more to load
                if (loadedCount == 10) {
                    // page is raised before the request; onFailure and the JSON error path lower
                    // it back if the page does not load.
                    page++;
                    getSecureFlag();
                } else {
                    // A short last page (for example 7 orders) means the end was reached, so the
                    // load-more indicator is simply stopped.
                    orderListView.stopLoadMore();
                }
            }
        });
    }

    private void loadPayTypes() {
        // Fetches the filter options each time the filter button is tapped; the sheet only opens
        // when the server answers with ec 200, so other codes or bad JSON show nothing.
        HttpUtils.getSigned(OrderListsActivity.this, AppConfig.typeTransactionUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        // Cleared first so repeated taps do not add the same options twice.
                        payTypes.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ZhifuTypeBean zhifuTypeBean = new Gson().fromJson(jsonArray.get(i).toString(), ZhifuTypeBean.class);
                            payTypes.add(zhifuTypeBean);
                        }
                        showOptionsSheet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    private void showDatePicker() {
        // Builds a year-and-month picker dialog; confirming reloads the list for the picked month.
        final AlertDialog dialog = new AlertDialog.Builder(OrderListsActivity.this, R.style.dialog).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_date, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        dialog.setView(view);
        dialog.show();
        // Hide the day column so only year and month can be picked
        ViewGroup rootLayout = (ViewGroup) datePicker.getChildAt(0);
        LinearLayout subLayout = (LinearLayout) rootLayout.getChildAt(0);
        // The child indices follow the internal layout of the spinner-style DatePicker, where the
        // day column is the third child of the inner layout.
        View dayPickView = subLayout.getChildAt(2);
        dayPickView.setVisibility(View.GONE);
        TextView cancleText = view.findViewById(R.id.tv_cancle);
        TextView confrimText = view.findViewById(R.id.tv_confrim);
        confrimText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied before the new month is read so the next response replaces,
                // rather than extends, the old month's orders.
                page = 0;
                orders.clear();
                if (orderListAdapter != null) {
                    orderListAdapter.notifyDataSetChanged();
                }
                year = datePicker.getYear();
                // DatePicker months are 0-based, so +1 keeps month in the same 1-based form used
                // by the request and header.
                month = datePicker.getMonth() + 1;
                dateText.setText(year + "年" + month + "月");
                getSecureFlag();
                dialog.dismiss();
            }
        });
        cancleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                loadPayTypes();
                break;
            case R.id.ll_date:
                showDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlists);
        // The session is read before the first request because every URL used here appends it
        // directly after the base URL.
        session = SpUtils.getString(OrderListsActivity.this, "session");
        initView();

        // First load uses the current year and month, page 0, orderType 0.
        getSecureFlag();

    }

    public void getSecureFlag() {

        // All query values are concatenated as-is; year and month come from the fields, so the
        // request always matches what the header shows.
        HttpUtils.getSigned(OrderListsActivity.this, AppConfig.recordTransactionUrl + session + "&orderType=" + orderType +
                "&type=" + type + "&year=" + year + "&month=" + month + "&page=" + page, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        // Counts only this response's orders; for example a response with 10 items
                        // leaves loadedCount at 10 and load-more may fetch page + 1.
                        loadedCount = 0;
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String total = dataObject.getString("total");
                        JSONArray jsonArrayList = dataObject.getJSONArray("list");
                        for (int i = 0; i < jsonArrayList.length(); i++) {
                            OrderListBean orderBean = new Gson().fromJson(jsonArrayList.get(i).toString(), OrderListBean.class);
                            orders.add(orderBean);
                            loadedCount++;
                        }
                        // The total from the server replaces the header text on every successful
                        // page, including later pages.
                        totalMoneyText.setText(total + "元");
                    } else {
                        // On any non-200 code the header total is zeroed, the empty placeholder
                        // shows the server message and the same message is toasted.
                        totalMoneyText.setText("0.00元");
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(em);
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                    // The adapter is created on the first response, whatever its code, and only
                    // notified afterwards.
                    if (orderListAdapter == null) {
                        orderListAdapter = new OrderListAdapter(orders, getApplicationContext());
                        orderListView.setAdapter(orderListAdapter);

                    } else
                        orderListAdapter.notifyDataSetChanged();
                    // Both indicators are stopped because the same method serves refresh,
                    // load-more, date change and filter change.
                    orderListView.stopLoadMore();
                    orderListView.stopRefresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response does not count as a loaded page, so the page index is
                    // rolled back.
                    if (page > 0) page--;
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (page > 0) page--;
                orderListView.stopLoadMore();
                orderListView.stopRefresh();
            }
        });
    }

    /**
     * Creates a new bottom sheet on every call but reuses one adapter, whose items are reset to
     * the latest payTypes.
     */
    public void showOptionsSheet() {
        View optionDialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null);
        optionsDialog = new BottomDialog(OrderListsActivity.this, optionDialogView, R.style.dialog);
        RecyclerView optionsRecyclerView = optionDialogView.findViewById(R.id.rl_pay);
        if (payOptionsAdapter == null) {
            payOptionsAdapter = new PayOptionsRecyclerAdapter(getBaseContext(), this);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionsRecyclerView.setLayoutManager(layoutManager);
        payOptionsAdapter.setItems(payTypes);
        optionsRecyclerView.setAdapter(payOptionsAdapter);
        optionsDialog.show();
    }

    @Override
    public void onCancel() {
        // Called by the options adapter when the user cancels; the dialog may not exist yet, hence
        // the null check.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onOptionSelected(ZhifuTypeBean type) {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        // A new filter starts a fresh list from page 0, as refresh does.
        page = 0;
        orders.clear();
        if (orderListAdapter != null) {
            orderListAdapter.notifyDataSetChanged();
        }
        // The chosen option's id becomes the orderType parameter of every following request.
        orderType = type.getId();
        getSecureFlag();
    }
}
