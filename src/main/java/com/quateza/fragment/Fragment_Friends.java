/*
 * Builds one tab page per entry of the promotion's type_list, each a Fragment_Friends_child for
 * that type, inside a ViewPager tied to a scrollable TabLayout. The promotion bean travels in the
 * fragment arguments, so it is restored when the system recreates the fragment. Each tab gets a
 * custom view from TabFriendsAdapter. updateTabStyle paints that view red with white text when the
 * tab is selected and white with fra_textcolor text otherwise, first for the initial state and
 * then from the tab listener.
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

/**
 * 分享页的邀请好友一栏（key 1）：推广项的每个类型一页 Fragment_Friends_child，上方一排可滑动的标签，
 * 与 Fragment_Poster 的海报栏同样排布。
 */
public class Fragment_Friends extends Fragment {

    private TabLayout tabLayout;
    private PromotionDisplayBean.DataBean.ListBean promotion;

    public static Fragment_Friends newInstance(PromotionDisplayBean.DataBean.ListBean promotion) {
        Fragment_Friends fragment = new Fragment_Friends();
        Bundle args = new Bundle();
        args.putSerializable("bean", promotion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments promotion stays null, so the fragment has to be made through
        // newInstance for onCreateView to work.
        if (getArguments() != null) {
            promotion = (PromotionDisplayBean.DataBean.ListBean) getArguments().getSerializable("bean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_page);
        // One child per type, in type_list order, so tab i and page i share the same entry.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < promotion.getType_list().size(); i++) {
            fragments.add(Fragment_Friends_child.newInstance(promotion.getType_list().get(i).getType()));
        }
        // The child fragment manager is used because the pages live inside this fragment and
        // follow its lifecycle.
        TabFriendsAdapter adapter = new TabFriendsAdapter(getChildFragmentManager(), promotion.getType_list(), fragments, getContext());
        // Keeps every page alive, so switching tabs never rebuilds a child; with 4 types, for
        // example, all 4 stay loaded.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // 自定义标签视图须在 setupWithViewPager 之后设置
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getItemView(i));
            // Tab 0 is the page the pager shows first, so only it starts in the selected style.
            updateTabStyle(i, i == 0);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab.getPosition(), false);
            }

            // A tab tapped again is already styled as selected, so nothing changes.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Looks up tv_value and rl in the tab's custom view, so the views from adapter.getItemView
     * must contain both, and it can only run after setCustomView.
     */
    private void updateTabStyle(int position, boolean selected) {
        View customView = tabLayout.getTabAt(position).getCustomView();
        TextView tabText = customView.findViewById(R.id.tv_value);
        RelativeLayout tabLayoutRoot = customView.findViewById(R.id.rl);
        tabLayoutRoot.setBackgroundResource(selected ? R.drawable.rect_shape_red : R.drawable.rect_white);
        tabText.setTextColor(getResources().getColor(selected ? R.color.white : R.color.fra_textcolor));
    }
}
