/*
 * Shows SignStepBean steps as rows with a step label, title, icon, an action button and an
 * optional tip icon, recycling row views through a holder kept in the tag. The button's label
 * follows the step's status, while its background and whether a tap is forwarded follow
 * clickStatus. Taps on a clickable button go to an ItemClickListener set from outside. Tapping the
 * tip icon opens a centred popup with the step's prompt through showPrompt, built on the stored
 * Activity.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.SignStepBean;
import com.quateza.dsmobleps.R;
import com.quateza.interfaces.ItemClickListener;
import com.quateza.views.CustomPopWindow;

import java.util.List;

public class SignStepAdapter extends BaseAdapter {
    private List<SignStepBean> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Icons are cached in memory and on disc, zhanwei_shape is shown while loading and when
     * loading fails, and resetViewBeforeLoading clears a recycled view before its new icon
     * arrives.
     */
    private DisplayImageOptions imageOptions= new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .showImageOnLoading(R.drawable.zhanwei_shape)
            .showImageOnFail(R.drawable.zhanwei_shape)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    public SignStepAdapter(List<SignStepBean> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignStepViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_signstep, null);
            holder = new SignStepViewHolder();
            holder.divider = (TextView) convertView.findViewById(R.id.view_devide);
            holder.actionButton = (Button) convertView.findViewById(R.id.btn_goDone);
            holder.colorImage = (ImageView) convertView.findViewById(R.id.img_color);
            holder.tipImage = (ImageView) convertView.findViewById(R.id.img_tishi);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (SignStepViewHolder) convertView.getTag();
        }

        // The divider is hidden only above the first row; visibility is set both ways because
        // recycled views keep their last value.
        if (position != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        final SignStepBean step = items.get(position);
        holder.titleView.setText(step.getStep());
        holder.contentView.setText(step.getTitle());
        ImageLoader.getInstance().displayImage(step.getIcon(), holder.colorImage, imageOptions);
        // Status 1 gives one label and any other value the other, in both branches; only
        // clickStatus changes the background, e.g. clickStatus 1 with status 2 gives the second
        // label on the red shape.
        if (step.getClickStatus() == 1) {
            if(step.getStatus()==1){
                holder.actionButton.setText("未完成");
            }else {
                holder.actionButton.setText("已完成");
            }
            holder.actionButton.setBackgroundResource(R.drawable.rect_shape_red);
        } else {
            if(step.getStatus()==1){
                holder.actionButton.setText("未完成");
            }else {
                holder.actionButton.setText("已完成");
            }
            holder.actionButton.setBackgroundResource(R.drawable.rect_shape_gray);
        }
        // The tip icon is hidden when the prompt is null or empty, but its click listener is still
        // attached either way.
        if (TextUtils.isEmpty(step.getPrompt())) {
            holder.tipImage.setVisibility(View.GONE);
        } else {
            holder.tipImage.setVisibility(View.VISIBLE);
        }
        holder.tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrompt(step.getPrompt());
            }
        });
        // Both listeners are set anew on each bind and capture this row's position and step. A
        // button tap reaches the listener only when clickStatus is 1 and a listener has been set;
        // otherwise it does nothing.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step.getClickStatus() == 1 && listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Set through setOnItemClickListener; while it is null, button taps are dropped.
     */
    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SignStepBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class SignStepViewHolder {
        TextView divider;

        Button actionButton;

        TextView titleView;

        TextView contentView;

        ImageView colorImage;

        ImageView tipImage;
    }


    /**
     * Inflates pop_signtishi and shows it centred with the background dimmed to 0.6 alpha, then
     * fills in the text and wires the confirm button to dismiss it. A null or empty content leaves
     * the layout's own text in place.
     */
    public void showPrompt(String content) {
        View tishiView = LayoutInflater.from(activity).inflate(R.layout.pop_signtishi, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity).size(-1, -1)
                .setView(tishiView).setAnimationStyle(R.style.AnimMiddle).enableBackgroundDark(true).setBgDarkAlpha(0.6f).create().showAtLocation(tishiView, Gravity.CENTER, 0, 0);
        TextView tishitView = (TextView) tishiView.findViewById(R.id.tv_tishi);
        if (!TextUtils.isEmpty(content)) {
            tishitView.setText(content);
        }
        Button confirmButton = (Button) tishiView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }
}
