/*
 * Lists SignCouponBean records as rows with a title, a time and two amounts, recycling row views
 * through a holder kept in the tag. The coupon and points amounts are each prefixed with " +" and
 * passed through Html.fromHtml, so markup inside the amount text is rendered rather than shown
 * literally. setItems replaces the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.SignCouponBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class SignCouponAdapter extends BaseAdapter {

    private List<SignCouponBean> items;
    private Context context;
    private LayoutInflater inflater;

    public SignCouponAdapter(List<SignCouponBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SignCouponBean> items) {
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
        SignCouponViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_signcoupon, null);
            holder = new SignCouponViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.couponMoneyView = (TextView) convertView.findViewById(R.id.tv_couponMoney);
            holder.couponPointView = (TextView) convertView.findViewById(R.id.tv_couponPoint);
            convertView.setTag(holder);
        } else {
            holder = (SignCouponViewHolder) convertView.getTag();
        }
        SignCouponBean bean = items.get(position);
        holder.titleView.setText(bean.getTitle());
        holder.timeView.setText(bean.getTime());
        // E.g. a coupon amount of 5 becomes " +5"; the value is joined as text, so a null amount
        // shows as " +null".
        String couponMoney = " +" + bean.getCouponAmount();
        String couponPoint = " +" + bean.getScoresAmount();

        // fromHtml returns styled text, so HTML tags inside the amount are applied as styling in
        // the TextView.
        holder.couponMoneyView.setText(Html.fromHtml(couponMoney));
        holder.couponPointView.setText(Html.fromHtml(couponPoint));
        return convertView;
    }


    /**
     * Holds the four child views of one row, stored in the row view's tag.
     */
    class SignCouponViewHolder {
        TextView titleView;
        TextView timeView;
        TextView couponMoneyView;
        TextView couponPointView;
    }

}
