/*
 * Lists payment types from SuperAdapterSimple's items, one clickable name per row, with a cancel
 * view shown only on the last row. Taps go to the PayOptionListener given in the constructor. A
 * name tap sends that row's ZhifuTypeBean, and a cancel tap calls onCancel.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;

public class PayOptionsRecyclerAdapter extends SuperAdapterSimple<ZhifuTypeBean> {
    private Context context;
    private PayOptionListener listener;

    public PayOptionsRecyclerAdapter(Context context,PayOptionListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SuperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pay_select, parent, false);
        return new ViewHolder(view);
    }

    // 各页面实现的方法名不一：三组名字互相转交，调用总会到达页面自己写的那一个
    public interface PayOptionListener {
        /**
         * The defaults form two rings. One runs onOptionSelected, selectPayType, onPayTypeSelected
         * and back; the other runs onCancel, dismissPayTypeDialog, dismissPayDialog and back. An
         * implementation must override at least one method in each ring, or a call circles the
         * ring until the stack overflows.
         */
        default void onOptionSelected(ZhifuTypeBean payOption) { selectPayType(payOption); }
        default void onCancel() { dismissPayTypeDialog(); }
        default void selectPayType(ZhifuTypeBean payOption) { onPayTypeSelected(payOption); }
        default void dismissPayTypeDialog() { dismissPayDialog(); }
        default void onPayTypeSelected(ZhifuTypeBean payOption) { onOptionSelected(payOption); }
        default void dismissPayDialog() { onCancel(); }
    }

    public class ViewHolder extends SuperHolder {
        View itemView;
        TextView nameView;
        TextView cancelView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            nameView = itemView.findViewById(R.id.tv_textview);
            cancelView = itemView.findViewById(R.id.tv_cancle);
        }

        @Override
        public void bind(final int position) {
            // items is not null here, because getItemCount returns 0 while it is null, so no row
            // is bound.
            final ZhifuTypeBean item = items.get(position);
            nameView.setText(item.getName());

            // With three options, only position 2 shows cancel. Positions 0 and 1 use GONE, so the
            // hidden view takes no space.
            if (position == items.size()-1){
                cancelView.setVisibility(View.VISIBLE);
            }else {
                cancelView.setVisibility(View.GONE);
            }

            // Both listeners are set again on every bind, replacing the ones from the holder's
            // previous row, so a tap always reports the item bound last.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionSelected(item);

                }
            });
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                }
            });
        }
    }
}
