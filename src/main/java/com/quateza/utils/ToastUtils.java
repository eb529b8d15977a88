/*
 * Shows a short toast for a text or a string resource. show and showToastResId both end in
 * showToast, so all three behave alike.
 */
package com.quateza.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastResId(Context context, int resId) {
        // A resId with no string resource makes getString throw Resources.NotFoundException before
        // any toast appears.
        showToast(context, context.getString(resId));
    }
}
