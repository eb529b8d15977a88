/*
 * Binds PromotionsBean entries to promotion rows. Each row gets two images loaded by ImageLoader
 * and three text fields, with its child views cached in a holder stored in the row tag.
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
import com.quateza.bean.PromotionsBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {
    /**
     * Not replaced after construction, so changes to this list appear only after
     * notifyDataSetChanged is called on the adapter.
     */
    private List<PromotionsBean> promotions;
    private Context context;
    private LayoutInflater inflater;

    public PromotionAdapter(List<PromotionsBean> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object getItem(int position) {
        return promotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created once per inflated row; recycled rows take theirs back from the tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_promotion,null);
            holder=new PromotionViewHolder();
            //图片
            holder.logoImage=(ImageView)convertView.findViewById(R.id.img_logo);
            //图片
            holder.contentImage=(ImageView)convertView.findViewById(R.id.img_content);
            //大标题
            holder.titleText=(TextView)convertView.findViewById(R.id.tv_title);
            //小标题
            holder.contentText=(TextView)convertView.findViewById(R.id.tv_content);
            //点击提示
            holder.clickMsgText=(TextView)convertView.findViewById(R.id.tv_clickmsg);
            convertView.setTag(holder);

        }else{
            holder=(PromotionViewHolder)convertView.getTag();
        }

        PromotionsBean promotion=promotions.get(position);
        // The icon URL goes to logoImage and the logo URL goes to contentImage; ImageLoader fills
        // each view asynchronously.
        ImageLoader.getInstance().displayImage(promotion.getIcon(),holder.logoImage);
        ImageLoader.getInstance().displayImage(promotion.getLogo(),holder.contentImage);
        holder.titleText.setText(promotion.getName());
        holder.contentText.setText(promotion.getKeyword());
        holder.clickMsgText.setText(promotion.getHint());
        return convertView;
    }

    class PromotionViewHolder {
        ImageView logoImage;
        ImageView contentImage;
        TextView titleText;
        TextView contentText;
        TextView clickMsgText;
    }
    /**
     * Shared holder field reassigned on every getView; it refers only to the row currently being
     * bound.
     */
    PromotionViewHolder holder;
}
