/*
 * Shows orders in tabs, one OrderListsFragment per payment type loaded from the server. onCreate
 * reads the session, sets up the views and calls loadPayTypes; only when that succeeds does
 * getSecureFlag build the fragments, the pager adapter and a custom view for each tab. Tab taps
 * and page swipes both pass through updateTabStyle so the highlighted tab follows the visible
 * page. The filter sheet stores 0, 1 or 2 in filterType and passes it, as a string, to the
 * fragment on screen.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.google.gson.Gson;
import com.quateza.adapter.ViewPagerOrderListAdapter;
import com.quateza.baseui.BaseBlueActivity;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;
import com.quateza.fragment.OrderListsFragment;
import com.quateza.mainutils.HttpUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.BottomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListsNewActivity extends BaseBlueActivity {

    private String session;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index i of payTypes is used for fragment i and for the title of tab i, so the order here
     * decides the tab order.
     */
    private List<ZhifuTypeBean> payTypes;
    private List<Fragment> fragments;
    private ViewPagerOrderListAdapter pagerAdapter;
    private TextView filterText;
    private BottomDialog filterDialog;
    /**
     * 0, 1 or 2, set by the three entries of the filter sheet; starts at 0.
     */
    private int filterType;

    private void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_page);
        filterText = findViewById(R.id.top_right);

        fragments = new ArrayList<>();
        payTypes = new ArrayList<>();
        filterText.setText("筛选");
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
        // Back closes the screen; the title comes from the "title" extra of the launching intent.
        setBackClickListener(v -> finish());
        setTopTitleText(getIntent().getStringExtra("title"));
    }

    /**
     * Needs payTypes to be filled first; it appends to fragments without clearing it and adds new
     * tab listeners each time, so it is reached once per successful loadPayTypes call.
     */
    private void getSecureFlag() {
        for (int i = 0; i < payTypes.size(); i++) {
            // Each fragment gets its payment type id as a string plus the session so it can make
            // its own requests.
            OrderListsFragment orderListsFragment = OrderListsFragment.newInstance(String.valueOf(payTypes.get(i).getId()), session);
            fragments.add(orderListsFragment);
        }
        pagerAdapter = new ViewPagerOrderListAdapter(
                getSupportFragmentManager(), this, fragments, payTypes);
        // Keeping as many pages off screen as there are fragments keeps every tab's fragment alive
        // while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // applied after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_item_red);
                TextView tabTitle = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab_title);
                View tabLine = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab_Indicator);
                // The first tab is drawn as selected to match the initial page 0; the rest use the
                // unselected style.
                if (i == 0) {
                    tabLine.setVisibility(View.VISIBLE);

                    tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tabTitle.setTextColor(getResources().getColor(R.color.white));
                    // The last color set wins, so a selected title ends up red_444; updateTabStyle
                    // does the same.
                    tabTitle.setTextColor(getResources().getColor(R.color.red_444));

                } else {
                    tabLine.setVisibility(View.GONE);
                    tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tabTitle.setTextColor(getResources().getColor(R.color.black_4F));

                }
                tabTitle.setText(payTypes.get(i).getName());
            }
        }

        // Tab taps restyle the tab and move the pager; the unselected callback restyles the tab
        // being left.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab.getPosition(), true);
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTitle = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab_title);
                updateTabStyle(tab.getPosition(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //重复点击
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Lets the tab indicator follow the finger while a page is being dragged.
                tabLayout.setScrollPosition(position, positionOffset, true);
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting the tab also fires the tab listener, which gives the previously
                // selected tab its unselected style.
                updateTabStyle(i, true);
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }


    /**
     * Loads the payment types that define the tabs; when ec is not 200 or the JSON is bad, no tabs
     * or pages are built.
     */
    private void loadPayTypes() {
        HttpUtils.getSigned(OrderListsNewActivity.this, AppConfig.typeTransactionUrl + session, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        payTypes.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ZhifuTypeBean zhifuTypeBean = new Gson().fromJson(jsonArray.get(i).toString(), ZhifuTypeBean.class);
                            payTypes.add(zhifuTypeBean);
                        }
                        getSecureFlag();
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

    /**
     * Builds a new sheet on each call; each of the three choices stores its filterType, applies it
     * and closes the sheet, while cancel only closes it.
     */
    private void showFilterDialog() {
        View optionDialogView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options_new, null);
        filterDialog = new BottomDialog(OrderListsNewActivity.this, optionDialogView, R.style.dialog);
        TextView allText = optionDialogView.findViewById(R.id.tv_all);
        TextView payText = optionDialogView.findViewById(R.id.tv_pay);
        TextView unPayText = optionDialogView.findViewById(R.id.tv_un_pay);
        TextView cancelText = optionDialogView.findViewById(R.id.tv_cancle);
        allText.setOnClickListener(view -> {
            filterType = 0;
            applyFilter();
            filterDialog.dismiss();
        });
        payText.setOnClickListener(view -> {
            filterType = 1;
            applyFilter();
            filterDialog.dismiss();
        });
        unPayText.setOnClickListener(view -> {
            filterType = 2;
            applyFilter();
            filterDialog.dismiss();
        });
        cancelText.setOnClickListener(view -> {
            filterDialog.dismiss();
        });
        filterDialog.show();

    }

    /**
     * Until the pager exists (types not yet loaded) filtering does nothing, though the chosen
     * value stays in filterType.
     */
    private void applyFilter() {
        if (pagerAdapter == null) {
            return;
        }
        // Only the fragment currently shown receives the filter; other tabs keep whatever they
        // had.
        pagerAdapter.getCurrentFragment().setPayResults(String.valueOf(filterType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_lists_new);
        session = SpUtils.getString(OrderListsNewActivity.this, "session");
        initView();
        // Runs after initView because the success path uses tabLayout and viewPager.
        loadPayTypes();

    }

    /**
     * Applies selected (visible line, 15sp, red) or unselected (hidden line, 13sp, dark) styling;
     * tabs without a custom view are skipped.
     */
    private void updateTabStyle(int position, boolean isSelected) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) return;

        View customView = tab.getCustomView();
        if (customView == null) return;

        TextView tabTitle = customView.findViewById(R.id.tab_title);
        View tabLine = customView.findViewById(R.id.tab_Indicator);

        if (isSelected) {
            tabLine.setVisibility(View.VISIBLE);
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabTitle.setTextColor(getResources().getColor(R.color.white));
            tabTitle.setTextColor(getResources().getColor(R.color.red_444));
        } else {
            tabLine.setVisibility(View.GONE);
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tabTitle.setTextColor(getResources().getColor(R.color.black_4F));
        }
    }
}
