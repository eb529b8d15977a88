/*
 * Same string-list adapter as the plain connection list, but each row is inflated from
 * item_connection_list_end_10 and its tv_num view shows one string. Items are set by reference
 * through setItems, and the caller must notify the adapter for the change to appear.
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

public class ConnectionListForShareAdapter extends RecyclerView.Adapter<ConnectionListForShareAdapter.ViewHolder> {
    private List<String> items;
    private Context context;
    public ConnectionListForShareAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter is usable before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.numView.setText(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout passed here is the only difference from ConnectionListAdapter; the holder
        // still expects a tv_num view in it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_connection_list_end_10,parent,false);
        return new ViewHolder(view);
    }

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
