/*
 * Shows ServiceItemBean entries as tiles of a configurable height. Each tile has an image, a title
 * and a tag image shown for items marked hot. The height passed in, or set later through
 * setItemHeight, is applied to each tile's layout on bind. updateList swaps the list, and both
 * setters trigger a redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ServiceItemBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class ServiceItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ServiceItemBean> items;
    /**
     * Tile height in pixels; 0 selects the 85 dp default computed through DensityUtils2.
     */
    private int itemHeight;


    public ServiceItemAdapter(Context context, List<ServiceItemBean> items, int itemHeight) {
        this.items=items;
        this.context=context;
        this.itemHeight=itemHeight;
        inflater=LayoutInflater.from(context);

    }

    public void setItemHeight(int itemHeight){
        this.itemHeight=itemHeight;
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
        if(convertView==null){
            convertView=View.inflate(context,R.layout.item_changeimg,null);
            holder=new ServiceViewHolder();
            //控件
            holder.serviceLayout= (RelativeLayout) convertView.findViewById(R.id.rl_service);
            //图标
            holder.changeImage= (ImageView) convertView.findViewById(R.id.img_change);
            //标题
            holder.titleText= (TextView) convertView.findViewById(R.id.tv_title);
            //图片
            holder.changeImage= (ImageView) convertView.findViewById(R.id.img_change);
            //标签图片
            holder.tagImage= (ImageView) convertView.findViewById(R.id.img_biaoqian);
            convertView.setTag(holder);
        }else{
            holder=(ServiceViewHolder)convertView.getTag();
        }
        // The cast requires the tile's parent in item_changeimg to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.serviceLayout.getLayoutParams();

        // The height is applied again on each bind, so a setItemHeight change also reaches
        // recycled tiles.
        if (itemHeight == 0) {
            layoutParams.height = DensityUtils2.dp2px(context,85.0F);
        } else {
            layoutParams.height = itemHeight;
        }
        holder.serviceLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.tagImage.getLayoutParams();
        // The margin always uses the 85 dp default, not itemHeight. If dp2px gives 170 for 85 and
        // 70 for 35, the margin is 170/2 - 70 = 15 px; integer division drops any odd half pixel.
        imgParams.topMargin=DensityUtils2.dp2px(context,85.0F)/2-DensityUtils2.dp2px(context,35.0F);
        holder.tagImage.setLayoutParams(imgParams);

        ServiceItemBean item=items.get(position);
        ImageLoader.getInstance().displayImage(item.getImage(),holder.changeImage);
        holder.titleText.setText(item.getName());
        // Only a hot value of 2 shows the tag; any other value hides it, which also clears the tag
        // from a recycled tile.
        if(item.getHot()==2){
            holder.tagImage.setImageResource(R.drawable.icon_remen);
            holder.tagImage.setVisibility(View.VISIBLE);
        }else {
            holder.tagImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ServiceViewHolder {
        RelativeLayout serviceLayout;
        ImageView changeImage;


        ImageView tagImage;

        TextView titleText;

    }
    /**
     * Shared holder field reassigned on every getView.
     */
    ServiceViewHolder holder;

    public void updateList(List<ServiceItemBean> items){
        this.items=items;
        notifyDataSetChanged();
    }
}
