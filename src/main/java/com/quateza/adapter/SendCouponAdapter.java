/*
 * Shows SendCouponBean records as rows with a title, an amount and a date. The list passed to the
 * constructor or to setCoupons is held by reference, and setCoupons triggers a redraw. Each new
 * row caches its three TextViews in a holder stored in the tag, and recycled rows read them from
 * there.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.SendCouponBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class SendCouponAdapter extends BaseAdapter {

	private List<SendCouponBean> coupons;
	private Context context;
	private LayoutInflater inflater;
	
	public SendCouponAdapter(List<SendCouponBean> coupons,Context context){
		this.coupons = coupons;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * @param coupons
	 *            the coupons to set
	 */
	public void setCoupons(List<SendCouponBean> coupons) {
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
		SendCouponViewHolder holder;
		if(convertView==null){
			// The layout is inflated with no parent. The holder lookups below depend on
			// item_sendcoupon containing these three ids.
			convertView = inflater.inflate(R.layout.item_sendcoupon,  null);
			holder = new SendCouponViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (SendCouponViewHolder) convertView.getTag();
		}
		SendCouponBean coupon = coupons.get(position);
		holder.titleView.setText(coupon.getTitle());
		// The amount is shown exactly as the bean returns it; this code adds no formatting.
		holder.amountView.setText(coupon.getAmount());
		// The bean's date goes into the view held as timeView.
		holder.timeView.setText(coupon.getDate());
		return convertView;
	}
	
	class SendCouponViewHolder{
		TextView titleView;
		TextView amountView;
		TextView timeView;
	}

}
