/*
 * Renders PosHistroryBean records as history rows with recipient, order, time and send status, an
 * agent contact, an optional second contact and an optional express number. getView recycles rows
 * through a PosHistoryHolder on the tag, rebinds every text, chooses which optional sections to
 * show, and attaches fresh click listeners. Tapping either contact opens the phone dialer with
 * that contact's number, and tapping the express text copies the express number to the clipboard
 * and shows a toast. The listeners capture the current row's bean, so each bind replaces them.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.PosHistroryBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.ToastUtils;

import java.util.List;

public class PosHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PosHistroryBean> items;

    public PosHistoryAdapter(List<PosHistroryBean> items, Context context) {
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
        PosHistoryHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poshistrory, null);
            holder = new PosHistoryHolder();
            holder.emsLayout = (LinearLayout) convertView.findViewById(R.id.ll_ems);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_express_status);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            holder.orderText = (TextView) convertView.findViewById(R.id.tv_order);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.emsText = (TextView) convertView.findViewById(R.id.tv_ems);
            holder.agentText = (TextView) convertView.findViewById(R.id.tv_dailishang);
            holder.agentTitleText = (TextView) convertView.findViewById(R.id.tv_fhrTitle);
            holder.agentMsgTitleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.agentMsgText = (TextView) convertView.findViewById(R.id.tv_value);
            holder.divider = (View) convertView.findViewById(R.id.view_line);
            holder.dailishangLayout = (LinearLayout) convertView.findViewById(R.id.ll_dailishang);
            convertView.setTag(holder);
        } else {
            holder = (PosHistoryHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners below can capture it; because each bind
        // installs new listeners, a recycled row acts on its current bean, not the one it was
        // first built for.
        final PosHistroryBean bean = items.get(position);

        holder.nameText.setText(bean.getName());
        holder.phoneText.setText(bean.getPhone());
        holder.addressText.setText(bean.getAddress());
        holder.orderText.setText(bean.getOrder_id());
        holder.timeText.setText(bean.getPay_time());
        holder.statusText.setText(bean.getSend_status());
        holder.agentTitleText.setText(bean.getAgent_title());
        // Name and phone share one TextView, separated by two carriage-return characters.
        holder.agentText.setText(bean.getAgent_name() + "\r\r" + bean.getAgent_phone());
        // TextUtils.isEmpty treats null and "" alike, so either hides both message views;
        // otherwise both are shown again, as a recycled row may have had them hidden.
        if (TextUtils.isEmpty(bean.getAgent_msg_title())) {
            holder.agentMsgTitleText.setVisibility(View.GONE);
            holder.agentMsgText.setVisibility(View.GONE);
        } else {
            holder.agentMsgTitleText.setVisibility(View.VISIBLE);
            holder.agentMsgText.setVisibility(View.VISIBLE);
            holder.agentMsgTitleText.setText(bean.getAgent_msg_title());
            holder.agentMsgText.setText(bean.getAgent_msg_name() + "\r\r" + bean.getAgent_msg_phone());
        }

        // A null or empty express number hides the express section and its divider; both are made
        // visible again otherwise because recycled rows keep earlier visibility.
        if (bean.getExpress_no() == null || bean.getExpress_no().equals("")) {
            holder.emsLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.emsLayout.setVisibility(View.VISIBLE);
            // With an express name the text reads name, two carriage returns, then number; without
            // one it is just the number.
            if (bean.getExpress_name() == null || bean.getExpress_name().equals("")) {
                holder.emsText.setText(bean.getExpress_no());
            } else {
                holder.emsText.setText(bean.getExpress_name() + "\r\r" + bean.getExpress_no());
            }

        }
        holder.agentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call by
                // itself; FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                // Activity.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The tel: URI is built from the captured bean when the tap happens.
                intent.setData(Uri.parse("tel:" + bean.getAgent_phone()));
                context.startActivity(intent);
            }
        });
        holder.agentMsgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + bean.getAgent_msg_phone()));
                context.startActivity(intent);
            }
        });
        holder.emsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only when a number exists, the same condition that makes the express
                // section visible.
                if (bean.getExpress_no() != null && !bean.getExpress_no().equals("")) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip's label is fixed; the copied text is the express number alone,
                    // without the express name shown beside it.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", bean.getExpress_no()));
                    ToastUtils.showToast(context, "已复制物流单号至剪贴板");
                }

            }
        });

        return convertView;
    }


    /**
     * Keeps every view of a row found at inflation so the many fields can be rebound without new
     * lookups.
     */
    class PosHistoryHolder {
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView orderText;
        TextView timeText;
        TextView statusText;
        TextView agentText, agentTitleText;
        TextView agentMsgText, agentMsgTitleText;
        TextView emsText;
        LinearLayout emsLayout;
        LinearLayout dailishangLayout;
        View divider;
    }
}
