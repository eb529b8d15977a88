/*
 * Fetches a promotion description for the saved session and turns it into a top bar plus one tab
 * page per list entry. Both initData and the session broadcast re-read the "session" preference
 * and call requestPromotion. A reply with ec 200 and non-null data replaces promotionData and
 * rebuilds the tabs through showPromotion. The tab listener installed in initViews reads
 * promotionData by tab position to swap each tab's icon and title color, so tab order must match
 * list order. The receiver is registered in initViews and unregistered in onDestroyView.
 */
package com.quateza.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.adapter.TabFragmentAdapter;
import com.quateza.baseui.BaseFragment;
import com.quateza.bean.PromotionDisplayBean;
import com.quateza.dsmobleps.R;
import com.quateza.mainutils.HttpUtils;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.utils.AppConfig;
import com.quateza.utils.SpUtils;
import com.quateza.views.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Share_New extends BaseFragment {

    /**
     * Last accepted server reply; null until the first successful request, and read by
     * showPromotion, the title click handler and the tab listener.
     */
    private PromotionDisplayBean promotionData;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private TextView topTitle, topRightText;
    /**
     * Session token appended to the promotion URL; reloaded from preferences before each request.
     */
    private String session3;

    public static Fragment_Share_New newInstance() {
        return new Fragment_Share_New();
    }

    private void showPromotion() {
        // An empty server title falls back to a fixed default title.
        topTitle.setText(TextUtils.isEmpty(promotionData.getData().getTitle()) ? "分享赚钱" : promotionData.getData().getTitle());
        topRightText.setText(promotionData.getData().getName());
        // The click reads promotionData when it happens, so a later refresh changes the target;
        // with an empty URL the click does nothing.
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(promotionData.getData().getUrl())) {
                    Intent jumpIntent = new Intent(activity, WebviewServiceActivity.class);
                    jumpIntent.putExtra("title", promotionData.getData().getName());
                    jumpIntent.putExtra("url", promotionData.getData().getUrl());
                    startActivity(jumpIntent);
                }
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment_friends;
        Fragment fragment_poster;
        // Each list entry becomes one page in list order, so page i matches entry i: key 1 gives
        // Fragment_Friends, any other key gives Fragment_Poster. For keys [2, 1] the pages are
        // poster, then friends.
        for (int i = 0; i < promotionData.getData().getList().size(); i++) {
            if (promotionData.getData().getList().get(i).getKey()==1){
                fragment_friends = Fragment_Friends.newInstance(promotionData.getData().getList().get(i));
                fragments.add(fragment_friends);
            }else {
                fragment_poster = Fragment_Poster.newInstance(promotionData.getData().getList().get(i));
                fragments.add(fragment_poster);
            }
        }
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(fragments, promotionData.getData().getList(), getFragmentManager(), activity);
        // The offscreen limit equals the page count, so every page is kept alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabFragmentAdapter);
        viewPager.setCurrentItem(0);
        // Tabs are created from the adapter here, so custom header views can only be attached
        // after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = tabFragmentAdapter.getHeaderView(i);
                tab.setCustomView(tabView);
            }
        }
        // With an empty list there is no tab 0 and nothing is highlighted.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        // The first tab is styled by hand with entry 0's icon and the highlight color, the same
        // look onTabSelected gives.
        View tabView = firstTab != null ? firstTab.getCustomView() : null;
        if (tabView != null) {
            TextView tv_title = tabView.findViewById(R.id.tv_title);
            ImageView iv = tabView.findViewById(R.id.iv);
            Glide.with(activity).asBitmap().load(promotionData.getData().getList().get(0).getIcon()).into(iv);
            tv_title.setTextColor(getResources().getColor(R.color.red_444));
        }
    }

    /**
     * On the "Intent.ACTION_INSERT_MAIN" broadcast, the session is re-read and the promotion is
     * requested again.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            session3 = SpUtils.getString(activity, "session");
            refreshData();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Glide's memory cache is cleared each time the fragment is hidden.
            Glide.get(activity).clearMemory();
        }
    }

    private void refreshData() {
        session3 = SpUtils.getString(activity, "session");
        requestPromotion();
    }

    private void requestPromotion() {
        // The session is appended directly to the base URL with no separator added.
        String postUrl = AppConfig.promotionDisplayUrl + session3;
        HttpUtils.getSigned2(activity, postUrl, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String t) {
                super.onSuccess(t);
                // A null reply, an ec other than 200 or null data leaves the current screen and
                // promotionData unchanged.
                PromotionDisplayBean reply = new Gson().fromJson(t, PromotionDisplayBean.class);
                if (reply != null) {
                    if (reply.getEc() == 200 && reply.getData() != null) {
                        promotionData = reply;
                        showPromotion();
                    }
                }
            }

        });
    }

    private void setTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selected tab loads the entry's normal icon and takes the red highlight; the
                // entry is found by tab position in promotionData's list.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tv_title = tabView.findViewById(R.id.tv_title);
                    ImageView iv = tabView.findViewById(R.id.iv);
                    Glide.with(activity).asDrawable().load(promotionData.getData().getList().get(tab.getPosition()).getIcon()).into(iv);
                    tv_title.setTextColor(getResources().getColor(R.color.red_444));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // An unselected tab loads the entry's hidden-state icon and takes the blue color.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tv_title = tabView.findViewById(R.id.tv_title);
                    ImageView iv = tabView.findViewById(R.id.iv);
                    Glide.with(activity).asBitmap().load(promotionData.getData().getList().get(tab.getPosition()).getIconHide()).into(iv);
                    tv_title.setTextColor(getResources().getColor(R.color.blue_95));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_new;
    }

    @Override
    protected void initData() {
        session3 = SpUtils.getString(activity, "session");
        requestPromotion();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The filter matches the literal action string "Intent.ACTION_INSERT_MAIN".
        IntentFilter loginFilter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        activity.registerReceiver(sessionReceiver, loginFilter);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_page);
        topTitle = view.findViewById(R.id.top_title);
        topRightText = view.findViewById(R.id.top_right_text);
        setTabListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews.
        activity.unregisterReceiver(sessionReceiver);
    }
}
