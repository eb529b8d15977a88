/*
 * Lists the name/value rows of an order result in a RecyclerView: every row but the last shows its
 * value as text, and the last uses its value as an image source loaded with Glide. setItems swaps
 * the whole list and redraws. getItemViewType picks the layout by position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it according to the holder class.
 */
package com.quateza.ui.qpboc.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.dsmobleps.R;
import com.quateza.ui.qpboc.bean.ResultsBean;

import java.util.List;

public class ReceiveSuccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int TYPE_TXT = 1;
    private final int TYPE_IMG = 2;
    private Context context;
    /**
     * Held by reference; null means no rows.
     */
    private List<ResultsBean.OrderDataBean> items;

    public ReceiveSuccessAdapter(Context context) {
        this.context = context;
    }

    /**
     * Any list is accepted, including null, which getItemCount reports as zero rows.
     */
    public void setItems(List<ResultsBean.OrderDataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached when getItemCount is positive, so items is non-null here; with three rows,
        // positions 0 and 1 are text and 2 is the image, and a one-row list shows just an image
        // row.
        if (position == items.size() - 1) {
            return TYPE_IMG;
        } else {
            return TYPE_TXT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Branching on the holder class keeps binding in step with whatever onCreateViewHolder
        // produced for this position.
        if (viewHolder instanceof TextViewHolder) {
            TextViewHolder holder = (TextViewHolder) viewHolder;
            holder.nameView.setText(items.get(position).getName());
            holder.valueView.setText(items.get(position).getValue());
        } else {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            holder.nameView.setText(items.get(position).getName());
            // The row's value string is passed to Glide as the load source and decoded as a
            // Drawable into the row's ImageView.
            Glide.with(context)
                    .asDrawable()
                    .load(items.get(position).getValue())
                    .into(holder.imageView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than TYPE_TXT gets the image layout.
        if (viewType == TYPE_TXT) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_receive_success_txt, viewGroup, false);
            return new TextViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_receive_success_img, viewGroup, false);
            return new ImageViewHolder(v);
        }
    }

    /**
     * Holder for text rows; tv_name and tv_value come from item_receive_success_txt.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView valueView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            valueView = itemView.findViewById(R.id.tv_value);
        }
    }

    /**
     * Holder for the image row; tv_name and iv come from item_receive_success_img.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            imageView = itemView.findViewById(R.id.iv);
        }
    }

}
