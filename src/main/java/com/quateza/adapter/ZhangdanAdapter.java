/*
 * Binds ZhangdanBean entries to rows showing a bank name, a string built from the R.string.weihao
 * resource followed by the bean's end value, and a time, with a dashed-line image between rows.
 * Views are looked up once per inflated row and kept in a holder on the tag. getView reads the
 * bean from the list for each field and hides the dashed line on the last row.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.ZhangdanBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ZhangdanAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ZhangdanBean> items;

    public ZhangdanAdapter(List<ZhangdanBean> items, Context context) {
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
        ZhangdanHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_zhangdan, null);
            holder = new ZhangdanHolder();


            holder.dashedLine = (ImageView) convertView.findViewById(R.id.img_xuxian);
            holder.bankNameText = (TextView) convertView.findViewById(R.id.tv_bankName);
            holder.endNumText = (TextView) convertView.findViewById(R.id.tv_bankendNum);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_zhandanDay);
            convertView.setTag(holder);
        } else {
            holder = (ZhangdanHolder) convertView.getTag();
        }

        holder.bankNameText.setText(items.get(position).getBankName());
        // Plain concatenation: the resource string comes first and the end value is appended with
        // no separator.
        holder.endNumText.setText(context.getResources().getString(R.string.weihao) + items.get(position).getEnd());
        holder.dayText.setText(items.get(position).getTime());

        // the last row has no dashed separator
        if (position + 1 == items.size()) {
            holder.dashedLine.setVisibility(View.GONE);
        } else {
            // The line is set visible again because a recycled row last used at the end had it
            // hidden; with 3 items, positions 0 and 1 show it and position 2 hides it.
            holder.dashedLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ZhangdanHolder {
        TextView bankNameText, endNumText, dayText;
        ImageView dashedLine;

    }
}
