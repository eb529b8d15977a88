/*
 * Shows ServiceItemBean entries as grid cells. Each cell has an image loaded by Universal Image
 * Loader, a name, and a tag image shown only when the bean's hot value is 2. The constructor's
 * itemHeight sets the cell size. A positive value sets the cell and its right divider to that many
 * pixels and pushes the tag down from the top. Zero or less falls back to 85dp. The divider rules
 * assume three columns: every third cell hides its right divider, and the last three positions
 * hide their bottom divider.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ServiceItemBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class ServiceItemAdapter2 extends BaseAdapter {

	private Context context;
	//服务项
	private List<ServiceItemBean> items;
	//条目高度
	private int itemHeight = 0;
	
	/**
	 * itemHeight is used directly as a layout height, so it is in pixels. Zero or a negative value
	 * selects the 85dp fallback.
	 */
	public ServiceItemAdapter2(Context context,List<ServiceItemBean> items,int itemHeight) {
		this.context = context;
		this.itemHeight = itemHeight;
		this.items = items;
	}
	
	/**
	 * 设置数据
	 * @param items
	 */
	public void setItems(List<ServiceItemBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceItemViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service1, null);
			holder = new ServiceItemViewHolder();
			holder.serviceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_service);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_img);
			holder.tagImage = (ImageView) convertView.findViewById(R.id.img_biaoqian);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rightLine = (TextView) convertView.findViewById(R.id.tv_rightline);
			holder.bottomLine = (TextView) convertView.findViewById(R.id.tv_bottomline);
			convertView.setTag(holder);
		}else{
			holder = (ServiceItemViewHolder) convertView.getTag();
		}
		
		if(itemHeight>0){
			// The casts to RelativeLayout.LayoutParams depend on these views sitting in a
			// RelativeLayout inside item_service1. Any other parent type would throw
			// ClassCastException.
			LayoutParams layoutParams = (LayoutParams) holder.serviceLayout.getLayoutParams();
			layoutParams.height = itemHeight;
			holder.serviceLayout.setLayoutParams(layoutParams);
			
			LayoutParams linesLayoutParams = (LayoutParams) holder.rightLine.getLayoutParams();
			linesLayoutParams.height = itemHeight;
			holder.rightLine.setLayoutParams(linesLayoutParams);
			
			
			LayoutParams imageParams = (LayoutParams) holder.tagImage.getLayoutParams();
			// Example: itemHeight 300 on a screen where 35dp is 105 pixels gives 300/2-105 = 45 as
			// the top margin. A result of zero or less leaves the margin as inflated.
			int topMargin = itemHeight/2-DensityUtils2.dpToPx(context, 35.0F);
			if(topMargin>0){
				imageParams.topMargin = topMargin;
				holder.tagImage.setLayoutParams(imageParams);
			}
		}else{
			// With no height given, the cell and its right divider both fall back to 85dp.
			LayoutParams layoutParams = (LayoutParams) holder.serviceLayout.getLayoutParams();
			layoutParams.height = DensityUtils2.dpToPx(context, 85.0F);
			holder.serviceLayout.setLayoutParams(layoutParams);
			
			LayoutParams linesLayoutParams = (LayoutParams) holder.rightLine.getLayoutParams();
			linesLayoutParams.height = DensityUtils2.dpToPx(context, 85.0F);
			holder.rightLine.setLayoutParams(linesLayoutParams);
			
			
			LayoutParams imageParams = (LayoutParams) holder.tagImage.getLayoutParams();
			int topMargin = DensityUtils2.dpToPx(context, 0.0F);
			if(topMargin>0){
				imageParams.topMargin = topMargin;
				holder.tagImage.setLayoutParams(imageParams);
			}
		}
		// getItem returns Object, so the bean is cast back before reading it.
		ServiceItemBean bean = (ServiceItemBean) getItem(position);
		ImageLoader.getInstance().displayImage(bean.getImage(), holder.itemImage);
		holder.nameView.setText(bean.getName());
		// Only a hot value of exactly 2 shows the tag. Both branches set visibility, so recycled
		// cells never keep a stale tag.
		if(bean.getHot()==2){
			//热门
			holder.tagImage.setImageResource(R.drawable.icon_remen);
			holder.tagImage.setVisibility(View.VISIBLE);
		}else{
			//不显示
			holder.tagImage.setVisibility(View.GONE);
		}
		
		// Example: positions 2, 5 and 8 end their rows, so their right divider is hidden and every
		// other cell shows it.
		if(position%3==2){
			holder.rightLine.setVisibility(View.GONE);
		}else{
			holder.rightLine.setVisibility(View.VISIBLE);
		}
		// Example: with 10 items, size-4 is 6, so positions 7, 8 and 9 hide their bottom divider.
		// With 2 items the threshold is -2, so both hide it.
		if(position>(items.size()-4)){
			holder.bottomLine.setVisibility(View.GONE);
		}else{
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ServiceItemViewHolder{
		RelativeLayout serviceLayout;
		ImageView itemImage;
		ImageView tagImage;
		TextView nameView;
		TextView rightLine;
		TextView bottomLine;
	}

}
