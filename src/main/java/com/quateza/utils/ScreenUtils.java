/*
 * Converts dp to pixels and reports the screen width, both from the system display metrics. The
 * status bar height is left to BarUtils.
 */
package com.quateza.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸，不需要 Context 的用系统的显示参数
 */
public class ScreenUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return BarUtils.getBarHeight(context);
    }
}
