/*
 * Shows one record's DeviceRequestListBean.DataBean entries as name and value rows;
 * PosHistoryListAdapter uses it as the nested list inside each history card. Each row's views are
 * cached in a holder on the tag. getView binds the name and value, shows the top line only on the
 * first row, and shows an extra status text only for entries whose status is "3".
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.DeviceRequestListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class PosHistoryInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DeviceRequestListBean.DataBean> items;

    public PosHistoryInfoAdapter(List<DeviceRequestListBean.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        PosHistoryInfoHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pos_histroy_info, null);
            holder = new PosHistoryInfoHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.line = (View) convertView.findViewById(R.id.line);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_express_status);
            convertView.setTag(holder);
        } else {
            holder = (PosHistoryInfoHolder) convertView.getTag();
        }
        DeviceRequestListBean.DataBean bean = items.get(position);

        holder.nameText.setText(bean.getName());
        holder.valueText.setText(bean.getValue());
        // Only the entry at position 0 shows the line; later rows hide it with GONE, and both
        // states are set because rows are recycled.
        if (position == 0) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        // Status is compared as a string and getStatus must not be null, since equals is called on
        // it; "3" shows the bean's text, any other status hides the view.
        if (bean.getStatus().equals("3")) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(bean.getText());
        } else {
            holder.statusText.setVisibility(View.GONE);
        }


        return convertView;
    }


    class PosHistoryInfoHolder {
        TextView nameText;
        TextView valueText;
        TextView statusText;
        View line;
    }
}
