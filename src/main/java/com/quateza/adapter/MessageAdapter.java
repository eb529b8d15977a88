/*
 * Displays MessageBean items in one of two row layouts chosen by viewType: 1 selects a detailed
 * row with type, time and content, any other value a simple row with name and time. The layout and
 * holder class depend on viewType alone, not on the position, so all rows bound under one viewType
 * share the same form. With the two-argument constructor items stay null, and getCount reports
 * zero until setItems is called.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.MessageBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private List<MessageBean> items;
    private Context context;
    /**
     * 1 selects detailed rows; every other value selects simple rows.
     */
    private int viewType;
    private LayoutInflater inflater;

    public MessageAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<MessageBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before data arrives.
        return items == null ? 0 : items.size();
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
        SimpleViewHolder simpleHolder = null;
        DetailViewHolder detailHolder = null;
        if (convertView == null) {
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.item_message_new, null);
                detailHolder = new DetailViewHolder();
                detailHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
                detailHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                detailHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_desription);
                convertView.setTag(detailHolder);
            } else {
                convertView = inflater.inflate(R.layout.item_message, null);
                simpleHolder = new SimpleViewHolder();
                simpleHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                simpleHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_desription);
                convertView.setTag(simpleHolder);
            }
        } else {
            // The stored tag is cast to the holder class matching the current viewType.
            if (viewType == 1) {
                detailHolder = (DetailViewHolder) convertView.getTag();
            } else {
                simpleHolder = (SimpleViewHolder) convertView.getTag();
            }

        }
        if (viewType == 1) {
            MessageBean messageBean = items.get(position);
            // Falls back to the name when the type is null or empty.
            detailHolder.typeView.setText(TextUtils.isEmpty(messageBean.getType()) ? messageBean.getName() : messageBean.getType());
            detailHolder.timeView.setText(messageBean.getTime());
            detailHolder.descriptionView.setText(messageBean.getContent());
        } else {
            MessageBean messageBean = items.get(position);
            simpleHolder.nameView.setText(messageBean.getName());
            // The simple row's description view shows the message time, not its content.
            simpleHolder.descriptionView.setText(messageBean.getTime());
        }
        return convertView;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Only stores the value and does not notify the list, so rows change form only when they are
     * bound again.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Keeps the given list as passed, so unlike the two-argument constructor items start out set.
     */
    public MessageAdapter(List<MessageBean> items, Context context, int viewType) {
        this.items = items;
        this.context = context;
        this.viewType = viewType;
        inflater = LayoutInflater.from(context);
    }

    class DetailViewHolder {
        TextView typeView;

        TextView timeView;

        TextView descriptionView;
    }

    class SimpleViewHolder {

        TextView nameView;

        TextView descriptionView;
    }
}
