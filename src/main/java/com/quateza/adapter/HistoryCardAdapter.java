/*
 * Shows TestCardBean history entries, one per row. Each row has a logo loaded from a URL by
 * Universal Image Loader, plus the bank name, card text, query time and message. The row
 * background cycles through four drawables by position. Rows come from item_history and are
 * recycled through a HistoryHolder tag. setCards replaces the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.TestCardBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class HistoryCardAdapter extends BaseAdapter {

    private Context context;
    private List<TestCardBean> cards ;

    /**
     * cards must not be null, since getCount calls size() on it.
     */
    public HistoryCardAdapter(Context context, List<TestCardBean> cards){
        this.context = context;
        this.cards = cards;
    }

    public void setCards(List<TestCardBean> cards){
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistoryHolder holder = null;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_history,null);
            holder = new HistoryHolder();
            holder.serviceLayout = (RelativeLayout) view.findViewById(R.id.ll_service);
            holder.logoImage = (ImageView) view.findViewById(R.id.img_logo);
            holder.bankNameText = (TextView) view.findViewById(R.id.tv_bankName);
            holder.orderText = (TextView) view.findViewById(R.id.tv_orderNumber);
            holder.cardNumberText = (TextView) view.findViewById(R.id.tv_bankNum);
            holder.timeText = (TextView) view.findViewById(R.id.tv_searchTime);
            view.setTag(holder);
        }else {
            holder = (HistoryHolder) view.getTag();
        }

        // Reads through getItem and casts, which yields the same element as cards.get(i).
        TestCardBean item = (TestCardBean) getItem(i);

        // The image is loaded asynchronously into the holder's ImageView, so a recycled row gets
        // the new entry's logo once it has loaded.
        ImageLoader.getInstance().displayImage(item.getLogo(),holder.logoImage);

        holder.bankNameText.setText(item.getBankName());
        holder.cardNumberText.setText(item.getCard());
        holder.timeText.setText("查询时间："+item.getTime());
        holder.orderText.setText(item.getMsg());

        // i is never negative, so j is 0 to 3 and one branch always runs, and a recycled row
        // always gets a fresh background. Example: positions 0 to 5 get hisbg1, hisbg2, hisbg3,
        // hisbg4, hisbg1 and hisbg2.
        int j = i % 4;
        if(j == 0){
            holder.serviceLayout.setBackgroundResource(R.drawable.hisbg1);
        }else if(j == 1){
            holder.serviceLayout.setBackgroundResource(R.drawable.hisbg2);
        }else if(j == 2){
            holder.serviceLayout.setBackgroundResource(R.drawable.hisbg3);
        }else if(j == 3){
            holder.serviceLayout.setBackgroundResource(R.drawable.hisbg4);
        }

        return view;
    }

    class HistoryHolder{
        ImageView logoImage;
        TextView bankNameText;
        TextView orderText;
        TextView cardNumberText;
        TextView timeText;
        RelativeLayout serviceLayout;
    }
}
