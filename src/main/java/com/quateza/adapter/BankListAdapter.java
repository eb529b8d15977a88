/*
 * Feeds a list of BankListBean entries to an AdapterView as one text row per entry, showing each
 * bean's name. Rows are inflated from item_companystring only when the list has no view to
 * recycle. A BankHolder stored as the view tag keeps the TextView lookup for later reuse. setBanks
 * swaps the whole list and asks the view to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.BankListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class BankListAdapter extends BaseAdapter {

    private Context context;
    private List<BankListBean> banks;
    private LayoutInflater inflater;

    /**
     * The list is held by reference and must not be null, since getCount calls size() on it
     * directly.
     */
    public BankListAdapter(List<BankListBean> list, Context context){
        this.banks = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setBanks(List<BankListBean> banks){
        this.banks = banks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int i) {
        return banks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BankHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.item_companystring,null);
            holder = new BankHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_textview);
            view.setTag(holder);
        }else {
            holder = (BankHolder) view.getTag();
        }

        BankListBean bankListBean = banks.get(i);
        holder.nameText.setText(bankListBean.getName());
        return view;
    }

    class BankHolder{
        TextView nameText;
    }
}
