/*
 * Lists selectable ZhifuTypeBean options, each with a remote icon loaded by Universal Image
 * Loader, a name, remarks and a check image that reflects the bean's isCheck flag. Rows are
 * recycled through a holder kept on the view's tag, and every getView rebinds all four views. The
 * selection lives in the beans themselves, so flipping isCheck and then notifying the adapter
 * redraws the check images.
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
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ZhifuTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ZhifuTypeBean> items;

    public ZhifuTypeAdapter(List<ZhifuTypeBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list by reference and calls notifyDataSetChanged so the view rebinds every
     * visible row.
     */
    public void setItems(List<ZhifuTypeBean> items) {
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
        ZhifuTypeHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_zhifutype, null);
            holder = new ZhifuTypeHolder();


            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img_zhifu);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ZhifuTypeHolder) convertView.getTag();
        }
        ZhifuTypeBean bean = items.get(position);


        holder.nameText.setText(bean.getName());
        holder.infoText.setText(bean.getRemarks());
        // Loaded asynchronously with the loader's default display options.
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.iconImage);


        // Both drawables are set explicitly so a recycled row never keeps another option's check
        // state.
        if (bean.isCheck()) {
            holder.checkImage.setImageResource(R.drawable.check_presed);
        } else {
            holder.checkImage.setImageResource(R.drawable.check_normal);
        }
        return convertView;
    }

    class ZhifuTypeHolder {
        ImageView iconImage, checkImage;
        TextView nameText, infoText;
    }
}
