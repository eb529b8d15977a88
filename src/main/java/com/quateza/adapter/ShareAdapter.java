/*
 * Builds the entries for a share panel as two parallel lists, drawable ids and label strings,
 * matched by index. loadItems clears both lists, fills them for the given type and notifies
 * observers. The constructor calls it once, and it can be called again to switch sets. Type 2
 * gives the wechat and friend entries. Type 4 adds qq and qqzone after those. Types 5 and 6 add a
 * fifth entry after the type 4 set: share_down with a literal label, or share_code. Any other type
 * leaves the panel empty. getView reads icon and label at the same position.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Both lists must stay the same length and in the same order. getCount uses icons, but getView
	 * indexes labels with the same position.
	 */
	private List<Integer> icons = new ArrayList<Integer>();
	private List<String> labels = new ArrayList<String>();
	/**
	 * Only the constructor sets this field. A later call to loadItems with another type does not
	 * update it.
	 */
	private int shareType = 0;
	
	public ShareAdapter(Context context,int shareType) {
		this.context = context;
		this.shareType = shareType;
		// loadItems reads string resources through context, so context has to be assigned before
		// this call.
		loadItems(shareType);
	}
	
	public void loadItems(int type) {
		icons.clear();
		labels.clear();
		switch (type) {
		case 2:
			icons.add(R.drawable.wechat);
			labels.add(context.getResources().getString(R.string.share_wx));
			icons.add(R.drawable.friend);
			labels.add(context.getResources().getString(R.string.share_wxpyq));
			break;
		case 5:
			icons.add(R.drawable.wechat);
			labels.add(context.getResources().getString(R.string.share_wx));
			icons.add(R.drawable.friend);
			labels.add(context.getResources().getString(R.string.share_wxpyq));
			icons.add(R.drawable.qq);
			labels.add(context.getResources().getString(R.string.share_qq));
			icons.add(R.drawable.qqzone);
			labels.add(context.getResources().getString(R.string.share_qqkj));
			icons.add(R.drawable.share_down);
			// Unlike the other entries, this label is a literal string, not a string resource.
			labels.add("下载海报");
			break;
		case 6:
			icons.add(R.drawable.wechat);
			labels.add(context.getResources().getString(R.string.share_wx));
			icons.add(R.drawable.friend);
			labels.add(context.getResources().getString(R.string.share_wxpyq));
			icons.add(R.drawable.qq);
			labels.add(context.getResources().getString(R.string.share_qq));
			icons.add(R.drawable.qqzone);
			labels.add(context.getResources().getString(R.string.share_qqkj));
			icons.add(R.drawable.share_code);
			labels.add(context.getResources().getString(R.string.share_erweima));
			break;
		case 4:
			icons.add(R.drawable.wechat);
			labels.add(context.getResources().getString(R.string.share_wx));
			icons.add(R.drawable.friend);
			labels.add(context.getResources().getString(R.string.share_wxpyq));
			icons.add(R.drawable.qq);
			labels.add(context.getResources().getString(R.string.share_qq));
			icons.add(R.drawable.qqzone);
			labels.add(context.getResources().getString(R.string.share_qqkj));
			break;
		// Unknown types leave both lists empty, so getCount returns 0 and no items are shown.
		default:
			break;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed drawable id, not the label. Callers that need the label must look it
		// up by position.
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share2, null);
			holder = new ShareViewHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_imgName);
			convertView.setTag(holder);
		}else{
			holder = (ShareViewHolder) convertView.getTag();
		}
		// The icon and label are set again on every bind, so recycled rows always show the entry
		// at their current position.
		holder.logoView.setImageResource(icons.get(position));
		holder.nameView.setText(labels.get(position));
		return convertView;
	}

	class ShareViewHolder{
		ImageView logoView;
		TextView nameView;
	}
	
}
