/*
 * Holder for one banner page: createView inflates banner_item and keeps its image view, and onBind
 * loads the item's logo into that view.
 */
package com.quateza.mzbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.dsmobleps.R;

import app.emv.net.BannerHolder;

/**
 * A banner page of the "mine" tab: the image (logo) of a PersonalViewinfo.
 */
public class BannerItemView implements BannerHolder<PersonalViewinfo> {

    /**
     * Set by createView, so onBind must follow createView on the same holder, as MZBannerView's
     * instantiateItem does.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
        imageView = (ImageView) view.findViewById(R.id.iv);
        return view;
    }

    @Override
    public void onBind(Context context, int position, PersonalViewinfo data) {
        // ImageLoader must have been initialised before the first bind.
        ImageLoader.getInstance().displayImage(data.getLogo(), imageView);
    }
}
