/*
 * Shows CardBean rows with a name, an introduction and a remote image loaded through Universal
 * Image Loader. Display options built once in the constructor are reused for every image: memory
 * and disc caching, one placeholder drawable while loading and on failure, RGB_565 bitmaps, and a
 * reset of the view before each load. getView recycles rows through a tag-cached CardHolder and on
 * each call resizes the card and its image from the screen width before binding the text. setItems
 * swaps the backing list and triggers a redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private List<CardBean> items;

    public CardAdapter(List<CardBean> items, Context context) {
        // resetViewBeforeLoading matters with recycled rows: it clears the reused ImageView so the
        // previous card's picture is not left showing while the new one loads.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.zhanwei_card)
                .showImageOnFail(R.drawable.zhanwei_card)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list reference as is, then notifyDataSetChanged makes the attached view
     * call getCount and getView again.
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
        CardHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_card, null);
            holder = new CardHolder();
            holder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.ll_card);
            holder.cardImage = (ImageView) convertView.findViewById(R.id.img_card);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_card_info);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        // size the card and its image as fractions of the screen width
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cardLayout.getLayoutParams();
        // Multiplying before dividing keeps integer math from truncating 22/50 to 0: on a
        // 1080-pixel-wide screen the card is 1080*22/50 = 475 pixels wide and the image 1080*18/50
        // = 388.
        layoutParams.width = DensityUtils2.getScreenWidth(context) * 22 / 50;
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.cardImage.getLayoutParams();
        imgParams.width = DensityUtils2.getScreenWidth(context) * 18 / 50;
        // Setting the params back makes the views lay out again with the new widths.
        holder.cardLayout.setLayoutParams(layoutParams);
        holder.cardImage.setLayoutParams(imgParams);
        CardBean bean = items.get(position);

        holder.nameText.setText(bean.getName());
        holder.introText.setText(bean.getIntroduction());

        // The load runs asynchronously; the placeholder from displayOptions fills the view
        // meanwhile and if the load fails.
        ImageLoader.getInstance().displayImage(bean.getImage(), holder.cardImage, displayOptions);

        return convertView;
    }

    class CardHolder {
        TextView nameText;
        TextView introText;
        ImageView cardImage;
        RelativeLayout cardLayout;
    }
}
