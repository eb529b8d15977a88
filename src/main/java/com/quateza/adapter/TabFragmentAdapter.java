/*
 * Serves a fixed list of fragments to a ViewPager. Tab titles and custom tab header views come
 * from a parallel list of promotion entries, matched by index. The page count follows the entries
 * list, so the fragment list must hold at least as many fragments as there are entries.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.PromotionDisplayBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    /**
     * These fields keep only the views of the last header built by getHeaderView.
     */
    private ImageView iconView;
    private TextView titleView;

    private List<Fragment> fragments ;
    private List<PromotionDisplayBean.DataBean.ListBean> items ;
    private Context context;

    public TabFragmentAdapter(List<Fragment> fragments,List<PromotionDisplayBean.DataBean.ListBean> items,
                              FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.items = items;
    }

    /**
     * Inflates a new header on each call, loads the entry's icon with Glide and sets its name; the
     * caller attaches the returned view to a tab.
     */
    public View getHeaderView(int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_share_header, null);
        iconView = (ImageView) tabView.findViewById(R.id.iv);
        Glide.with(context).asBitmap().load(items.get(position).getIconHide()).into(iconView);
        titleView = (TextView) tabView.findViewById(R.id.tv_title);
        titleView.setText(items.get(position).getName());
        return tabView;
    }

    @Override
    public int getCount() {
        // A null entries list yields zero pages.
        return items==null?0:items.size();
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position) ;
    }

    //重写这个方法，将设置每个Tab的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }

}
