/*
 * Shows ScoresActivityBean entries as 90dp-tall tiles with an image loaded from the bean's URL and
 * its title. getCount reports 0 for a null list, so the adapter can be created before data exists.
 * No setter exists, so it always shows the list given to the constructor.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class ScoresAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ScoresActivityBean> items;

    public ScoresAdapter(List<ScoresActivityBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list counts as 0 rows, so getItem and getView are not reached for it.
     */
    private int getDataSize() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScoresHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.item_sharemoney2, null);
            holder = new ScoresHolder();
            holder.logoImage = (ImageView) view.findViewById(R.id.img_logo);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_service);
            view.setTag(holder);
        }else {
            holder = (ScoresHolder) view.getTag();
        }
        // The height is reset on every bind, not only on inflation. The cast needs rl_service's
        // parent to be a RelativeLayout, since the parent decides which LayoutParams class is
        // used.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.serviceLayout.getLayoutParams();
        params.height = DensityUtils2.dip2px(context, 90.0F);
        holder.serviceLayout.setLayoutParams(params);
        ScoresActivityBean item = items.get(i);

        // The image loads asynchronously into the holder's ImageView, replacing whatever a
        // recycled row showed before.
        ImageLoader.getInstance().displayImage(item.getUrl(), holder.logoImage);
        holder.titleText.setText(item.getTitle());

        return view;
    }



    class ScoresHolder {
        ImageView logoImage;
        TextView titleText;
        RelativeLayout serviceLayout;
    }
}
