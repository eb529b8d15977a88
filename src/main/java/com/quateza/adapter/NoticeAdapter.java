/*
 * Shows a fixed array of notice strings, one per item_notice row, with each row's TextView found
 * once and kept in a NoticeHolder on the view tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

public class NoticeAdapter extends BaseAdapter {

	/**
	 * Set only in the constructor and must be non-null, since getCount reads its length.
	 */
	private String[] notices;
	private Context context;
	private LayoutInflater inflater;

	public NoticeAdapter(String[] notices, Context context) {
		super();
		this.notices = notices;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notices.length;
	}

	@Override
	public Object getItem(int index) {
		return notices[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class NoticeHolder {
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		NoticeHolder hh;

		// Only a new row is inflated and searched. A recycled row already carries its holder, so
		// only the text is replaced.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_notice, null);
			hh = new NoticeHolder();
			hh.text = (TextView) convertView.findViewById(R.id.tv_notice);
			convertView.setTag(hh);
		} else {
			hh = (NoticeHolder) convertView.getTag();
		}
		String str = notices[position];
		hh.text.setText(str);
		return convertView;

	}

}
