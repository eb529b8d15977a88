/*
 * Lists provinces, each row holding a nested MyListview of that province's cities, built from a
 * fresh CityAdapter on every bind. A row's city list starts expanded or collapsed according to the
 * expanded flag, and tapping the row title toggles it. Tapping a city returns that city bean to
 * the calling activity as the extra cityBean, sets RESULT_OK and finishes the activity. The
 * SectionIndexer methods map rows to the first letter of each province's PinyinUtils string.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quateza.bean.ProvinceBean;
import com.quateza.dsmobleps.R;
import com.quateza.utils.PinyinUtils;
import com.quateza.views.MyListview;

import java.io.Serializable;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {

    private List<ProvinceBean> provinces;
    private Activity activity;
    /**
     * A value of 0 means city lists start shown with the up arrow; any other value, including the
     * default 1, starts them hidden with the down arrow. It is set through setProvinces.
     */
    private int expanded=1;


    public ProvinceAdapter(List<ProvinceBean> provinces, Activity activity) {
        this.provinces = provinces;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return provinces.size();

    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            holder=new ProvinceViewHolder();
            convertView=View.inflate(activity, R.layout.item_citystring,null);
            //标题
            holder.titleText=(TextView)convertView.findViewById(R.id.tv_textview);
            //小箭头
            holder.arrowImage=(ImageView)convertView.findViewById(R.id.img_openclose);
            //市集合
            holder.cityList=(MyListview) convertView.findViewById(R.id.lv_city);
            //小箭头
            holder.arrowImage=(ImageView)convertView.findViewById(R.id.img_openclose);
            //标题
            holder.titleLayout=(RelativeLayout)convertView.findViewById(com.ehking.sdk.wepay.R.id.rl_title);
            convertView.setTag(holder);
        }else{
            holder=(ProvinceViewHolder)convertView.getTag();
        }

        final MyListview cityListView = (MyListview) convertView.findViewById(R.id.lv_city);
        final ImageView arrowView = (ImageView) convertView.findViewById(R.id.img_openclose);
        final ProvinceBean bean=provinces.get(position);

        // A new CityAdapter on each bind keeps a recycled row from showing the previous province's
        // cities.
        CityAdapter cityAdapter=new CityAdapter(bean.getCity(),activity);
        holder.cityList.setAdapter(cityAdapter);
        holder.titleText.setText(bean.getProvince());
        holder.titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.backgroud));
        // Visibility and arrow are reset from expanded on every bind, so a toggle made by tapping
        // is not kept once the row is rebound.
        if(expanded==0){
            cityListView.setVisibility(View.VISIBLE);
            arrowView.setImageResource(R.drawable.icon_chaoshang);
        }else{
            cityListView.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.icon_chaoxia);
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this row's views captured above; the expanded flag is left
                // unchanged.
                if(cityListView.getVisibility()==View.GONE){
                    cityListView.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.icon_chaoshang);
                }else{
                    cityListView.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.icon_chaoxia);
                }

            }
        });
        holder.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The city bean is cast to Serializable for putExtra, so it must implement that
                // interface or the cast throws ClassCastException.
                intent.putExtra("cityBean",(Serializable) bean.getCity().get(position));
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }
        });

        return convertView;
    }

    class ProvinceViewHolder {
        TextView titleText;
        ImageView arrowImage;
        RelativeLayout titleLayout;
        MyListview cityList;
    }
    ProvinceViewHolder holder;

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = PinyinUtils.getPinyin(provinces.get(i).getProvince()).toUpperCase();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the upper-cased first letter as its char code, so a row whose string starts with
        // g gives 71; the PinyinUtils result must not be empty.
        return PinyinUtils.getPinyin(provinces.get(position).getProvince()).toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }



    /**
     * Replaces the list and the starting expansion state together, then redraws every row.
     */
    public void setProvinces(List<ProvinceBean> provinces,int expanded){
        this.provinces=provinces;
        this.expanded=expanded;
        notifyDataSetChanged();
    }

    public List<ProvinceBean> getProvinces(){
        return provinces;
    }
}
