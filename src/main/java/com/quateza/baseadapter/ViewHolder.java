/*
 * Caches the child views of a RecyclerView row by id so that repeated binds skip findViewById.
 * Each setter fetches its view through this cache and then sets text, a color or a URL-loaded
 * image on it.
 */
package com.quateza.baseadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row holder of CommonBaseAdapter. Views are looked up by id once and kept.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id; each id is found once per holder and then reused.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // A null result is cached as null, so a missing id is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's declared type must match the real view, so setText on an
        // ImageView id fails with a ClassCastException.
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
    }

    /**
     * Loads the image through the app's ImageLoader, which MyApplication initialises.
     */
    public void setImageUrl(int viewId, String url) {
        ImageView imageView = getView(viewId);
        // The call runs on every bind, so a reused row's image is replaced by the one for the new
        // URL.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
