/*
 * RecyclerView adapter that shows help videos, each as a Glide-loaded thumbnail and a title. Taps
 * are reported by position through onCode on the StatusListener set with setListener. Item views
 * are inflated in onCreateViewHolder and filled in onBindViewHolder, and the list is held by
 * reference.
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

public class UserHelpVideoAdapter extends RecyclerView.Adapter<UserHelpVideoAdapter.ViewHolder> {

    private Context context;
    private List<MarketSkillBean.DataBean.VideoBean> videos;

    public UserHelpVideoAdapter(Context context, List<MarketSkillBean.DataBean.VideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.titleView.setText(videos.get(position).getTitle());
        Glide.with(context).asBitmap().load(videos.get(position).getImg()).into(holder.iconView);

        // The click handler captures the position given at bind time, so the listener receives
        // that index. The listener must be set before any tap, because it is called directly.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCode(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_help_video, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        LinearLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The container is looked up by an id from a different R class than the title and
            // icon, so the item layout must contain a view with that id.
            layout = (LinearLayout) itemView.findViewById(com.ehking.sdk.wepay.R.id.ll);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    protected StatusListener listener;
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
