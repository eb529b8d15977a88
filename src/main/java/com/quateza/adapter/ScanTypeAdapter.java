/*
 * Shows DtqrBean entries as rows with a name and an optional icon loaded by ImageLoader.
 * updateList swaps in a new list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.DtqrBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ScanTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<DtqrBean> dtqrList;

    class ScanTypeViewHolder {
        ImageView iconImage;
        TextView nameText;
    }

    public ScanTypeAdapter(List<DtqrBean> dtqrList, Context context) {
        this.dtqrList = dtqrList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the passed reference, and from then on the old list is no longer read.
     */
    public void updateList(List<DtqrBean> dtqrList) {
        this.dtqrList = dtqrList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dtqrList.size();
    }

    @Override
    public Object getItem(int position) {
        return dtqrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row and reused from the tag afterwards.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_scantype, null);
            holder = new ScanTypeViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(com.ehking.sdk.wepay.R.id.img_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ScanTypeViewHolder) convertView.getTag();
        }

        DtqrBean dtqr = dtqrList.get(position);
        holder.nameText.setText(dtqr.getWay());
        // TextUtils.isEmpty treats null and empty alike, so both hide the icon; VISIBLE is set
        // again in the other branch because a recycled row may have been hidden.
        if (TextUtils.isEmpty(dtqr.getLogo())) {
            holder.iconImage.setVisibility(View.GONE);
        } else {
            holder.iconImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(dtqr.getLogo(), holder.iconImage);
        }
        return convertView;
    }


    /**
     * Shared holder field reassigned on every getView.
     */
    ScanTypeViewHolder holder;
}
