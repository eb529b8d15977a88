/*
 * Click listener that passes a click to onSingleClick only when interval milliseconds (800 by
 * default) have passed since the last click on any instance, because the timestamp is static and
 * shared.
 */
package com.quateza.interfaces;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {


    private static long DEFAULT_INTERVAL = 800;
    private static long lastClickTime;
    private long interval;

    public DebouncedClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public DebouncedClickListener(long interval) {
        this.interval = interval;
    }

    private boolean isFastClick(View view) {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= interval) {
            flag = false;
        }
        // Set even when the click is rejected, so at interval 800 taps 500 ms and then 600 ms
        // apart are both dropped.
        lastClickTime = currentClickTime;
        return flag;
    }

    @Override
    public void onClick(View v) {
        if (isFastClick(v)) {
            return;
        }
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View view);

}
