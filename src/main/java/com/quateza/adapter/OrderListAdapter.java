/*
 * Renders OrderListBean orders as item_orderlist rows showing status, amount, logo and a nested
 * list of key-value lines. Each bind builds a fresh StringListAdapter over the order's non-empty
 * pairs and attaches it to the row's MyListview. If the order has a bank name, the row gets a
 * bank-card header, green status and a visible logo. Otherwise it gets an order-number header,
 * pink status and a hidden logo.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.OrderListBean;
import com.quateza.dsmobleps.R;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderListBean> orders;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Unlike the other adapters' options, these cache logos neither in memory nor on disk, so the
	 * loader keeps nothing between binds.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false).showImageOnLoading(R.drawable.zhanwei_avater_new)
			.showImageOnFail(R.drawable.zhanwei_avater_new).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).build();

	public OrderListAdapter(List<OrderListBean> orders, Context context) {
		super();
		this.orders = orders;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setOrders(List<OrderListBean> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setOrders(null) clears the rows.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int index) {
		return orders.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class OrderHolder {
		TextView  orderNo, status, money;
		ImageView logo;
		MyListview keyValList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		OrderHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_orderlist, null);
			hh = new OrderHolder();
			hh.logo = (ImageView) convertView.findViewById(R.id.img_logo);
			hh.orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
			hh.status = (TextView) convertView.findViewById(R.id.tv_status);
			hh.money = (TextView) convertView.findViewById(R.id.tv_orderMoney);
			hh.keyValList = (MyListview) convertView.findViewById(R.id.lv_keyval);
			convertView.setTag(hh);
		} else {
			hh = (OrderHolder) convertView.getTag();
		}
		OrderListBean order = orders.get(position);
		hh.status.setText(order.getStatus());
		hh.money.setText(order.getMoney());

		// An empty logo URL shows the placeholder directly rather than going through the loader.
		if (TextUtils.isEmpty(order.getLogo())) {
			hh.logo.setImageResource(R.drawable.zhanwei_avater_new);
		} else {
			ImageLoader.getInstance().displayImage(order.getLogo(), hh.logo, displayOptions);
		}
		List<String> st = new ArrayList<String>();
		// getArray_data must be non-null. A pair is kept only if both key and value are non-empty:
		// key "Amount" with value "" is dropped, while key "Amount" with "100" becomes
		// "Amount：100".
		for (int i = 0; i < order.getArray_data().size(); i++) {
			if (!TextUtils.isEmpty(order.getArray_data().get(i).getKey()) && !TextUtils.isEmpty(order.getArray_data().get(i).getVal())) {
				st.add(order.getArray_data().get(i).getKey() + "：" + order.getArray_data().get(i).getVal());
			}
		}
		// Type 7 inflates item_string0 with 12sp text. A new adapter per bind keeps a recycled row
		// from showing the previous order's pairs.
		StringListAdapter adapter = new StringListAdapter(st, context, 7);
		hh.keyValList.setAdapter(adapter);

		if (!TextUtils.isEmpty(order.getBankName())) {
			hh.logo.setVisibility(View.VISIBLE);
			hh.orderNo.setText(order.getBankName() + "：" + order.getBankCard());
			hh.status.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			hh.logo.setVisibility(View.GONE);
			hh.orderNo.setText("订单号：" + order.getNo());
			hh.status.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
		}
		return convertView;
	}

}
