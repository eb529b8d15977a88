/*
 * Converts dp to pixels by delegating to DensityUtils2.dp2px, so both classes give identical
 * results.
 */
package com.quateza.utils;

import android.content.Context;

/**
 * dp 换算（同 DensityUtils2）
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtils2.dp2px(context, dp);
    }
}
