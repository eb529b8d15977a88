/*
 * Looks up the system KeyguardManager from the given context once, at construction, and keeps it
 * for the object's life.
 */
package com.quateza.utils.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * 系统锁屏服务
 */
public class KeyguardLockScreenManager {

    private final KeyguardManager keyguardManager;

    public KeyguardLockScreenManager(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
