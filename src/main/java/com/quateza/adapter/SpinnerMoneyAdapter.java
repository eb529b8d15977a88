/*
 * Feeds a spinner with money strings, one TextView per row. The holder attaches itself to the
 * row's tag when it is created, so getView always reads it from there.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

import java.util.List;

public class SpinnerMoneyAdapter extends BaseAdapter {

    private Context context;

    private List<String> moneys;

    private LayoutInflater inflater;

    class MoneyViewHolder {
         TextView moneyText;

        /**
         * Looks up the text view once and stores this holder as the view's tag; getView relies on
         * that to find the holder again.
         */
        public MoneyViewHolder(View view){
             moneyText= (TextView) view.findViewById(R.id.tv_money);
            view.setTag(this);
        }
    }


    public SpinnerMoneyAdapter(Context context, List<String> moneys) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.moneys=moneys;
    }

    @Override
    public int getCount() {
        return moneys.size();
    }

    /**
     * Returns String instead of Object, so callers get the value without a cast.
     */
    @Override
    public String getItem(int position) {
        return moneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_spinner_money,null);
            // the holder stores itself as the view's tag
            new MoneyViewHolder(convertView);
        }
        MoneyViewHolder holder=(MoneyViewHolder)convertView.getTag();
        String money=moneys.get(position);
        // String.valueOf turns a null entry into the text null instead of throwing.
        holder.moneyText.setText(String.valueOf(money));
        return convertView;
    }
}
