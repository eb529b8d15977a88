/*
 * Lists PersonalViewinfo services as item_personservice rows with a remote logo and a title, using
 * a holder kept in the view tag. Each bind forces the service container to 80dp high and hides the
 * tag icon. setServices and setDisplayMode each store their value and then request a redraw.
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
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;
import com.quateza.utils.DensityUtils2;

import java.util.List;

public class PersonalServiceAdapter extends BaseAdapter {

	private List<PersonalViewinfo> services;
	private Context context;
	private int displayMode;
	private LayoutInflater inflater;

	public PersonalServiceAdapter(Context context, List<PersonalViewinfo> certlists, int displayMode) {
		super();
		this.services = certlists;
		this.context = context;
		this.displayMode = displayMode;
		inflater = LayoutInflater.from(context);
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int index) {
		return services.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class PersonalServiceHolder {
		RelativeLayout serviceLayout;
		ImageView changeIcon, tagIcon;
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		PersonalServiceHolder hh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_personservice, null);
			hh = new PersonalServiceHolder();
			hh.serviceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_service);
			hh.changeIcon = (ImageView) convertView.findViewById(R.id.img_change);
			hh.title = (TextView) convertView.findViewById(R.id.tv_title);
			hh.changeIcon = (ImageView) convertView.findViewById(R.id.img_change);
			hh.tagIcon = (ImageView) convertView.findViewById(R.id.img_biaoqian);
			convertView.setTag(hh);
		} else {
			hh = (PersonalServiceHolder) convertView.getTag();
		}
		// The cast requires rl_service's parent in the layout to be a LinearLayout. The height is
		// converted from dp by DensityUtils2 and reapplied on every bind, so a recycled row ends
		// at the same height as a new one.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hh.serviceLayout.getLayoutParams();
		lp.height = DensityUtils2.dip2px(context, 80f);
		hh.serviceLayout.setLayoutParams(lp);
		PersonalViewinfo serviceinfo = services.get(position);
		// No DisplayImageOptions are passed, so the loader's configured defaults decide caching
		// and placeholders.
		ImageLoader.getInstance().displayImage(serviceinfo.getLogo(), hh.changeIcon);
		hh.title.setText(serviceinfo.getName());
		// The tag icon is hidden for every row, whatever the data.
		hh.tagIcon.setVisibility(View.GONE);

		return convertView;
	}
	
	public void setServices(List<PersonalViewinfo> services){
		this.services = services;
		notifyDataSetChanged();
	}

}
