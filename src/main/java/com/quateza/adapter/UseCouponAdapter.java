/*
 * Shows coupon use records, one row per UseCouponBean. Each row shows the bank name joined to the
 * bank number, the shop name, the time and the amount. The list can be replaced whole through
 * setCoupons, which redraws the view. Rows reuse their child views through a holder kept in the
 * view tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.UseCouponBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class UseCouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UseCouponBean> coupons;

    public UseCouponAdapter(List<UseCouponBean> coupons, Context context) {
        this.coupons = coupons;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list must not be null, because getCount reads its size directly.
     */
    public void setCoupons(List<UseCouponBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder2;
        // Inflates and caches child views only when no recycled row is offered; otherwise it takes
        // the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_usecoupon, null);
            holder2 = new ViewHolder2();
            holder2.bankView = (TextView) convertView.findViewById(R.id.tv_bankName);
            holder2.shopView = (TextView) convertView.findViewById(R.id.tv_shopName);
            holder2.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder2.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }
        UseCouponBean couponBean = coupons.get(position);
        // Bank name and number are joined with no separator; for example, "Bank" and "1234" show
        // as "Bank1234".
        holder2.bankView.setText(couponBean.getBankName()+couponBean.getBankNo());
        holder2.amountView.setText(couponBean.getAmount());
        holder2.timeView.setText(couponBean.getTime());
        holder2.shopView.setText(couponBean.getShopName());
        return convertView;
    }

    class ViewHolder2 {
        TextView bankView;
        TextView shopView;
        TextView timeView;
        TextView amountView;
    }
}
