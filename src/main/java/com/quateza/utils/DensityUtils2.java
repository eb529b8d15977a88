/*
 * Reports the screen size, converts dp to pixels, and rewrites an activity's display metrics so
 * that layouts scale with screen width. dip2px and dpToPx are other names for dp2px, and apply is
 * another name for setDensity. setDensity only affects dimensions resolved after it runs.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算，以及按屏幕宽度适配密度
 */
public class DensityUtils2 {

    /** The width, in dp, that every screen is laid out to by setDensity. */
    private static final float DESIGN_WIDTH_DP = 360f;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Scales the activity's density so that the screen is DESIGN_WIDTH_DP wide; text keeps the
     * user's font scale.
     */
    public static void setDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: a screen 1080 pixels wide gives density 3.0 and densityDpi 480 (3.0 × 160), so
        // 360dp spans the full width.
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        // Example: app scaledDensity 3.025 over density 2.75 gives a ratio of 1.1. With a new
        // density of 3.0, the new scaledDensity becomes 3.3.
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void apply(Activity activity) {
        setDensity(activity);
    }
}
