/*
 * Renders LabelOrderListBean orders as rows with an image, name, number, money, status, order
 * number and time, recycling row views through a holder kept in the view tag. Images load through
 * the shared ImageLoader instance with memory and disc caching turned off. The status text colour
 * is picked by comparing the status with three fixed strings, with a fallback colour for any other
 * value. setItems swaps the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.LabelOrderListBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class LabelOrderAdapter  extends BaseAdapter {

    private List<LabelOrderListBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Images are cached neither in memory nor on disc, so each bind loads again; RGB_565 uses two
     * bytes per pixel instead of four for ARGB_8888, and the view is cleared before each load so a
     * recycled row does not briefly show an old picture.
     */
    private DisplayImageOptions imageOptions =new DisplayImageOptions.Builder()
            .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    public LabelOrderAdapter(List<LabelOrderListBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<LabelOrderListBean> items) {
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
        LabelOrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_label_order_list, null);
            holder = new LabelOrderViewHolder();
            holder.imageView = (ImageView) convertView .findViewById(R.id.iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            holder.statusView =(TextView) convertView.findViewById(R.id.tv_status);
            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder = (LabelOrderViewHolder) convertView.getTag();
        }
        LabelOrderListBean bean=items.get(position);
        holder.statusView.setText(bean.getStatus());
        holder.moneyView.setText(bean.getMoney());
        // Without a URL, any pending load aimed at this recycled ImageView is cancelled and the
        // image cleared, so a late load started for an earlier row cannot fill it.
        if(!TextUtils.isEmpty(bean.getImg_url())) {
            ImageLoader.getInstance().displayImage(bean.getImg_url(), holder.imageView, imageOptions);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
    // The order number is shown after a fixed label prefix.
    holder.noView.setText("订单号："+bean.getNo());
    holder.timeView.setText(bean.getTime());
    holder.numberView.setText(bean.getNumber());
    holder.nameView.setText(bean.getName());
    // The colour is set in every branch because a recycled row keeps the colour of its last item;
    // e.g. the first status string gives red_444, and a status matching none of the three gives
    // blue_FF.
    if(bean.getStatus().equals("待发货")){
        holder.statusView.setTextColor(context.getResources().getColor(R.color.red_444));
    }else if(bean.getStatus().equals("已发货")){
        holder.statusView.setTextColor(context.getResources().getColor(R.color.yellow_500));
    }else if(bean.getStatus().equals("已收货")){
        holder.statusView.setTextColor(context.getResources().getColor(R.color.green_3b5));
    }else {
        holder.statusView.setTextColor(context.getResources().getColor(R.color.blue_FF));
    }
        return convertView;
    }


    class LabelOrderViewHolder{

        ImageView imageView;

        TextView numberView;

        TextView nameView;

        TextView moneyView;

        TextView statusView;

        TextView noView;

        TextView timeView;

    }

}
