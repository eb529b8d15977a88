/*
 * Passes an AuthorizationLoginBean to another app by starting that app's launcher activity with
 * the bean attached as an extra. isAppInstalled lets a caller check for the app first; it
 * delegates to PackageUtils.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quateza.bean.AuthorizationLoginBean;
import com.quateza.mainutils.PackageUtils;

/**
 * 授权登录：把登录信息交给已安装的合作方应用并打开它
 */
public class AuthStorage {

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.isAppInstalled(context, packageName);
    }

    /**
     * Opens the app's launcher screen with the login data as the extra "AuthorizationLoginBean";
     * does nothing when the app has no launcher screen.
     */
    public static void launchApp(Context context, String packageName, AuthorizationLoginBean loginBean) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.putExtra("AuthorizationLoginBean", loginBean);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it, Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
