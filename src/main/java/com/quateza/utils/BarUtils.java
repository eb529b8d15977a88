/*
 * Colours the status bar with a tint of a given colour darkened towards black, and reports the
 * status-bar height. setColor is only another name for setStatusBarColor.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏颜色与高度
 */
public class BarUtils {

    /**
     * @param alpha 0 to 255: how far the colour is darkened towards black (0 keeps it)
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        // Below Lollipop the window has no status-bar colour setting, so the call changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Example: alpha 51 gives keep 0.8, so red 200 becomes 160. Alpha 255 gives black. The
        // result is always fully opaque.
        float keep = 1 - alpha / 255f;
        int darkened = Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
        // The window must draw system-bar backgrounds and must not be translucent, or
        // setStatusBarColor has no visible effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(darkened);
    }

    public static void setColor(Activity activity, int color, int alpha) {
        setStatusBarColor(activity, color, alpha);
    }

    public static int getBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform does not define the status_bar_height resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
