/*
 * Shows skill entries, each row with a title and an icon loaded through Glide, and reports a
 * tapped row's position to a StatusListener. The list passed in, or given later to setItems, is
 * kept as is rather than copied. setItems swaps the list and redraws every row.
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
import com.quateza.bean.MarketSkillBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;

import java.util.List;

public class MarketSkillAdapter extends RecyclerView.Adapter<MarketSkillAdapter.ViewHolder> {

    /**
     * Must not be null, since getItemCount calls size on it with no check.
     */
    private List<MarketSkillBean.DataBean.ListBean> items;
    private Context context;

    protected StatusListener itemClickListener;

    public MarketSkillAdapter(Context context, List<MarketSkillBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<MarketSkillBean.DataBean.ListBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MarketSkillAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_skill, parent, false);
        return new MarketSkillAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarketSkillAdapter.ViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());

        // The icon is requested as a bitmap from the item's img value and loaded into iconView.
        // Glide replaces any earlier load on a reused view.
        Glide.with(context)
                .asBitmap()
                .load(items.get(position).getImg())
                .into(holder.iconView);

        // The handler captures the position at bind time and passes it to onCode. A listener has
        // to be set through setOnItemClickListener before a row is tapped, because
        // itemClickListener is called with no null check.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onCode(position);
            }
        });

    }

    /**
     * Looks up the row's container, title, content and icon views by id once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView titleView;
        TextView contentView;
        ImageView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(StatusListener clickListener) {
        itemClickListener = clickListener;
    }
}
