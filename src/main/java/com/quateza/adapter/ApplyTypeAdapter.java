/*
 * Backs a list of selectable apply-type rows, one per ApplyTypeListBean, each showing a name and a
 * check image. getView inflates item_applytype only when no recycled row is passed in, caches the
 * two child views in an ApplyTypeHolder stored as the row's tag, then on every call rebinds the
 * name, check drawable and text colour from the bean's isCheck flag. The list is held by reference
 * and has no setter, so changes to it only appear once the adapter is told to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.ApplyTypeListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ApplyTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ApplyTypeListBean> items;

    public ApplyTypeAdapter(List<ApplyTypeListBean> items, Context context) {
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
        // The position doubles as the id, so an id follows the slot, not the bean, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplyTypeHolder holder = null;
        // A null convertView means no row is available for reuse; otherwise its tag already holds
        // the holder built when it was first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_applytype, null);
            holder = new ApplyTypeHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (ApplyTypeHolder) convertView.getTag();
        }
        ApplyTypeListBean bean = items.get(position);


        holder.nameText.setText(bean.getName());


        // Both branches set the image and the colour because a recycled row still carries the
        // previous bean's look.
        if (bean.isCheck()) {
            holder.checkImage.setImageResource(R.drawable.check_presed);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.maincolor));
        } else {
            holder.checkImage.setImageResource(R.drawable.check_normal);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.fra_textcolor_gray));
        }
        return convertView;
    }

    /**
     * Caches the child views so findViewById runs once per inflated row instead of on every bind.
     */
    class ApplyTypeHolder {
        TextView nameText;
        ImageView checkImage;
    }
}
