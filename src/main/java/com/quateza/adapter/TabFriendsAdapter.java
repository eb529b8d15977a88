/*
 * Pages through a given list of fragments and labels each tab with the value of the TypeListBean
 * at the same index. The page count comes from the fragment list, while titles and tab views read
 * the items list. Both lists must therefore be the same length, or a title lookup goes out of
 * bounds.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.bean.PromotionDisplayBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class TabFriendsAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments ;
    List<PromotionDisplayBean.DataBean.ListBean.TypeListBean> items ;
    private Context context;

    /**
     * Hold the views of the most recently built tab only.
     */
    private RelativeLayout rootLayout;
    private TextView valueView;

    public TabFriendsAdapter(FragmentManager fm, List<PromotionDisplayBean.DataBean.ListBean.TypeListBean> items,
                             List<Fragment> fragments, Context context) {
        super(fm);
        this.items = items;
        this.fragments = fragments;
        this.context = context;
    }

    /**
     * Inflates a fresh tab view on each call, showing the item's value, for use as a custom tab.
     */
    public View getItemView(int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_share_child, null);
        rootLayout = (RelativeLayout) tabView.findViewById(R.id.rl);
        valueView = (TextView) tabView.findViewById(R.id.tv_value);
        valueView.setText(items.get(position).getValue());
        return tabView;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position) ;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    //重写这个方法，将设置每个Tab的标题
    @Override
    public CharSequence getPageTitle(int position) {

        return items.get(position).getValue();
    }

}
