/*
 * Closes an Activity after INACTIVITY_DELAY_MS, 300000 ms or five minutes, unless onActivity()
 * restarts the wait first; the wait starts in the constructor.
 */
package com.quateza.qrcode.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页无操作计时：INACTIVITY_DELAY_MS 内没有新的扫码结果就关闭页面
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    /**
     * 重新开始计时
     */
    public void onActivity() {
        // Removing before posting keeps at most one pending finish task, so repeated calls only
        // push the deadline back.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Must run when the page goes away; otherwise the posted task still finishes the Activity
        // later.
        handler.removeCallbacks(finishTask);
    }
}
