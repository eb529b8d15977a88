/*
 * Lists transaction records for one order type and session, loaded lazily and paged by scrolling.
 * The query is built from year, month, page and payResults. Pull-to-refresh, a picked month and
 * setPayResults each reset page to 0, clear orderList and reload. Scrolling to the bottom while
 * moving down fetches the next page. loadOrders replaces the list on the first page and appends on
 * later pages, updates the total, and shows the empty view or a load-more state when the server
 * reports no data. A failed request steps page back one.
 */
package com.quateza.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.LoadMoreWrapper;
import com.quateza.adapter.OrderListNewAdapter;
import com.quateza.baseui.LazyFragment;
import com.quateza.bean.OrderListBean;
import com.quateza.bean.OrderListNewBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListsFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ORDER_TYPE_ARG = "orderType";
    private static final String YEAR_ARG = "year";
    private static final String MONTH_ARG = "month";
    private static final String SESSION_ARG = "session";
    private String orderType;
    private RecyclerView recyclerView;
    private List<OrderListBean> orderList;
    private OrderListNewAdapter adapter;
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Zero-based page index sent as the page parameter.
     */
    private int page;
    private OrderListNewBean orderListBean;

    private TextView totalMoneyText, dateText, emptyText;
    private LinearLayout emptyLayout, dateLayout, totalMoneyLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Month is kept 1-based, as sent to the server.
     */
    private int year = 0, month = 0, itemCount = 0;
    /**
     * True when the last scroll moved downward (dy > 0); it gates loading the next page.
     */
    private boolean scrollDown = false;
    /**
     * Payment-result filter sent with every request; "0" until setPayResults changes it.
     */
    private String payResults = "0";
    private String session;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order type and session come from the arguments set in newInstance.
        if (getArguments() != null) {
            orderType = getArguments().getString(ORDER_TYPE_ARG);
            session = getArguments().getString(SESSION_ARG);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        refreshLayout.setOnRefreshListener(null);
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onRefresh() {
        // Starts over from the first page, so the next success replaces the list instead of
        // appending.
        page = 0;
        orderList.clear();
        loadOrders();
    }

    private void showDatePicker() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(),R.style.dialog).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_date,null);
        final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
        alertDialog.setView(dialogView);
        alertDialog.show();
        /**
         * 隐藏日期
         * */
        LinearLayout dateLayout = (LinearLayout) ((ViewGroup)datePicker.getChildAt(0)).getChildAt(0);

        View view = dateLayout.getChildAt(2);
        view.setVisibility(View.GONE);

        TextView cancleBtn = dialogView.findViewById(R.id.tv_cancle);
        TextView confrimBtn = dialogView.findViewById(R.id.tv_confrim);
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = datePicker.getYear();
                // DatePicker months are 0-based, so March comes back as 2 and is stored as 3.
                month = datePicker.getMonth() + 1;
                dateText.setText(year+"年"+month+"月");
                page = 0;
                orderList.clear();
                loadOrders();
                alertDialog.dismiss();
            }
        });
        cancleBtn.setOnClickListener(v -> alertDialog.dismiss());
    }

    public void loadOrders() {
        // On the first load the query ends with "&page=0&payResults=0", with the current year and
        // 1-based month before them.
        String orderListUrl = AppConfig.recordTransactionUrl + session + "&orderType=" + orderType +"&type=1"+ "&year=" + year + "&month=" + month + "&page="+page+"&payResults="+payResults;
        HttpUtils.getSigned(getActivity(), orderListUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec==200){
                        JSONObject ja = jsonObject.getJSONObject("data");
                        orderListBean = new Gson().fromJson(ja.toString(), OrderListNewBean.class);
                        emptyLayout.setVisibility(View.GONE);
                        totalMoneyLayout.setVisibility(View.VISIBLE);
                        if (orderListBean!=null){
                            totalMoneyText.setText(orderListBean.getTotal());
                            loadMoreWrapper.setLoadMoreState(2);
                            // An empty list is replaced by the page's own list object; later pages
                            // are appended to it, so a following clear() empties that object.
                            if (orderList.size()==0){
                                orderList = orderListBean.getList();
                            }else {
                                orderList.addAll(orderListBean.getList());
                            }
                        }
                    }else {
                        // A non-200 reply on an empty list shows the empty view with the server
                        // message em; with rows already shown they are kept and the load-more
                        // state is set to 3.
                        if (orderList.size()==0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(em);
                            totalMoneyLayout.setVisibility(View.GONE);
                        }else {
                            loadMoreWrapper.setLoadMoreState(3);
                        }
                    }
                    // In both branches the adapter is handed the current orderList, since
                    // orderList may now be a different object.
                    if (adapter==null){
                        adapter = new OrderListNewAdapter(getActivity());
                        adapter.setOrders(orderList);
                        recyclerView.setAdapter(adapter);
                    }else {
                        adapter.setOrders(orderList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Stepping back makes the next scroll retry the failed page: page 3 fails, page
                // becomes 2, and the next scroll requests 3 again. The guard keeps page at 0 or
                // above.
                if (page > 0) page--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish stops the refresh spinner after both success and failure.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initLazyView() {
        orderList = new ArrayList<>();
        emptyLayout = rootView.findViewById(R.id.ll_zhanwei);
        emptyText = rootView.findViewById(R.id.tv_em);
        totalMoneyText = rootView.findViewById(R.id.tv_totalMoney);
        dateLayout = rootView.findViewById(R.id.ll_date);
        totalMoneyLayout = rootView.findViewById(R.id.ll_totalMoney);
        dateText = rootView.findViewById(R.id.tv_date);
        recyclerView = rootView.findViewById(R.id.rv);
        refreshLayout = rootView.findViewById(R.id.swpie_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)+1;
        dateText.setText(year+"年"+month+"月");
        dateLayout.setOnClickListener(v -> {
            showDatePicker();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListNewAdapter(getActivity());
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only after at least one successful parse has set orderListBean.
                if (orderListBean!=null){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The next page loads only when scrolling has stopped, the last item is fully
                    // visible and the last movement was downward; with 20 rows that means position
                    // 19 == 20 - 1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        if (scrollDown){
                            if (orderListBean != null) {
                                page++;
                                loadOrders();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDown = dy > 0;
            }
        });
    }

    public static OrderListsFragment newInstance(String orderType,String session) {
        OrderListsFragment fragment = new OrderListsFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_TYPE_ARG, orderType);
        args.putString(SESSION_ARG, session);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLazyStop() {

    }

    @Override
    protected void onLazyLoad() {
        // The first request runs here.
        loadOrders();
    }

    @Override
    protected View createLazyView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_lists, container, false);
    }

    /**
     * Changing the filter restarts from page 0 with an empty list and reloads.
     */
    public void setPayResults(String payResults) {
        this.payResults = payResults;
        page =0;
        orderList.clear();
        loadOrders();
    }
}
