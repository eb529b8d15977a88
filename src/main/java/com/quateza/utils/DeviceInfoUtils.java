/*
 * Returns the device's ANDROID_ID as an identifier. A missing value becomes an empty string, so
 * callers can concatenate the result without a null check.
 */
package com.quateza.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识
 */
public class DeviceInfoUtils {

    /**
     * The device's ANDROID_ID, "" when it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
