/*
 * Fades a view in or out over a given duration. Before a fade-in it makes the view visible at zero
 * alpha, and after a fade-out it sets the view to GONE once the animation ends.
 */
package com.quateza.utils;

import android.view.View;

/**
 * 淡入淡出显示或隐藏一个控件
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN
    }

    public static void animate(final View view, AnimationState state, long duration) {
        // Cancelling first stops an earlier fade. A cancelled animation does not run its end
        // action, so a fade-out still in progress cannot hide a view that is now being shown.
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration);
        } else {
            view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }
}
