/*
 * Binds the nested list of a deposit-management row: each entry shows a name and a text and reacts
 * to a tap on its container. An entry with skip "1" opens ReturnDepositInfoActivity titled with
 * the entry's name; any other entry opens WebviewServiceActivity with its name and URL, but only
 * when that URL is non-empty. DepositManagementAdapter creates one instance per bound row with
 * that row's list.
 */
package com.quateza.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.DepositManagementBean;
import com.quateza.dsmobleps.R;
import com.quateza.ui.ReturnDepositInfoActivity;
import com.quateza.ui.WebviewServiceActivity;

import java.util.List;

public class DepositManagementChildAdapter extends RecyclerView.Adapter<DepositManagementChildAdapter.ViewHolder> {
    private Context context;
    List<DepositManagementBean.DataBean.ListBean> items;

    public DepositManagementChildAdapter(Context context, List<DepositManagementBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so a row without child entries shows an empty nested list.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getName());
        holder.textView.setText(items.get(position).getText());
        // The listener reads the entry at the position captured at bind time each time it is
        // tapped, rather than a copy of the entry.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getSkip().equals("1")) {
                    Intent intent = new Intent(context, ReturnDepositInfoActivity.class);
                    intent.putExtra("title", items.get(position).getName());
                    context.startActivity(intent);
                } else {
                    // TextUtils.isEmpty treats both null and "" as empty, so such entries ignore
                    // taps entirely.
                    if (!TextUtils.isEmpty(items.get(position).getUrl())){
                        Intent intent = new Intent(context, WebviewServiceActivity.class);
                        intent.putExtra("title", items.get(position).getName());
                        intent.putExtra("url", items.get(position).getUrl());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_deposit_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, textView;
        LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            textView = itemView.findViewById(R.id.tv_text);
            // The container id comes from the com.ehking.sdk.wepay R class rather than the app's
            // own, so item_deposit_list must contain a view with that id for the click listener to
            // attach.
            container = itemView.findViewById(com.ehking.sdk.wepay.R.id.ll);
        }
    }
}
