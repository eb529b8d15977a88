/*
 * Fills a list of notices through the shared CommonBaseAdapter: each row uses item_deposit_notice
 * and shows the string at its position in tv_notice. The constructor also keeps its own typed
 * reference to the list, and binding reads from that reference rather than from the item passed
 * in.
 */
package com.quateza.adapter;

import android.content.Context;

import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseadapter.base.CommonBaseAdapter;
import com.quateza.dsmobleps.R;

import java.util.List;

public class DepositNoticeAdapter extends CommonBaseAdapter {

    private List<String> items;
    private Context context;

    public DepositNoticeAdapter(Context context, List list, boolean containHeader) {
        super(context, list, containHeader);
        this.context = context;
        // The raw list is stored as strings, so every element must be a String or binding fails
        // with a ClassCastException.
        this.items = list;
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // position indexes the kept list directly, so the base adapter's position must match list
        // indices.
        holder.setText(R.id.tv_notice, items.get(position));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_deposit_notice;
    }
}
