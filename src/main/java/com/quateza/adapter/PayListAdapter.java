/*
 * Feeds a list widget with pay type rows. Each row shows the bean's name, loads its icon from a
 * URL and picks a checked or unchecked drawable from isCheck. Rows are recycled through a holder
 * stored as the view's tag. setData swaps the list without notifying, so the rows redraw only when
 * the caller calls notifyDataSetChanged.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.UserUpgradeBean;
import com.quateza.dsmobleps.R;

import java.util.List;

/**
 * The pay types of an upgrade or invoice (UserUpgradeBean.PayListBean): icon from url, name and a
 * check mark on the chosen one. Like ZhifuTypeAdapter, which lists ZhifuTypeBean instead.
 */
public class PayListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserUpgradeBean.PayListBean> items;

    public PayListAdapter(List<UserUpgradeBean.PayListBean> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<UserUpgradeBean.PayListBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView index the list without that guard.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayListHolder holder;
        // The three views are inflated and looked up once per new row; recycled rows take them
        // back from the tag.
        if (convertView == null) {
            // With a null parent, the layout parameters on the layout's root element are dropped.
            convertView = inflater.inflate(R.layout.item_zhifutype_new, null);
            holder = new PayListHolder();
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img_zhifu);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (PayListHolder) convertView.getTag();
        }
        UserUpgradeBean.PayListBean bean = items.get(position);
        holder.nameText.setText(bean.getName());
        // Runs on every bind, so a recycled row's image is replaced with this row's URL.
        ImageLoader.getInstance().displayImage(bean.getUrl(), holder.iconImage);
        // Both states are set explicitly, so a recycled row does not keep the previous row's check
        // mark.
        holder.checkImage.setImageResource(bean.isCheck() ? R.drawable.check_presed : R.drawable.check_normal);
        return convertView;
    }

    class PayListHolder {
        ImageView iconImage, checkImage;
        TextView nameText;
    }
}
