/*
 * Shows ZhifuTypeBean entries as rows with a title, a logo loaded from the bean's URL through the
 * shared ImageLoader instance, and a check image that follows the bean's isCheck flag. Row views
 * are recycled through a holder kept in the tag; setItems replaces the list and redraws. The
 * container layout is looked up, but nothing here binds anything to it.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ZhifuTypeAdapter2 extends BaseAdapter {

    private List<ZhifuTypeBean> items;
    private Context context;
    private LayoutInflater inflater;
    public ZhifuTypeAdapter2(List<ZhifuTypeBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ZhifuTypeBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZhifuTypeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_zhifutype_new, null);
            holder = new ZhifuTypeViewHolder();
            // The container id is resolved from another package's R class, not this app's R.
            holder.container = (LinearLayout) convertView.findViewById(com.ehking.sdk.wepay.R.id.ll);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.img_zhifu);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }else {
            holder = (ZhifuTypeViewHolder) convertView.getTag();
        }
        ZhifuTypeBean bean= items.get(position);
       holder.titleView.setText(bean.getName());
        // No display options are passed, so the loader's configured defaults decide caching and
        // placeholders for the logo.
        ImageLoader.getInstance().displayImage(bean.getLogo(),holder.logoImage);
        // Checked and unchecked drawables are both set explicitly, so a recycled row shows the
        // current bean's state.
        if (bean.isCheck()) {
            holder.checkImage .setImageResource(R.drawable.check_presed);
        } else {
            holder.checkImage .setImageResource(R.drawable.check_normal);
        }
        return convertView;
    }

    class ZhifuTypeViewHolder{
        LinearLayout container;

        ImageView logoImage;

        ImageView checkImage;

        TextView titleView;

    }
}
