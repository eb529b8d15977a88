/*
 * Supplies NineGridView with ImageViews that Glide fills from a list of image URLs. The
 * constructor sizes every request once for a three-column grid, so Glide decodes each picture at
 * cell size. getItemView reuses the passed view, or creates a white-backed ImageView when none is
 * passed.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quateza.dsmobleps.R;
import com.quateza.utils.ScreenUtils;
import com.quateza.views.NineGridView;

import java.util.List;

public class NineGridImageAdapter implements NineGridView.NineGridProvider<String> {
    private Context context;
    private RequestOptions requestOptions;
    private DrawableTransitionOptions transitionOptions;
    private List<String> urls;

    public NineGridImageAdapter(Context context, RequestOptions requestOptions, DrawableTransitionOptions transitionOptions, List<String> urlList) {
        this.context = context;
        this.transitionOptions = transitionOptions;
        this.urls = urlList;

        // Cell width is the screen width minus two 4dp gaps and a 54dp margin, divided by three.
        // On a 1080px screen at density 3 that is (1080 - 24 - 162) / 3 = 298px, used for both
        // sides.
        int screenWidth = ScreenUtils.getScreenWidth();
        int corner = ScreenUtils.dp2px(4f);
        int margin = ScreenUtils.dp2px(54f);
        int width = (screenWidth - corner * 2 - margin) / 3;
        // Every later load applies these width-by-width options.
        this.requestOptions = requestOptions.override(width, width);
    }

    @Override
    public View getItemView(int i, View convertView) {
        ImageView imageView = null;
        if (convertView == null) {
            convertView = imageView = new ImageView(context);
            imageView.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }
        String url = urls.get(i);
        Glide.with(context).load(url).apply(requestOptions).transition(transitionOptions).into(imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem also returns null for an index at or past the end.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public String getItem(int i) {
        return urls != null && i < urls.size() ? urls.get(i) : null;
    }
}
