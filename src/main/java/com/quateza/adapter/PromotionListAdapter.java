/*
 * Shows promotion cards with content, model and count texts, a nine-image grid and a share icon,
 * built from PromotionListBean items. A tap on the card or on any grid image reports the row
 * position to a StatusListener. The share icon reports the position together with the item's user
 * code. Each bind gives the grid a new NineGridImageAdapter that shares the center-crop and
 * cross-fade options built in the constructor. The list comes from the first constructor or from
 * setPromotions.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quateza.bean.PromotionListBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;
import com.quateza.views.NineGridView;

import java.util.List;

public class PromotionListAdapter extends RecyclerView.Adapter<PromotionListAdapter.PromotionViewHolder> {
    private Context context;
    private List<PromotionListBean.DataBean.ListBean> promotions;
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;

    protected StatusListener clickListener;

    /**
     * Keeps the caller's list as is rather than copying it.
     */
    public PromotionListAdapter(Context context, List<PromotionListBean.DataBean.ListBean> promotions) {
        this.context = context;
        this.promotions = promotions;

        requestOptions = new RequestOptions()
                .centerCrop();

        transitionOptions = DrawableTransitionOptions.withCrossFade();
    }

    /**
     * Leaves promotions null, which getItemCount reports as zero rows until setPromotions is
     * called.
     */
    public PromotionListAdapter(Context context) {
        this.context = context;

        requestOptions = new RequestOptions()
                .centerCrop();

        transitionOptions = DrawableTransitionOptions.withCrossFade();
    }

    @Override
    public int getItemCount() {
        return promotions == null ? 0 : promotions.size();
    }

    public void setPromotions(List<PromotionListBean.DataBean.ListBean> promotions) {
        this.promotions = promotions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PromotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_promotion_list, parent, false);
        return new PromotionViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull PromotionViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.gridView != null)
            Glide.with(context).clear(holder.gridView);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionViewHolder holder, final int position) {
        // All three handlers capture the bind-time position. clickListener has to be set through
        // setOnItemClickListener before anything is tapped, because it is called with no null
        // check.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCode(position);
            }
        });

        holder.contentView.setText(promotions.get(position).getContent());
        holder.modelView.setText(promotions.get(position).getModel());
        holder.numView.setText(promotions.get(position).getNum());

        // A fresh adapter on each bind hands the grid this item's image list, along with the
        // shared request and transition options.
        holder.gridView.setAdapter(new NineGridImageAdapter(context, requestOptions, transitionOptions, promotions.get(position).getImg()));

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share goes through onCodeMessage with both the position and that item's user
                // code.
                clickListener.onCodeMessage(position, promotions.get(position).getUserCode());
            }
        });

        // The tapped image's own index, position1, is not passed on; any image tap reports the row
        // position, the same as a card tap.
        holder.gridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
            @Override
            public void onImageClick(int position1, View view) {
                clickListener.onCode(position);
            }
        });

    }

    public void setOnItemClickListener(StatusListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the card's views, each found by id once when the row is inflated.
     */
    class PromotionViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView contentView;
        ImageView shareView;
        NineGridView gridView;
        TextView modelView;
        TextView numView;

        public PromotionViewHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.rl);
            contentView = itemView.findViewById(R.id.txt_content);
            shareView = itemView.findViewById(R.id.img_share);
            gridView = itemView.findViewById(R.id.nine_grid_view);
            modelView = itemView.findViewById(R.id.tv_model);
            numView = itemView.findViewById(R.id.tv_num);
        }
    }
}
