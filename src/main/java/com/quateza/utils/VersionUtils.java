/*
 * Reads versionCode of the app's own package from the package manager. NameNotFoundException from
 * getPackageInfo is passed to the caller.
 */
package com.quateza.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionUtils {

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
