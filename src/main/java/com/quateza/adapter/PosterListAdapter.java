/*
 * Shows poster images, one per row, loaded with Glide, and reports a tapped poster's position to a
 * StatusListener. Center-crop and cross-fade options are built once in the constructor and applied
 * to every load. setPosters replaces the list and redraws all rows; until it is called the adapter
 * is empty.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quateza.bean.PosterListBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.StatusListener;

import java.util.List;

public class PosterListAdapter extends RecyclerView.Adapter<PosterListAdapter.PosterViewHolder> {
    private List<PosterListBean.DataBean.ListBean> posters;
    private Context context;
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;
    protected StatusListener clickListener;

    public PosterListAdapter(Context context){
        this.context = context;
        // One RequestOptions and one transition object are shared by every bind instead of being
        // rebuilt per row.
        requestOptions = new RequestOptions()
                .centerCrop();
        transitionOptions = DrawableTransitionOptions
                .withCrossFade();
    }

    public void setPosters(List<PosterListBean.DataBean.ListBean> posters) {
        this.posters = posters;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posters == null?0: posters.size();
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_poster_list, parent, false);
        return new PosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, final int position) {
        // The handler captures the bind-time position. A listener must be set through
        // setOnItemClickListener first, because clickListener is called with no null check.
        holder.posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCode(position);
            }
        });

        // The request targets posterView, so Glide replaces any earlier load still running on a
        // reused view.
        Glide.with(context)
                .load(posters.get(position).getImg())
                .apply(requestOptions)
                .transition(transitionOptions)
                .into(holder.posterView);
    }

    /**
     * Holds the one ImageView of a row, looked up once when the row is inflated.
     */
    class PosterViewHolder extends RecyclerView.ViewHolder{
        ImageView posterView;
        public PosterViewHolder(@NonNull View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.iv_poster);

        }
    }

    public void setOnItemClickListener(StatusListener clickListener){
        this.clickListener = clickListener;
    }
}
