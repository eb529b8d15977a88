/*
 * Binds a list of FreeAllowancesBean rows to a list view, each row showing a name, a total, and a
 * horizontal RecyclerView of the bean's activation entries fed through a per-row
 * ConnectionListAdapter. Row views are recycled through a view holder kept in the view's tag.
 * Tapping a row's container opens the dialer with that item's phone number. setItems swaps the
 * whole list and asks the list to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.FreeAllowancesBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class FreeAllowancesAdapter2 extends BaseAdapter {

    /**
     * Backing list read directly by getCount, getItem and the click handler, so it must be
     * non-null before the list asks for a count.
     */
    private List<FreeAllowancesBean> items;
    private Context context;
    private LayoutInflater inflater;

    public FreeAllowancesAdapter2(List<FreeAllowancesBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FreeAllowancesViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sendcoupon_new, null);
            holder = new FreeAllowancesViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.rv);
            // The container id is resolved from another package's R class, not this app's R.
            holder.container = (LinearLayout) convertView.findViewById(com.ehking.sdk.wepay.R.id.ll);
            convertView.setTag(holder);
        } else {
            holder = (FreeAllowancesViewHolder) convertView.getTag();
        }
        FreeAllowancesBean bean = items.get(position);
        // The nested adapter is created once per row view and kept in the holder, so a recycled
        // row only gets new items instead of a new adapter.
        if (holder.activationAdapter == null) {
            holder.activationAdapter = new ConnectionListAdapter(context);
        }
        ConnectionListAdapter activationAdapter = holder.activationAdapter;
        // A new horizontal layout manager is attached on every bind, even when the row view is
        // recycled.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(mLayoutManager);
        activationAdapter.setItems(bean.getActivationArr());
        holder.recyclerView.setAdapter(activationAdapter);

        // The listener is replaced on every bind and reads items at click time, so after setItems
        // it uses whatever item now sits at this position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with a null or empty phone ignore the tap; FLAG_ACTIVITY_NEW_TASK lets the
                // dial screen start when context is not an Activity, and ACTION_DIAL only fills in
                // the number, e.g. "tel:" followed by the phone, without placing a call.
                if (!TextUtils.isEmpty(items.get(position).getReal_phone())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + items.get(position).getReal_phone()));
                    context.startActivity(intent);
                }
            }
        });
        holder.nameView.setText(bean.getName());
        holder.amountView.setText(bean.getActivationTotal());
        return convertView;
    }

    public void setItems(List<FreeAllowancesBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * Holds the looked-up child views and the nested adapter for one row view, stored in that
     * view's tag.
     */
    class FreeAllowancesViewHolder {
        TextView nameView;

        TextView amountView;

        RecyclerView recyclerView;

        ConnectionListAdapter activationAdapter;

        LinearLayout container;

    }
}
