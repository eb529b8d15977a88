/*
 * Lists FreeAllowancesBean entries, each row showing a name, an activation total and a horizontal
 * RecyclerView of that entry's activation items. The items are shown through a
 * ConnectionListForShareAdapter. Outer rows are recycled through an AllowanceHolder tag. The
 * holder also owns the row's inner adapter, so a recycled row reuses that adapter with the new
 * entry's items. setItems replaces the outer list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.FreeAllowancesBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class FreeAllowancesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FreeAllowancesBean> items;

    public FreeAllowancesAdapter(List<FreeAllowancesBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<FreeAllowancesBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AllowanceHolder holder = null;

        if(view == null){
            view = inflater.inflate(R.layout.item_share_user_list, null);
            holder = new AllowanceHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.amountText = (TextView) view.findViewById(R.id.tv_amount);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.ll);
            view.setTag(holder);

        }else {
            holder = (AllowanceHolder) view.getTag();
        }

        FreeAllowancesBean item = items.get(i);

        // Each row's inner adapter is created on its first bind and handed new items on every
        // later bind of that row.
        if (holder.innerAdapter == null) {
            holder.innerAdapter = new ConnectionListForShareAdapter(context);
        }
        ConnectionListForShareAdapter innerAdapter = holder.innerAdapter;
        // A new horizontal layout manager is built and set on every bind, replacing the one from
        // the row's previous use.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        // The inner adapter gets the new entry's items before it is attached, so the RecyclerView
        // binds to the current entry's data.
        innerAdapter.setItems(item.getActivationArr());
        holder.recyclerView.setAdapter(innerAdapter);

        holder.nameText.setText(item.getName());
        holder.amountText.setText(item.getActivationTotal());

        return view;
    }

    /**
     * The inner adapter lives as long as the recycled view, not the data position, so it is shared
     * by every entry that view displays.
     */
    class AllowanceHolder {
        TextView nameText;
        TextView amountText;
        RecyclerView recyclerView;
        LinearLayout rowLayout;
        ConnectionListForShareAdapter innerAdapter;
    }

}
