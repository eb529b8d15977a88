/*
 * Fills the history list through CommonBaseAdapter: each TestCardBean row shows bank name, card
 * number, time, status message and a logo loaded from its URL. The status text is coloured by the
 * bean's numeric status, so one field decides how the message is emphasised.
 */
package com.quateza.adapter;

import android.content.Context;

import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseadapter.base.CommonBaseAdapter;
import com.quateza.bean.TestCardBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class HistortyListNewAdapter extends CommonBaseAdapter<TestCardBean> {
    private Context context;

    public HistortyListNewAdapter(Context context, List<TestCardBean> list, boolean containHeader) {
        super(context, list, containHeader);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, TestCardBean bean, int position) {
        holder.setText(R.id.tv_bankName, bean.getBankName());
        holder.setText(R.id.tv_status, bean.getMsg());
        holder.setText(R.id.tv_bankNum, bean.getCard());
        holder.setText(R.id.tv_searchTime, bean.getTime());
        holder.setText(R.id.tv_bankName, bean.getBankName());
        holder.setImageUrl(R.id.img_logo, bean.getLogo());
        // Status 1 colours the message with maincolor; every other value, such as 0 or 2, uses the
        // grey text colour.
        if (bean.getStatus() == 1) {
            holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.maincolor));
        } else {
            holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.fra_textcolor_gray));
        }

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_historynew;
    }
}
