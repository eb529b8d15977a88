/*
 * Binds a list of CardListBean entries into item_mycard rows for an AdapterView. Each row's views
 * are found once and kept in a CardHolder stored as the view tag. Each row shows the bank name and
 * user name, a logo loaded asynchronously by Universal Image Loader, and card text chosen by
 * layoutMode. updateData swaps the list and the mode together and then requests a redraw, so
 * getView reads a matching pair. Row backgrounds cycle through four drawables by position.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

	private List<CardListBean> cards;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Defaults to 2, the branch that shows the end card number and the card message.
	 */
	private int layoutMode = 2;
	/**
	 * Shared by all rows: logos are cached in memory and on disk, and the placeholder shows while
	 * loading and on failure. resetViewBeforeLoading clears a recycled ImageView so an earlier
	 * card's logo does not linger.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.zhanwei_avater_new)
			.showImageOnFail(R.drawable.zhanwei_avater_new).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).build();

	public CardListAdapter(List<CardListBean> cards, Context context) {
		super();
		this.cards = cards;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void updateData(List<CardListBean> cards, int mode) {
		this.cards = cards;
		this.layoutMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int index) {
		return cards.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class CardHolder {
		LinearLayout cardBackground;
		ImageView logo;
		TextView bankName, cardNumber, cardInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		CardHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mycard, null);
			hh = new CardHolder();
			hh.cardBackground = (LinearLayout) convertView.findViewById(R.id.ll_cardbg);
			hh.logo = (ImageView) convertView.findViewById(R.id.img_logo);
			hh.bankName = (TextView) convertView.findViewById(R.id.tv_bankName);
			hh.cardNumber = (TextView) convertView.findViewById(R.id.tv_bankNum);
			hh.cardInfo = (TextView) convertView.findViewById(R.id.tv_cardInfo);
			convertView.setTag(hh);
		} else {
			hh = (CardHolder) convertView.getTag();
		}
		CardListBean ite = cards.get(position);

		hh.bankName.setText(ite.getBankName() + "　" + ite.getUname());

		ImageLoader.getInstance().displayImage(ite.getLogo(), hh.logo, displayOptions);
		// Mode 1 shows getShowCard and hides cardInfo, although its text is still set. Any other
		// mode shows getEndCard with the card message visible.
		if (layoutMode == 1) {
			hh.cardInfo.setText("每月" + ite.getDate() + "号");
			hh.cardNumber.setText(ite.getShowCard());
			hh.cardInfo.setVisibility(View.GONE);
		} else {
			hh.cardInfo.setText(ite.getCardMess());
			hh.cardNumber.setText(ite.getEndCard());
			hh.cardInfo.setVisibility(View.VISIBLE);
		}
		// Backgrounds repeat every four rows: position 5 gives 5 % 4 = 1, so hisbg3, while
		// positions 0, 4 and 8 get hisbg4.
		if (position % 4 == 0) {
			hh.cardBackground.setBackgroundResource(R.drawable.hisbg4);
		} else if (position % 4 == 1) {
			hh.cardBackground.setBackgroundResource(R.drawable.hisbg3);
		} else if (position % 4 == 2) {
			hh.cardBackground.setBackgroundResource(R.drawable.hisbg1);
		} else if (position % 4 == 3) {
			hh.cardBackground.setBackgroundResource(R.drawable.hisbg2);
		}

		return convertView;
	}

}
