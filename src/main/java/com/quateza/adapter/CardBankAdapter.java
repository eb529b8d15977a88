/*
 * Lists CardBean entries as bank-card rows with a name, an introduction, an image and an optional
 * tag label. Child views are looked up once per inflated row and kept in a CardBankHolder on the
 * row's tag, and each getView call rebinds every field so a recycled row shows current data.
 * setItems replaces the backing list and notifies the attached view.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class CardBankAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CardBean> items;

    public CardBankAdapter(List<CardBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list by reference and asks the attached view to rebuild its rows.
     */
    public void setItems(List<CardBean> items) {
        this.items = items;
        notifyDataSetChanged();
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
        CardBankHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cardbank, null);
            holder = new CardBankHolder();
            holder.cardImage = (ImageView) convertView.findViewById(R.id.img_card);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_card_info);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_biaoqian);
            convertView.setTag(holder);
        } else {
            holder = (CardBankHolder) convertView.getTag();
        }
        CardBean bean = items.get(position);

        holder.nameText.setText(bean.getName());
        holder.infoText.setText(bean.getIntroduction());

        // Uses the loader's default display options, so none of the placeholder or cache settings
        // used by CardAdapter apply here.
        ImageLoader.getInstance().displayImage(bean.getImage(), holder.cardImage);
        // Only a hot value of exactly 2 shows the tag label; any other value, such as 0 or 1,
        // hides it with GONE so it takes no space. Both states are set because rows are recycled.
        if (bean.getHot() == 2) {
            holder.tagText.setVisibility(View.VISIBLE);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so later binds skip findViewById.
     */
    class CardBankHolder {
        TextView nameText;
        TextView infoText;
        TextView tagText;
        ImageView cardImage;
    }
}
