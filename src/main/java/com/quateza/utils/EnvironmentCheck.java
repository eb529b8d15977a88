/*
 * Reports an abnormal environment when a hook-framework class can be loaded through the app's
 * class loader. It tries each listed name in order and returns true at the first one it finds.
 */
package com.quateza.utils;

import android.content.Context;

/**
 * 运行环境检查：发现挂钩框架（Xposed）时视为异常
 */
public class EnvironmentCheck {

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge",
            "de.robv.android.xposed.XposedHelpers"
    };

    public static boolean isAbnormal(Context context) {
        for (String name : HOOK_CLASSES) {
            try {
                // Passing false looks the class up without initializing it, so the check runs none
                // of that class's code.
                Class.forName(name, false, context.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                // 未加载该框架
            }
        }
        return false;
    }
}
