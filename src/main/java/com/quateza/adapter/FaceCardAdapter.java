/*
 * Shows FaceCardListBean.ListBean entries as rows with a name, an icon that Glide loads from the
 * bean's ico value, and a selection mark. The mark is visible only when the bean's select flag is
 * true. Selection lives in the beans, not in the adapter. To change the marks, update the flags
 * and then call notifyDataSetChanged, or pass a list to setFaceCards, which redraws. Rows cache
 * their views in a holder stored in the tag, so recycled rows skip findViewById.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.FaceCardListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class FaceCardAdapter extends BaseAdapter {

	private List<FaceCardListBean.ListBean> faceCards;
	private Context context;
	private LayoutInflater inflater;
	private int selected = 0;

	private int mode;

	public FaceCardAdapter(List<FaceCardListBean.ListBean> faceCards, Context context, int mode) {
		this.faceCards = faceCards;
		this.context = context;
		this.mode = mode;
		// One inflater is built here and reused for every new row.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * @param faceCards the faceCards to set
	 */
	public void setFaceCards(List<FaceCardListBean.ListBean> faceCards) {
		this.faceCards = faceCards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return faceCards.size();
	}

	@Override
	public Object getItem(int position) {
		return faceCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceCardViewHolder holder;
		if(convertView==null){
			holder = new FaceCardViewHolder();
			convertView = inflater.inflate(R.layout.item_face_card_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_textview);
			holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		}else{
			holder = (FaceCardViewHolder) convertView.getTag();
		}
		FaceCardListBean.ListBean bean = faceCards.get(position);
		holder.nameView.setText(bean.getName());

		// Runs on every bind, recycled rows included. Glide replaces any earlier request aimed at
		// the same ImageView, so a recycled row does not end up showing the previous bean's icon.
		Glide.with(context).load(bean.getIco()).into(holder.imageView);

		// Visibility is set in both branches because rows are recycled. Without the else, a reused
		// row would keep the mark left by an earlier selected bean.
		if ( bean.isSelect() ) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class FaceCardViewHolder {
		TextView nameView;
		ImageView selectView;
		ImageView imageView;
		LinearLayout container;
	}

}
