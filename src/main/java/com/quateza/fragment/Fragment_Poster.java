/*
 * Builds a tabbed screen for one promotion. Each entry of the promotion's type list becomes both a
 * tab and a child poster page created from that entry's type. onCreate must run before
 * onCreateView, since initViews dereferences the promotion that onCreate reads. setupWithViewPager
 * links the tabs to the pager. Two extra listeners then restyle the custom tab views, so tapping a
 * tab moves the pager and swiping selects the matching tab.
 */
package com.quateza.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.adapter.TabFriendsAdapter;
import com.quateza.bean.PromotionDisplayBean;
import com.quateza.dsmobleps.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Poster extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabFriendsAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Read from the "bean" argument; initViews dereferences it, so the fragment needs a non-null
     * promotion from newInstance.
     */
    private PromotionDisplayBean.DataBean.ListBean promotion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promotion = (PromotionDisplayBean.DataBean.ListBean) getArguments().getSerializable("bean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_poster, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Uses the same "bean" key that onCreate reads; the arguments bundle is restored by the
     * framework when the fragment is recreated.
     */
    public static Fragment_Poster newInstance(PromotionDisplayBean.DataBean.ListBean promotion) {
        Fragment_Poster fragment = new Fragment_Poster();
        Bundle args = new Bundle();
        args.putSerializable("bean", promotion);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews (View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.view_page);
        fragments = new ArrayList<>();

        // One child per type-list entry in list order, so page i and tab i both refer to entry i;
        // three entries give pages 0, 1 and 2.
        for (int i = 0; i<promotion.getType_list().size(); i++) {
            fragments.add(Fragment_Poster_child.newInstance(promotion.getType_list().get(i).getType()));
        }

        adapter = new TabFriendsAdapter(getChildFragmentManager(), promotion.getType_list(), fragments, getContext());
        // A limit equal to the page count keeps every child page alive, so swiping back does not
        // destroy and rebuild a child's view.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per adapter page. Each tab's default view is replaced
        // by the adapter's custom view, which is what updateTabStyle searches for tv_value and rl.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getItemView(i));
            }
        }
        // The listeners are not attached yet, so tab 0 gets its selected look by hand. An empty
        // type list leaves no tab 0, and then nothing is styled here.
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        View view2 = tab0 != null ? tab0.getCustomView() : null;
        if (view2 != null) {
            TextView textView = view2.findViewById(R.id.tv_value);
            RelativeLayout rl = view2.findViewById(R.id.rl);
            rl.setBackgroundResource(R.drawable.btn_shape);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        setListeners();
    }

    /**
     * Keeps the tabs and the pager in step both ways. Selecting a tab that is already selected
     * goes to onTabReselected, which does nothing, so the two listeners don't call each other
     * endlessly.
     */
    private void setListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
                updateTabStyle(tab.getPosition(), true);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) { updateTabStyle(tab.getPosition(), false); }
            @Override public void onTabReselected(TabLayout.Tab tab) { }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabLayout.setScrollPosition(position, positionOffset, true);
            }
            @Override public void onPageSelected(int position) {
                updateTabStyle(position, true);
                TabLayout.Tab tabAt = tabLayout.getTabAt(position);
                if (tabAt != null) {
                    // select() on another tab fires onTabUnselected for the old tab and
                    // onTabSelected for this one. That sets the same page again and restyles the
                    // tab.
                    tabAt.select();
                }
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Gives one tab's custom view either the rect_shape_red background with white text or the
     * rect_white background with fra_textcolor text. Positions without a tab or without a custom
     * view are ignored.
     */
    private void updateTabStyle(int position, boolean isSelect) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(position);
        if (tabAt == null) return;
        View customView = tabAt.getCustomView();
        if (customView == null) {
            return;
        }
        TextView tabTv = customView.findViewById(R.id.tv_value);
        RelativeLayout rl = customView.findViewById(R.id.rl);
        if (isSelect) {
            rl.setBackgroundResource(R.drawable.rect_shape_red);
            tabTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            rl.setBackgroundResource(R.drawable.rect_white);
            tabTv.setTextColor(getResources().getColor(R.color.fra_textcolor));
        }
    }
}
