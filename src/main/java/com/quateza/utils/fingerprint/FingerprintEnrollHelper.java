/*
 * Opens the system screen for adding a fingerprint. That is the dedicated enrol screen on Android
 * 9 (API 28) and later, and the general security settings before it. openFingerprintSettings only
 * forwards here.
 */
package com.quateza.utils.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开系统设置里录入指纹的页面
 */
public class FingerprintEnrollHelper {

    public static void openEnrollSettings(Context context) {
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Settings.ACTION_FINGERPRINT_ENROLL : Settings.ACTION_SECURITY_SETTINGS);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles the action, startActivity throws ActivityNotFoundException,
        // and nothing here catches it.
        context.startActivity(intent);
    }

    public static void openFingerprintSettings(Context context) {
        openEnrollSettings(context);
    }
}
