/*
 * Base adapter that keeps a list of items which subclasses display through SuperHolder. Subclasses
 * supply onCreateViewHolder. Binding only calls the holder's bind with the position, and the
 * holder reads items itself.
 */
package com.quateza.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperAdapterSimple<T> extends RecyclerView.Adapter<SuperHolder> {

    public List<T> items;

    /**
     * 追加
     *
     * @param list
     */
    public void addItems(List<T> list) {
        // Creates the list on first use. The argument must not be null, because addAll is called
        // on it.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * 重置数据
     *
     * @param list
     */
    public void setItems(List<T> list) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter;
        // null gives an empty list.
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(SuperHolder holder, int position) {
        holder.bind(position);
    }

}
