/*
 * Lists upgrade items from UserUpgradeBean, each row with an image, name, price and a Spinner of
 * quantity options fed by SpinnerMoneyAdapter. Selecting a quantity multiplies the item's price by
 * it. The total and the chosen quantity string are then reported to the listener registered
 * through setListener. The listener must be set before any quantity is selected.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.UserUpgradeBean;
import com.quateza.dsmobleps.R;

import java.text.DecimalFormat;
import java.util.List;

public class PosUpgradeAdapter extends BaseAdapter {
    private Context context;
    private List<UserUpgradeBean.PosListBean> positions;
    private LayoutInflater inflater;
    /**
     * Holds only the spinner adapter built for the most recently bound row, since each getView
     * call replaces it.
     */
    private SpinnerMoneyAdapter numberAdapter;
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");

    public PosUpgradeAdapter(List<UserUpgradeBean.PosListBean> positions, Context context) {
        this.positions = positions;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder2;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pos_new, null);
            holder2 = new ViewHolder2();
            holder2.imageView = (ImageView) convertView.findViewById(R.id.pos_img);
            holder2.moneyView = (TextView) convertView.findViewById(R.id.pos_money);
            holder2.nameView = (TextView) convertView.findViewById(R.id.pos_name);
            holder2.numSpinner = (Spinner) convertView.findViewById(R.id.pos_num);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }
        final UserUpgradeBean.PosListBean posListBean = positions.get(position);
        ImageLoader.getInstance().displayImage(posListBean.getImg(), holder2.imageView);
        holder2.nameView.setText(posListBean.getName());
        // The price string is shown as received, prefixed with the yen sign and not reformatted.
        holder2.moneyView.setText("¥" + posListBean.getMoney());
        // A new spinner adapter is built from the item's quantity list on each bind, so a recycled
        // row's spinner always offers its current item's options.
        numberAdapter = new SpinnerMoneyAdapter(context,posListBean.getNumber());
        holder2.numSpinner.setAdapter(numberAdapter);
        holder2.numSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {
                // Price and chosen quantity are both strings parsed as doubles; for example, a
                // price of "99.00" and a quantity of "3" give 297.0. A non-numeric string throws
                // NumberFormatException here.
                double money = Double.parseDouble(posListBean.getMoney()) * Double.parseDouble(posListBean.getNumber().get(position2));
                // Passes the raw quantity string alongside the computed total.
                listener.onSelected(money, posListBean.getNumber().get(position2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return convertView;
    }

    class ViewHolder2 {
        ImageView imageView;
        TextView nameView;
        TextView moneyView;
        Spinner numSpinner;
    }

    private OnPosSelectedListener listener;

    public interface OnPosSelectedListener {
        void onSelected(double totalMoney, String number);
    }

    public void setListener(OnPosSelectedListener listener) {
        this.listener = listener;
    }
}
