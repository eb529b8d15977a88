/*
 * Binds a list of BuyPosBean entries to ListView rows, reusing each inflated row through a view
 * holder kept in the row's tag. Each row shows the item's name, its info text and a logo loaded by
 * ImageLoader. Items whose id is 1 show the view-details layout and get working details and call
 * buttons. Items with any other id show the to-buy label, and those two buttons do nothing. The
 * details button opens a dialog filled from the item's agent bean, and the call button opens the
 * dialer with the item's contact phone.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.BuyPosBean;
import com.quateza.dsmobleps.R;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class BuyPosAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Backing list read by getCount, getItem and getView, and replaced through setList; it must
     * not be null, since getCount calls size() on it.
     */
    private List<BuyPosBean> buyPosList;
    public BuyPosAdapter(List<BuyPosBean> buyPosList, Activity context) {
        this.buyPosList=buyPosList;
        // The list reference is kept as passed, and the inflater is built from the activity given
        // here.
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return buyPosList.size();
    }

    @Override
    public Object getItem(int position) {
        return buyPosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyPosViewHolder holder;
        // A null convertView means no recycled row is offered, so one is inflated and its child
        // views are cached in a new holder; otherwise the holder stored in the tag is reused, so
        // findViewById runs once per row.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_buypos,null);
            holder=new BuyPosViewHolder();
            //logo
            holder.logoImage= (ImageView) convertView.findViewById(R.id.img_logo);
            //查看
            holder.chakanLayout=(LinearLayout)convertView.findViewById(R.id.ll_chakan);
            //产品名称
            holder.nameText= (TextView) convertView.findViewById(R.id.tv_name);
            //产品信息
            holder.valueText= (TextView) convertView.findViewById(R.id.tv_value);
            //代理商信息
            holder.detailsImage= (ImageView) convertView.findViewById(R.id.img_details);
            //拨打电话图标
            holder.callImage= (ImageView) convertView.findViewById(R.id.img_call);
            //去购买
            holder.toBuyText= (TextView) convertView.findViewById(R.id.tv_toBuy);
            convertView.setTag(holder);
        }else{
            holder=(BuyPosViewHolder)convertView.getTag();
        }
        LinearLayout bglayout= (LinearLayout) convertView.findViewById(R.id.ll_bg);

        // Declared final so the click listeners below capture the item bound now; each bind
        // replaces both listeners, so a recycled row never acts on its previous item.
        final BuyPosBean buyPos=buyPosList.get(position);
        holder.nameText.setText(buyPos.getName());
        ImageLoader.getInstance().displayImage(buyPos.getImg(),holder.logoImage);
        holder.valueText.setText(buyPos.getInfo());
        // Both visibilities are set in each branch because a recycled row may still carry the
        // other state: id 1 shows the view-details layout, and any other id shows the to-buy
        // label.
        if(buyPos.getId()==1){
            holder.toBuyText.setVisibility(View.GONE);
            holder.chakanLayout.setVisibility(View.VISIBLE);
        }else{
            holder.toBuyText.setVisibility(View.VISIBLE);
            holder.chakanLayout.setVisibility(View.GONE);
        }
        //代理商信息
        holder.detailsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only id 1 items open the agent dialog; for other items the tap is ignored.
                if(buyPos.getId()==1){
                    showDailishangDialog(buyPos,v);
                }

            }
        });
        //拨打电话图标
        holder.callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buyPos.getId()==1){
                    //联系电话
                    Intent intent=new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; a contact phone of 123 becomes the data tel:123.
                    intent.setAction(Intent.ACTION_DIAL);
                    // NEW_TASK lets startActivity run even when the context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:"+buyPos.getContactPhone()));
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }


    /**
     * Swaps the list reference and asks the attached list view to redraw, which calls getCount and
     * getView again on the new list.
     */
    public void setList(List<BuyPosBean> buyPosList){
        this.buyPosList=buyPosList;
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, looked up once at inflation and stored as the row's tag.
     */
    class BuyPosViewHolder {
        LinearLayout chakanLayout;
        TextView nameText;
        TextView valueText;
        ImageView logoImage;
        ImageView detailsImage;
        ImageView callImage;
        TextView toBuyText;
    }

    private void showDailishangDialog(final BuyPosBean buyPos, View view) {
        // Without an agent bean no dialog is built, and the tap has no effect.
        if(buyPos.getDailishangBean()==null){
            return;
        }
        View dialogView = View.inflate(context, R.layout.dialog_dailishang2, null);
        // The dialog is shown before its text fields are filled; this works because dialogView is
        // held directly and updated in place.
        final AlertDialog dailishangDialog = new AlertDialog.Builder(context, R.style.dialog).create();
        dailishangDialog.setView(dialogView);
        dailishangDialog.show();

        // These lookups go through dialogView, not the row, because ids such as tv_name also exist
        // in the row layout.
        TextView textName = (TextView) dialogView.findViewById(R.id.tv_name);
        TextView textPhone= (TextView) dialogView.findViewById(R.id.tv_phone);
        TextView textWechat = (TextView) dialogView.findViewById(R.id.tv_wechat);
        TextView textAddress = (TextView) dialogView.findViewById(R.id.tv_address);

        textName.setText(buyPos.getDailishangBean().getName());
        textPhone.setText(buyPos.getDailishangBean().getPhone());
        textWechat.setText(buyPos.getDailishangBean().getWechat());
        textAddress.setText(buyPos.getDailishangBean().getAddress());
    }


    private class LoadBackgroundTask extends AsyncTask<String, Void, Drawable> {

        LinearLayout backgroundView;

        public LoadBackgroundTask(LinearLayout bglayout){
            this.backgroundView=bglayout;
        }
        @Override
        protected Drawable doInBackground(String... params) {
            return loadDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            backgroundView.setBackgroundDrawable(drawable);
        }
    }

    private Drawable loadDrawable(String url){

        Drawable drawable = null;
        try {
            URL newUrl=new URL(url);
            drawable = Drawable.createFromStream(newUrl.openStream(), null);
        } catch (IOException e) {
            Log.e("skythinking", e.getMessage());
        }

        return drawable;
    }
}
