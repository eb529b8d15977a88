/*
 * Lets a banner show custom pages of type T: a holder builds its page view in createView, and
 * whichever bind default it does not override forwards to the one it does, which fills that view
 * for a position.
 */
package app.emv.net;

import android.content.Context;
import android.view.View;

/**
 * One page of a banner (MZBannerView): createView makes the page, then onBind fills it with the
 * item at position. Implementers write either onBind or bindView; each calls the other, so a call
 * to either reaches the one that is written.
 */
public interface BannerHolder<T> {

    View createView(Context context);

    default void onBind(Context context, int position, T data) {
        bindView(context, position, data);
    }

    default void bindView(Context context, int position, T data) {
        onBind(context, position, data);
    }
}
