/*
 * Shows a list of history cards, each backed by one inner list of DeviceRequestListBean.DataBean
 * entries drawn by a nested MyListview. For every outer row getView creates a new
 * PosHistoryInfoAdapter over that row's entries and sets it on the nested list. It also installs
 * an item-click listener that acts on the tapped entry according to its status string. Entry
 * status strings drive both this listener and the inner adapter, which shows extra text for status
 * "3".
 */
package com.quateza.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quateza.bean.DeviceRequestListBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;

import java.util.List;

public class PosHistoryListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<List<DeviceRequestListBean.DataBean>> items;
    /**
     * Overwritten on every getView, so it only ever refers to the inner adapter of the most
     * recently bound row.
     */
    private PosHistoryInfoAdapter innerAdapter;

    public PosHistoryListAdapter(List<List<DeviceRequestListBean.DataBean>> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PosHistoryListHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pos_histroy_new, null);
            holder = new PosHistoryListHolder();
            holder.listView = (MyListview) convertView.findViewById(R.id.lv_pos_his_info);

            convertView.setTag(holder);
        } else {
            holder = (PosHistoryListHolder) convertView.getTag();
        }
        // Declared final so the click listener can capture it; the listener then reads this row's
        // entries, not those of whatever the recycled row showed before.
        final List<DeviceRequestListBean.DataBean> list = items.get(position);

        // A new inner adapter on each bind is what refreshes a recycled row's nested list to the
        // current entries.
        innerAdapter = new PosHistoryInfoAdapter(list, context);
        holder.listView.setAdapter(innerAdapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Inside this listener, position is the tapped entry's index in the nested list and
            // shadows getView's position.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // status "1": dial the number, status "2": copy the tracking number
                if (list.get(position).getStatus().equals("1")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The entry's text field serves as the phone number; ACTION_DIAL only fills
                    // the dialer in and places no call.
                    intent.setData(Uri.parse("tel:" + list.get(position).getText()));
                    context.startActivity(intent);
                } else if (list.get(position).getStatus().equals("2")) {
                    // A null or empty value copies nothing and shows no toast.
                    if (!TextUtils.isEmpty(list.get(position).getValue())) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", list.get(position).getValue()));
                        ToastUtils.showToast(context, "已复制物流单号至剪贴板");
                    }
                }


            }
        });


        return convertView;
    }


    class PosHistoryListHolder {
        MyListview listView;
    }
}
