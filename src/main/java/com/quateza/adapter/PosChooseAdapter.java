/*
 * Shows a list of PosChooseBean entries, each with a remote image, a model name and a check mark.
 * Entries whose check flag is set get the pressed check drawable and the main text color. The list
 * is held by reference, so code that changes the check flags must call notifyDataSetChanged for
 * rows to redraw. Rows are recycled through a holder kept in the view tag.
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
import com.quateza.bean.PosChooseBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class PosChooseAdapter extends BaseAdapter {
    private List<PosChooseBean> items;
    private Context context;
    private LayoutInflater inflater;

    public PosChooseAdapter(List<PosChooseBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        ViewHolder2 holder2;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pos, null);
            holder2 = new ViewHolder2();
            holder2.itemImage = (ImageView) convertView.findViewById(R.id.item_img);
            holder2.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder2.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }
        PosChooseBean posChooseBean = items.get(position);
        // ImageLoader fetches the image asynchronously into the reused ImageView, replacing
        // whatever the row showed before.
        ImageLoader.getInstance().displayImage(posChooseBean.getImg(), holder2.itemImage);
        holder2.nameView.setText(posChooseBean.getModel());
        // The drawable and the text color are both set on every bind, so a recycled row never
        // keeps the checked look of a previous entry.
        if (posChooseBean.isCheck()) {
            holder2.checkImage.setImageResource(R.drawable.check_presed);
            holder2.nameView.setTextColor(context.getResources().getColor(R.color.maincolor));
        } else {
            holder2.checkImage.setImageResource(R.drawable.check_normal);
            holder2.nameView.setTextColor(context.getResources().getColor(R.color.fra_textcolor_gray));
        }
        return convertView;
    }

    class ViewHolder2 {
        ImageView itemImage;
        ImageView checkImage;
        TextView nameView;
    }
}
