/*
 * Shows one image per ScoresActivityBean, loading the bean's img value into each row's ImageView
 * with Universal Image Loader. The constructor builds one DisplayImageOptions that every load
 * shares. It caches in memory and on disc, shows the scores_tupian drawable while loading and on
 * failure, decodes as RGB_565, honours EXIF orientation and clears the view before each load.
 * setScoresList swaps the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class ScoresImageAdapter extends BaseAdapter {

	private List<ScoresActivityBean> scoresList;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	
	public ScoresImageAdapter(List<ScoresActivityBean> scoresList,Context context){
		this.scoresList = scoresList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// RGB_565 takes 2 bytes per pixel where ARGB_8888 takes 4, which halves bitmap memory but
		// drops alpha. Resetting the view before loading stops a recycled row from briefly showing
		// its old image.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageOnLoading(R.drawable.scores_tupian)
		.showImageOnFail(R.drawable.scores_tupian)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.build();
	}
	
	/**
	 * @param scoresList
	 *            the scoresList to set
	 */
	public void setScoresList(List<ScoresActivityBean> scoresList) {
		this.scoresList = scoresList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return scoresList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoresList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoresImageViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_scoresimg, null);
			holder = new ScoresImageViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_scores);
			convertView.setTag(holder);
		}else{
			// A recycled row reuses its holder from the tag. Its stale image is cleared by the
			// resetViewBeforeLoading option, not here.
			holder = (ScoresImageViewHolder) convertView.getTag();
		}
		ScoresActivityBean scoresActivityBean = scoresList.get(position);
		//设置大图
		ImageLoader.getInstance().displayImage(scoresActivityBean.getImg(), holder.imageView, displayOptions);
		return convertView;
	}
	
	class ScoresImageViewHolder{
		ImageView imageView;
	}

}
