/*
 * Shows LabelCardListBean items as rows of a number and a name, inflating item_label_card only for
 * new row views and reusing recycled ones through a holder kept in the view's tag. setItems
 * replaces the list and triggers a redraw; getCount needs a non-null list.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.LabelCardListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class LabelCardAdapter extends BaseAdapter {

    private List<LabelCardListBean> items;
    private Context context;
    private LayoutInflater inflater;
    public LabelCardAdapter(List<LabelCardListBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the reference itself, so later changes to the passed list appear on the next redraw.
     */
    public void setItems(List<LabelCardListBean> items) {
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
        // Ids are just positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelCardViewHolder holder;
        // Child views are looked up only when a row view is first inflated; recycled views hand
        // back the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_label_card, null);
            holder = new LabelCardViewHolder();
            holder.numberView = (TextView) convertView .findViewById(R.id.tv_no);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder = (LabelCardViewHolder) convertView.getTag();
        }
        LabelCardListBean  bean =items.get(position);
        holder.numberView.setText(bean.getNumber());
       holder.nameView.setText(bean.getName());

        return convertView;
    }


    /**
     * Static, so each holder keeps no reference to the adapter.
     */
    static class LabelCardViewHolder{

        TextView numberView;

        TextView nameView;

    }

}
