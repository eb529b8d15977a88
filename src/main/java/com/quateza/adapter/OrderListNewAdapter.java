/*
 * Binds order records to cards showing order number, status, amount, bank, a logo and up to two
 * key-value details. Logos are loaded through Universal Image Loader with options built once in
 * the constructor. When an order has no image, a placeholder drawable is shown instead. The status
 * text also picks the status colour. setOrders replaces the list and redraws everything; until it
 * is called the adapter is empty.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.OrderListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class OrderListNewAdapter extends RecyclerView.Adapter<OrderListNewAdapter.OrderViewHolder> {
    private List<OrderListBean> orders;
    private DisplayImageOptions displayOptions;

    private Context context;
    private LayoutInflater inflater;

    public OrderListNewAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Memory and disc caching are off, so each bind fetches the image again. The placeholder
        // shows while loading and on failure. resetViewBeforeLoading clears a reused row's old
        // image first. RGB_565 uses two bytes per pixel and has no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageOnLoading(R.drawable.zhanwei_avater_new)
                .showImageOnFail(R.drawable.zhanwei_avater_new)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_list_new, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        holder.orderNoView.setText("订单号："+orders.get(position).getNo());
        holder.statusView.setText(orders.get(position).getStatus());
        holder.moneyView.setText(orders.get(position).getMoney());

        // An empty or null image value skips the loader and sets the placeholder directly, so a
        // recycled row never keeps an earlier order's logo.
        if (TextUtils.isEmpty(orders.get(position).getImage())){
            holder.logoView.setImageResource(R.drawable.zhanwei_avater_new);
        }else {
            ImageLoader.getInstance().displayImage(orders.get(position).getImage(), holder.logoView, displayOptions);
        }


        // Only the exact status text "已支付" turns green_a1. Every other status, null included, is
        // shown in red_444.
        if ("已支付".equals(orders.get(position).getStatus())){
            holder.statusView.setTextColor(context.getResources().getColor(R.color.green_a1));
        }else {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.red_444));
        }

        // Bank name and card are joined with no separator, and a null part is printed as "null".
        holder.bankNameView.setText(orders.get(position).getBankName()+orders.get(position).getBankCard());

        // getArray_data must not be null. Entries with an empty key or value are skipped. Entry 0
        // goes to timeView; every later valid entry overwrites typeView, so the last one wins.
        // Example: three valid entries put entry 0 in timeView and entry 2 in typeView. A view
        // that no entry writes is left empty.
        holder.timeView.setText("");
        holder.typeView.setText("");
        for (int i=0; i<orders.get(position).getArray_data().size(); i++){
            if (TextUtils.isEmpty(orders.get(position).getArray_data().get(i).getKey()))
                continue;
            if (TextUtils.isEmpty(orders.get(position).getArray_data().get(i).getVal()))
                continue;
            // The test is on the index, not on a count of valid entries. If entry 0 is skipped,
            // entry 1 goes to typeView and timeView stays empty.
            if (i == 0){
                // Key and value are joined by a full-width colon. For example, key "A" and value
                // "B" show "A：B".
                holder.timeView.setText(orders.get(position).getArray_data().get(i).getKey()+"："+orders.get(position).getArray_data().get(i).getVal());
            }else {
                holder.typeView.setText(orders.get(position).getArray_data().get(i).getKey()+"："+orders.get(position).getArray_data().get(i).getVal());
            }
        }
    }

    /**
     * The given list is kept as is rather than copied; passing null empties the adapter.
     */
    public void setOrders(List<OrderListBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Looks up each card view by id once, when the row is inflated.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView orderNoView;
        TextView statusView;
        TextView moneyView;
        TextView timeView;
        TextView typeView;
        TextView bankNameView;
        LinearLayout typeLayout;
        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.img_logo);
            orderNoView = itemView.findViewById(R.id.tv_orderNo);
            statusView = itemView.findViewById(R.id.tv_status);
            moneyView = itemView.findViewById(R.id.tv_orderMoney);
            timeView = itemView.findViewById(R.id.tv_time);
            typeView = itemView.findViewById(R.id.tv_type);
            bankNameView = itemView.findViewById(R.id.tv_bank_name);
            typeLayout = itemView.findViewById(R.id.ll_type);
        }
    }
}
