/*
 * Shows ShareMoney1 entries as 90dp-tall tiles with a number and a title. getCount reports 0 for a
 * null list, so the adapter works before data arrives. Rows are recycled through a
 * ShareMoneyHolder tag. The list is fixed at construction because no setter exists.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.bean.ShareMoney1;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class ShareMoneyAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShareMoney1> items;

    public ShareMoneyAdapter(List<ShareMoney1> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list counts as 0 rows, so getItem and getView are not called against it.
     */
    private int getDataSize() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShareMoneyHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.item_sharemoney1, null);
            holder = new ShareMoneyHolder();
            holder.numText = (TextView) view.findViewById(R.id.tv_num);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_service);
            holder.leftText = (TextView) view.findViewById(R.id.tv_left);
            view.setTag(holder);
        }else {
            holder = (ShareMoneyHolder) view.getTag();
        }
        // The height is applied on every bind. The cast needs rl_service to sit inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.serviceLayout.getLayoutParams();
        params.height = DensityUtils2.dip2px(context, 90.0F);
        holder.serviceLayout.setLayoutParams(params);

        ShareMoney1 item = items.get(i);

        holder.numText.setText(item.getNum());
        holder.titleText.setText(item.getTitle());

        // Both branches set GONE, so leftText is hidden on every row whatever the position.
        if(i % 3 == 0){
            holder.leftText.setVisibility(View.GONE);
        }else {
            holder.leftText.setVisibility(View.GONE);
        }

        return view;
    }



    class ShareMoneyHolder {
        TextView numText,titleText,leftText;
        RelativeLayout serviceLayout;
    }
}
