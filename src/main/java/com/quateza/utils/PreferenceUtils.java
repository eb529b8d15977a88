/*
 * Reads a key through SpUtils.getString, so a missing key gives "" and a stored int comes back as
 * its text.
 */
package com.quateza.utils;

import android.content.Context;

/**
 * The same store as SpUtils, under another name.
 */
public class PreferenceUtils {

    public static String getString(Context context, String key) {
        return SpUtils.getString(context, key);
    }
}
