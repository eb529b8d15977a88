/*
 * Shows each CityBean in a list widget as a text row with the city's name. The adapter keeps the
 * list it is given by reference, and getCount, getItem and getView all read from it by position.
 * Calling setCities replaces that list and tells the widget to redraw. Each new row stores a
 * holder in its tag, so recycled rows reuse the cached TextView and skip findViewById.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.CityBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private List<CityBean> cities;
	private Context context;
	private int selected = 0;
	
	/**
	 * The list is stored as given, not copied. A null list would make getCount throw on size().
	 */
	public CityAdapter(List<CityBean> cities,Context context){
		this.cities = cities;
		this.context = context;
	}
	
	/**
	 * @param cities the cities to set
	 */
	public void setCities(List<CityBean> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id no longer matches the same city after setCities
		// changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if(convertView==null){
			holder = new CityViewHolder();
			// Inflated only when there is no recycled view. The holder goes into the tag, so later
			// binds of this row read its TextView from there.
			convertView = View.inflate(context, R.layout.item_string0, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_textview);
			convertView.setTag(holder);
		}else{
			holder = (CityViewHolder) convertView.getTag();
		}
		CityBean city = cities.get(position);
		holder.nameView.setText(city.getName());
		// Padding is set again on every bind, converted from dp to pixels: 40 left, 10 top, 30
		// right, 10 bottom.
		holder.nameView.setPadding(DensityUtils2.dpToPx(context, 40.0F), DensityUtils2.dpToPx(context, 10.0F), DensityUtils2.dpToPx(context, 30.0F), DensityUtils2.dpToPx(context, 10.0F));
		return convertView;
	}
	
	class CityViewHolder{
		TextView nameView;
	}

	/**
	 * @return the cities
	 */
	public List<CityBean> getCities() {
		return cities;
	}
	
}
