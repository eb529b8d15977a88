/*
 * Binds a list of strings into single-TextView rows. viewType, fixed at construction, picks one of
 * several row layouts and, for type 7, a smaller text size. Every layout must contain a
 * tv_textview, which is found once per new row and kept in the view tag. setItems replaces the
 * list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

	private List<String> items;
	private Context context;
	private LayoutInflater inflater;
	// selects the item layout used in getView
	private int viewType;

	public StringListAdapter(List<String> items, Context context, int viewType) {
		super();
		this.items = items;
		this.context = context;
		this.viewType = viewType;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<String> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class StringHolder {
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		StringHolder hh;

		if (convertView == null) {
			// Only types 1 to 9 pick a layout; 1 and 7 share item_string0, and 7 differs only by
			// the text size set below.
			if (viewType == 1) {
				convertView = inflater.inflate(R.layout.item_string0, null);
			} else if (viewType == 2) {
				convertView = inflater.inflate(R.layout.item_string2, null);
			} else if (viewType == 3) {
				convertView = inflater.inflate(R.layout.item_string3, null);
			} else if (viewType == 4) {
				convertView = inflater.inflate(R.layout.item_companystring, null);
			} else if (viewType == 5) {
				convertView = inflater.inflate(R.layout.item_string5, null);
			} else if (viewType == 6) {
				convertView = inflater.inflate(R.layout.item_string, null);
			} else if (viewType == 7) {
				convertView = inflater.inflate(R.layout.item_string0, null);
			} else if (viewType == 8) {
				convertView = inflater.inflate(R.layout.item_string8, null);
			} else if (viewType == 9) {
				convertView = inflater.inflate(R.layout.item_string9, null);
			}

			hh = new StringHolder();
			hh.text = (TextView) convertView.findViewById(R.id.tv_textview);
			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12sp. It is set only when the
			// row is created, because recycled rows keep it.
			if (viewType == 7) {
				hh.text.setTextSize(2, 12);
			}
			convertView.setTag(hh);
		} else {
			hh = (StringHolder) convertView.getTag();
		}
		String str = items.get(position);
		hh.text.setText(str);
		return convertView;
	}

}
