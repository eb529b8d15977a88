/*
 * Shows a list of strings in a RecyclerView, one row per string, each row inflated from
 * item_connection_list with the string written into its tv_num text view. The list arrives later
 * through setItems and is held as given, so the view shows it only after the caller notifies the
 * adapter.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateza.dsmobleps.R;

import java.util.List;

public class ConnectionListAdapter extends RecyclerView.Adapter<ConnectionListAdapter.ViewHolder> {
    private List<String> items;
    private Context context;
    public ConnectionListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setItems call, counts as zero rows, so nothing is drawn
        // instead of a NullPointerException being thrown.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are only bound for positions below getItemCount, so items is non-null whenever this
        // runs.
        holder.numView.setText(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_connection_list,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Inner (non-static) holder that caches the row root and its tv_num view so binding does not
     * search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView numView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.numView = itemView.findViewById(R.id.tv_num);
        }
    }
}
