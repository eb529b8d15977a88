/*
 * Shows a row of selectable device cards, each with a title and an image loaded by Glide, marking
 * the one whose bean is selected with a tick icon. Selection lives in the beans' selected flag:
 * the constructor selects item 0, and a tap (only when there is more than one item) reports the
 * position to the StatusListener, moves the selection there and redraws every row. A listener must
 * be set before the first tap.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.DepositPageBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;

import java.util.List;

public class DepositRvAdapter extends RecyclerView.Adapter<DepositRvAdapter.DepositViewHolder> {
    private Context context;
    private List<DepositPageBean.DataBean.PosListBean> items;
    protected StatusListener listener;

    public DepositRvAdapter(Context context, List<DepositPageBean.DataBean.PosListBean> items) {
        this.context = context;
        this.items = items;
        // Starts with the first item selected; an empty list leaves nothing selected, and items
        // must be non-null here because selectItem iterates it.
        selectItem(0);
    }

    @Override
    public int getItemCount() {
        // No null check here, unlike the other adapters, so the list passed to the constructor
        // must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DepositViewHolder holder, final int position) {
        holder.posTitleView.setText(items.get(position).getTitle());
        Glide.with(context).asDrawable().load(items.get(position).getImg_url()).into(holder.posImageView);
        if (items.get(position).isSelected()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        if (items != null){
            // Taps are wired only when there are two or more cards; with a single card the tick is
            // hidden and no listener is set, so it can't be reselected.
            if (items.size() > 1){
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called before the selection changes and is used without
                        // a null check, so setListener must have been called first.
                        listener.onCode(position);
                        selectItem(position);
                        // Redraws every row so the previously selected card loses its tick and the
                        // tapped one gains it.
                        notifyDataSetChanged();
                    }
                });
            }else{
                holder.selectIcon.setVisibility(View.GONE);
            }
        }else{
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public DepositViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_depost_page, parent, false);
        return new DepositViewHolder(view);
    }

    public class DepositViewHolder extends RecyclerView.ViewHolder {
        ImageView posImageView;
        TextView posTitleView;
        LinearLayout container;
        ImageView selectIcon;

        public DepositViewHolder(@NonNull View itemView) {
            super(itemView);
            posImageView = itemView.findViewById(R.id.iv_pos);
            posTitleView = itemView.findViewById(R.id.tv_pos);
            container = itemView.findViewById(R.id.ll_pos);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }

    /**
     * 设置选中的item
     *
     * @param index
     */
    private void selectItem(int index) {
        // Leaves exactly one item selected when index is in range; for index 2 in a list of four,
        // items 0, 1 and 3 are cleared and item 2 is set, while an out-of-range index clears all.
        for (int i = 0; i < items.size(); i++) {
            if (i == index) {
                items.get(i).setSelected(true);
            } else {
                items.get(i).setSelected(false);
            }
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
