/*
 * Shows FreeAllowancesBean records as item_un_merchant_list rows with name, status, active
 * merchant number and phone. Views are reused through a holder kept in the row tag. Tapping a
 * row's container opens the phone dialer with the record's real phone number, and setBeans
 * replaces the list and triggers a redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.FreeAllowancesBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class FreeAllowanceAdapter extends BaseAdapter {

	private List<FreeAllowancesBean> beans;
	private Context context;
	private LayoutInflater inflater;

	public FreeAllowanceAdapter(List<FreeAllowancesBean> beans, Context context) {
		super();
		this.beans = beans;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int index) {
		return beans.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class FreeAllowanceHolder {
		TextView title, status, amount, time;

		LinearLayout container;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		FreeAllowanceHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_un_merchant_list, null);
			hh = new FreeAllowanceHolder();
			hh.title = (TextView) convertView.findViewById(R.id.tv_title);
			hh.container = (LinearLayout) convertView.findViewById(R.id.ll);
			hh.status = (TextView) convertView.findViewById(R.id.tv_status);
			hh.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			hh.time = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(hh);
		} else {
			hh = (FreeAllowanceHolder) convertView.getTag();
		}
		FreeAllowancesBean user = beans.get(position);

		// A new listener is set on every bind, so a recycled row dials for its current position.
		// It looks the bean up in beans at click time, so after setBeans it reads the replacement
		// list.
		hh.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows whose real phone is empty or null ignore taps. ACTION_DIAL opens the dialer
				// with the number filled in but does not place the call, and
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				if (!TextUtils.isEmpty(beans.get(position).getReal_phone())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("tel:" + beans.get(position).getReal_phone()));
					context.startActivity(intent);
				}

			}

		});

		hh.title.setText(user.getName());
		// The amount field shows the active merchant number and the time field shows the phone.
		hh.amount.setText(user.getActiveMerchantNo());
		hh.time.setText(user.getPhone());
		hh.status.setText(user.getStatus());

		return convertView;
	}

	public void setBeans(List<FreeAllowancesBean> beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}
}
