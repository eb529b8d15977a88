/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is not.
 */
package com.quateza.mainutils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装检查
 */
public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
