/*
 * Binds a list of AddressBean entries to a list widget, with one TextView per row showing the
 * entry's name. The entry whose check flag is set gets a highlighted background. Callers replace
 * the whole list through setAddresses, which redraws the widget. getView reuses recycled rows
 * through a holder stored in each row's tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.AddressBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AddressBean> addresses;

    public AddressAdapter(List<AddressBean> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that same list
     * appear on the next redraw.
     */
    public void setAddresses(List<AddressBean> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder2;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder cached in the tag. Otherwise the cached holder saves repeating the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, null);
            holder2 = new ViewHolder2();
            holder2.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }

        AddressBean addressBean = addresses.get(position);
        holder2.addressView.setText(addressBean.getSa_name());
        // Both branches set the background explicitly, because a recycled row may still carry the
        // highlight from the entry it showed before.
        if (addressBean.isCheck()) {
            holder2.addressView.setBackgroundColor(context.getResources().getColor(R.color.statuscolor));
        }else {
            holder2.addressView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

    class ViewHolder2 {
        TextView addressView;
    }
}
