/*
 * Serves a list of order-list fragments to a ViewPager and titles each page from the type entry at
 * the same index. It also keeps a reference to the page currently shown. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild its pages.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.quateza.bean.ZhifuTypeBean;
import com.quateza.fragment.OrderListsFragment;

import java.util.List;

public class ViewPagerOrderListAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private List<Fragment> fragments;
    private List<ZhifuTypeBean> types;
    private OrderListsFragment currentFragment;

    public ViewPagerOrderListAdapter(FragmentManager fm, Context context, List<Fragment> fragments, List<ZhifuTypeBean> types) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.types = types;
    }

    public OrderListsFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).getName();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Every page object must be an OrderListsFragment, or this cast throws. The pager calls
        // this as the shown page changes, which keeps getCurrentFragment up to date.
        currentFragment = (OrderListsFragment) object;
        super.setPrimaryItem(container, position, object);
    }


    public Fragment getFragment(int position){
        // Returns null for a null or empty list; otherwise an out-of-range position still throws.
        return  fragments != null && fragments.size()!=0?fragments.get(position):null;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
