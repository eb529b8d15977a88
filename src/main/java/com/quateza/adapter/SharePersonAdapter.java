/*
 * Shows SharePerson entries as item_shareuser rows listing name, phone, status and active merchant
 * number. The four TextViews are looked up once per new row and kept in a SharePersonHolder tag.
 * setPersons replaces the backing list and asks the attached view to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.SharePerson;
import com.quateza.dsmobleps.R;

import java.util.List;

public class SharePersonAdapter extends BaseAdapter {

	/**
	 * Must be non-null, because getCount calls size directly.
	 */
	private List<SharePerson> persons;
	private Context context;
	private LayoutInflater inflater;

	public SharePersonAdapter(List<SharePerson> persons, Context context) {
		super();
		this.persons = persons;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setPersons(List<SharePerson> persons) {
		this.persons = persons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int index) {
		return persons.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are positions, so they do not stay stable across setPersons; an item's id changes
		// when rows are inserted before it.
		return index;
	}

	class SharePersonHolder {
		TextView name, phone, status, amount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		SharePersonHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shareuser, null);
			hh = new SharePersonHolder();
			hh.name = (TextView) convertView.findViewById(R.id.tv_name);
			hh.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			hh.status = (TextView) convertView.findViewById(R.id.tv_status);
			hh.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(hh);
		} else {
			hh = (SharePersonHolder) convertView.getTag();
		}
		SharePerson user = persons.get(position);

		hh.name.setText(user.getName());
		hh.phone.setText(user.getPhone());
		hh.status.setText(user.getStatus());
		// The amount field shows getActiveMerchantNo.
		hh.amount.setText(user.getActiveMerchantNo());
		return convertView;
	}
}
