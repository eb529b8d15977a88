/*
 * Adapts a Glide bitmap load to an ImageWatcher.h listener. Load-start and load-failure events are
 * forwarded with their drawables, and a loaded bitmap is handed to the listener's a method. Every
 * callback does nothing when the listener is null, so the target can be built with no listener.
 */
package com.quateza.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends SimpleTarget<Bitmap> {

    /**
     * May be null; each callback checks it before forwarding.
     */
    private ImageWatcher.h listener;

    public BitmapTarget(ImageWatcher.h listener) {
        this.listener = listener;
    }


    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
            listener.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) {
            listener.onLoadStarted(placeholder);
        }
    }


    /**
     * The Glide transition argument is ignored; only the bitmap is handed on.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (listener != null) {
            listener.a(resource);
        }
    }
}
