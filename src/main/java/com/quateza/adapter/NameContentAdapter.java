/*
 * Shows NameContent name/value pairs as two-text rows. The type fixed in the constructor picks the
 * layout and the style of the value. Type 0 inflates item_dailishang and every other type inflates
 * item_dailishang1. Type 2 also underlines the value via HTML when the bean's id is 1 or 2, and
 * paints it in maincolor. Types 0, 1 and any others paint it in fra_textcolor. setContents swaps
 * the shared list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.NameContent;
import com.quateza.dsmobleps.R;

import java.util.List;

public class NameContentAdapter extends BaseAdapter {

	private List<NameContent> contents;
	private Context context;
	private LayoutInflater inflater;
	//0:item_dailishang布局，其他:item_dailishang1布局，2:内容带下划线
	private int type = 0;
	
	public NameContentAdapter(List<NameContent> contents,Context context,int type){
		this.contents = contents;
		this.context = context;
		this.type = type;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(List<NameContent> contents) {
		this.contents = contents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NameContentViewHolder holder;
		if(convertView==null){
			// The layout is picked only when a row is first inflated. Because type never changes
			// after construction, recycled rows always have the right layout.
			if(type==0){
				convertView = inflater.inflate(R.layout.item_dailishang, null);
			}else{
				convertView = inflater.inflate(R.layout.item_dailishang1, null);
			}
			holder = new NameContentViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		}else{
			holder = (NameContentViewHolder) convertView.getTag();
		}
		NameContent content = contents.get(position);
		holder.nameView.setText(content.getName());
		
		// The plain value is set first. Type 2 rows whose id is neither 1 nor 2 still show it, in
		// the main color but without an underline.
		holder.valueView.setText(content.getContent());
		if(type==2){
			if(content.getId()==1){
				// Example: a content of 123 with id 1 becomes "<u>123</u>" followed by a fixed
				// bracketed note. Html.fromHtml renders that as an underlined 123 and then the
				// note. Id 2 uses the same pattern with a different note.
				String contentS = "<u>"+content.getContent()+"</u> (点击拨打)";
				holder.valueView.setText(Html.fromHtml(contentS));
			}else if(content.getId()==2){
				String contentS = "<u>"+content.getContent()+"</u> (点击跳转QQ)";
				holder.valueView.setText(Html.fromHtml(contentS));
			}
			// A text color is set on every bind in every branch, so a recycled row never keeps a
			// color from another item.
			holder.valueView.setTextColor(context.getResources().getColor(R.color.maincolor));
		}else if(type==1){
			holder.valueView.setTextColor(context.getResources().getColor(R.color.fra_textcolor));
		}else{
			holder.valueView.setText(content.getContent());
			holder.valueView.setTextColor(context.getResources().getColor(R.color.fra_textcolor));
		}
		return convertView;
	}
	
	class NameContentViewHolder{
		TextView nameView;
		TextView valueView;
	}

}
