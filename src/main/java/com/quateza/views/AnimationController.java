/*
 * Contract for a driven animation: set its progress, offset, duration and end callback, then start
 * it.
 */
package com.quateza.views;

public interface AnimationController {

    void setProgress(float progress);

    void setOffset(int offset);

    void setDuration(long animateDurationMillis);

    void setOnEndListener(OnEndListener listener);

    void start();

    interface OnEndListener {

        void onEnd();

    }

}
