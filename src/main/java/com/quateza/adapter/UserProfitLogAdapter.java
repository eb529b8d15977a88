/*
 * Lists profit log entries, each row showing amount, way, type and a date-time string built from
 * the entry's date and time. The adapter can start empty through the context-only constructor. It
 * is filled later with setLogs, which replaces the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.UserProfitLogBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class UserProfitLogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserProfitLogBean.DataBean.ListBean> logs;

    /**
     * Leaves the list null, so getCount reports zero rows until setLogs supplies data.
     */
    public UserProfitLogAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public UserProfitLogAdapter(List<UserProfitLogBean.DataBean.ListBean> logs, Context context) {
        this.logs = logs;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setLogs(List<UserProfitLogBean.DataBean.ListBean> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The null check covers both the context-only constructor and a null passed to setLogs.
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder2 holder2;
        // Inflates and caches child views only when no recycled view is offered; otherwise it
        // reuses the holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_profit_log, null);
            holder2 = new ViewHolder2();
            holder2.amountView = (TextView) view.findViewById(R.id.tv_amount);
            holder2.wayView = (TextView) view.findViewById(R.id.tv_way);
            holder2.typeView = (TextView) view.findViewById(R.id.tv_type);
            holder2.timeView = (TextView) view.findViewById(R.id.tv_time);

            view.setTag(holder2);
        }else {
            holder2 = (ViewHolder2) view.getTag();
        }

        UserProfitLogBean.DataBean.ListBean listBean = logs.get(position);
        holder2.amountView.setText(listBean.getAmount());
        holder2.wayView.setText(listBean.getWay());
        holder2.typeView.setText(listBean.getType());
        // Date and time are joined with a single space; for example, date "D" and time "T" show as
        // "D T".
        holder2.timeView.setText(listBean.getDate()+" "+listBean.getTime());
        return view;
    }

    class ViewHolder2 {
        TextView amountView;
        TextView wayView;
        TextView typeView;
        TextView timeView;
    }
}
