/*
 * Shows TestCardBean records as rows with a name, a number after a fixed label, a time and a
 * status message. The message is painted colorPrimary_a when the bean's status is 2, and
 * main_textcolor for any other status. setTestCards swaps the list and redraws. Each row caches
 * its four TextViews in a holder stored in the tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.TestCardBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class TestCardAdapter extends BaseAdapter {

	private List<TestCardBean> testCards;
	private Context context;
	
	public TestCardAdapter(Context context,List<TestCardBean> testCards) {
		this.context = context;
		this.testCards = testCards;
	}
	
	/**
	 * 设置数据
	 * @param testCards
	 */
	public void setTestCards(List<TestCardBean> testCards) {
		this.testCards = testCards;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return testCards.size();
	}

	@Override
	public Object getItem(int position) {
		return testCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TestCardViewHolder holder;
		if(convertView==null){
			// The layout is inflated with no parent. The lookups below depend on item_evaluation
			// containing these four ids.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluation, null);
			holder = new TestCardViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.orderNoView = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		}else{
			holder = (TestCardViewHolder) convertView.getTag();
		}
		// getItem returns Object, so the result is cast back to the bean type.
		TestCardBean bean = (TestCardBean) getItem(position);
		// TextUtils.isEmpty covers both null and "", so the view gets an empty string instead of
		// null.
		holder.nameView.setText(TextUtils.isEmpty(bean.getName())?"":bean.getName());
		// Example: a number of 1024 shows as the fixed label followed directly by 1024. The number
		// is joined by string concatenation.
		holder.orderNoView.setText("编号:"+bean.getNo());
		holder.timeView.setText(bean.getTime());
		holder.typeView.setText(bean.getMsg());
		
		// The color is set in both branches so a recycled row never keeps the previous record's
		// status color.
		if(bean.getStatus()==2){
			holder.typeView.setTextColor(context.getResources().getColor(R.color.colorPrimary_a));
		}else{
			holder.typeView.setTextColor(context.getResources().getColor(R.color.main_textcolor));
		}
		return convertView;
	}
	
	class TestCardViewHolder{
		TextView nameView;
		TextView typeView;
		TextView orderNoView;
		TextView timeView;
	}

}
