/*
 * Lists SkBankBean cards as rows of text plus a check image, recycling row views through a holder
 * kept in the tag. Each row's check image reflects the bean's isCheck flag at bind time, so a
 * selection change shows only after the beans are updated and the list is redrawn, e.g. through
 * setItems.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.SkBankBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class SkBankAdapter extends BaseAdapter {

    private List<SkBankBean> items;
    private Context context;
    private LayoutInflater inflater;
    public SkBankAdapter(List<SkBankBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setItems(List<SkBankBean> items) {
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
        SkBankViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_skbanklist, null);
            holder = new SkBankViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_textview);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        }else{
            holder = (SkBankViewHolder) convertView.getTag();
        }
        SkBankBean bean = items.get(position);
        // The card ending is followed by the bank name in brackets, e.g. ending 1234 with name X
        // gives "1234(X)".
        holder.textView.setText(bean.getEndCard()+"("+bean.getBankName()+")");
        // Both branches set an image, so a recycled row never keeps the previous item's check
        // state.
        if (bean.isCheck() == true) {
            holder.checkImage.setImageResource(R.drawable.check_presed);
        } else {
            holder.checkImage.setImageResource(R.drawable.check_normal);
        }
        return convertView;
    }

    class SkBankViewHolder{

        TextView textView;

        ImageView checkImage;
    }
}
