/*
 * Builds the tab cells (item_mainimg) for a home tab bar from HomeImgbean items, each with a label
 * and an icon. Items with no active image use local drawable resources, and items with one load
 * remote images through Universal Image Loader. A checked item is coloured from the statusColor
 * preference when it is set, and otherwise red_444. labelMode decides whether a checked remote
 * item shows its label.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.HomeImgbean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.SpUtils;

import java.util.List;

public class HomeTabAdapter extends BaseAdapter {

	private List<HomeImgbean> items;
	private Context context;
	/**
	 * 1 hides the label of a checked item that has an active image; any other value shows it.
	 */
	private int labelMode = 1;
	private LayoutInflater inflater;
	/**
	 * resetViewBeforeLoading is false, so a recycled icon keeps its old picture until the new one
	 * arrives instead of flashing the placeholder.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.zhanwei_shape)
			.showImageOnFail(R.drawable.zhanwei_shape).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false).resetViewBeforeLoading(false).build();

	public HomeTabAdapter(List<HomeImgbean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the value; the cells change on the next getView call.
	 */
	public void setLabelMode(int labelMode) {
		this.labelMode = labelMode;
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

	class HomeTabHolder {
		TextView label;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		HomeTabHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mainimg, null);
			hh = new HomeTabHolder();
			hh.label = (TextView) convertView.findViewById(R.id.tab_text);
			hh.icon = (ImageView) convertView.findViewById(R.id.tab_img);
			convertView.setTag(hh);
		} else {
			hh = (HomeTabHolder) convertView.getTag();
		}
		HomeImgbean item = items.get(position);
		// Local branch: the icon comes from the select or normal resource id, depending on the
		// check state.
		if (TextUtils.isEmpty(item.getActive_img())) {
			hh.label.setText(item.getText());

			if (item.isCheck()) {
				hh.icon.setImageResource(item.getRes_select_img());
				// The preference must hold a string that Color.parseColor accepts, such as
				// #FF4444; otherwise parseColor throws IllegalArgumentException.
				if (!TextUtils.isEmpty(SpUtils.getString(context, "statusColor"))) {
					String SchemeColor = SpUtils.getString(context, "statusColor");
					hh.label.setTextColor(Color.parseColor(SchemeColor));
				} else {
					hh.label.setTextColor(context.getResources().getColor(R.color.red_444));
				}
			} else {
				hh.label.setTextColor(context.getResources().getColor(R.color.bottom_textcolor_other));
				hh.icon.setImageResource(item.getRes_normal_img());
			}
		} else {

			if (item.isCheck()) {
				if (labelMode == 1) {
					hh.label.setVisibility(View.GONE);
				} else {
					hh.label.setVisibility(View.VISIBLE);
				}
				hh.label.setText(item.getActive_text());
				ImageLoader.getInstance().displayImage(item.getActive_img(), hh.icon, displayOptions);
				if (!TextUtils.isEmpty(SpUtils.getString(context, "statusColor"))) {
					String SchemeColor = SpUtils.getString(context, "statusColor");
					hh.label.setTextColor(Color.parseColor(SchemeColor));
				} else {
					hh.label.setTextColor(context.getResources().getColor(R.color.red_444));
				}
			} else {
				// Visibility is reset here because a recycled cell may have been hidden while it
				// was checked.
				hh.label.setVisibility(View.VISIBLE);
				hh.label.setText(item.getText());
				hh.label.setTextColor(context.getResources().getColor(R.color.bottom_textcolor_other));
				ImageLoader.getInstance().displayImage(item.getImg(), hh.icon, displayOptions);
			}

		}

		return convertView;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the shown cells update only when
	 * the view next asks for them.
	 */
	public void setItems(List<HomeImgbean> items) {
		this.items = items;
	}

}
