/*
 * Binds PersonalViewinfo entries to rows showing a logo loaded by Universal Image Loader, a name,
 * a description and an arrow image. Each row's views are looked up when it is inflated and kept in
 * a PersonalHolder on the row's tag. Every getView call then reloads the logo and text and sets
 * the arrow's visibility from the bean's skip value. The list is held by reference and this
 * adapter offers no setter.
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
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;

import java.util.List;

public class PersonalAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PersonalViewinfo> items;

    public PersonalAdapter2(List<PersonalViewinfo> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The position is used as the id, so ids shift if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal, null);
            holder = new PersonalHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.spanText = (TextView) convertView.findViewById(R.id.tv_span);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desription);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_4);
            convertView.setTag(holder);
        } else {
            holder = (PersonalHolder) convertView.getTag();
        }
        PersonalViewinfo bean = items.get(position);


        // Loaded asynchronously with the loader's default options.
        ImageLoader.getInstance().displayImage(bean.getLogo(), holder.logoImage);
        holder.nameText.setText(bean.getName());
        holder.descText.setText(bean.getText());

        // A skip of 1 hides the arrow with INVISIBLE, which keeps its space so the row does not
        // shift; any other value shows it. Both branches are needed because a recycled row keeps
        // its last visibility.
        if (bean.getSkip() == 1) {
            holder.arrowImage.setVisibility(View.INVISIBLE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row so later binds reuse them.
     */
    class PersonalHolder {
        TextView nameText;
        TextView spanText;
        TextView descText;
        ImageView logoImage;
        ImageView arrowImage;
    }
}
