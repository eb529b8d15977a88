/*
 * Shows ScoreBean entries as score-history rows in the item_signcoupon layout, each with a title,
 * a time and an amount with a leading plus sign. The layout's second title and money fields are
 * hidden on every bind, so only the point field carries the amount. Data comes from the list
 * passed to the constructor or to setScores, which redraws. getView reads that list by position.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.ScoreBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private List<ScoreBean> scores;
	private Context context;
	private LayoutInflater inflater;
	
	public ScoreAdapter(List<ScoreBean> scores,Context context){
		this.scores = scores;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * @param scores
	 *            the scores to set
	 */
	public void setScores(List<ScoreBean> scores) {
		this.scores = scores;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreViewHolder holder;
		if(convertView==null){
			// The holder caches all five TextViews, including the two that are always hidden, so
			// each bind can reach them through the tag.
			convertView = inflater.inflate(R.layout.item_signcoupon,  null);
			holder = new ScoreViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time); 
			holder.couponMoneyView = (TextView) convertView.findViewById(R.id.tv_couponMoney); 
			holder.couponPointView = (TextView) convertView.findViewById(R.id.tv_couponPoint); 
			holder.title1View = (TextView) convertView.findViewById(R.id.tv_title1); 
			convertView.setTag(holder);
		}else{
			holder = (ScoreViewHolder) convertView.getTag();
		}
		// These are hidden on every bind, not only when the row is inflated, so a recycled row
		// also keeps them gone.
		holder.title1View.setVisibility(View.GONE);
		holder.couponMoneyView.setVisibility(View.GONE);
		ScoreBean score = scores.get(position);
		holder.titleView.setText(score.getTitle());
		holder.timeView.setText(score.getTime());
		// Example: an amount of 20 gives " +20", with a leading space before the plus sign. The
		// value is joined by string concatenation with no number formatting.
		String amount = " +"+score.getScoresAmount();
		// The text goes through Html.fromHtml, so any markup in the amount string is rendered
		// rather than shown literally.
		holder.couponPointView.setText(Html.fromHtml(amount));
		return convertView;
	}
	
	class ScoreViewHolder{
		TextView titleView;
		TextView title1View;
		TextView timeView;
		TextView couponPointView;
		TextView couponMoneyView;
	}

}
