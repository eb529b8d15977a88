package com.quateza.permission;

import java.util.List;

/**
 * 权限申请结果，由 PermissionManager.onRequestPermissionsResult 回调。
 * Screens write either onPermissionsGranted/onPermissionsDenied or onPermissionGranted/
 * onPermissionDenied; PermissionManager calls the first form, which hands on to the second, so the
 * screen's own method is reached.
 */
public interface PermissionCallbacks {

    /** Every permission asked for is granted. */
    default void onPermissionsGranted(int requestCode, List<String> perms) {
        onPermissionGranted(requestCode, perms);
    }

    default void onPermissionGranted(int requestCode, List<String> perms) {
    }

    /** Some are refused: perms holds those. */
    default void onPermissionsDenied(int requestCode, List<String> perms) {
        onPermissionDenied(requestCode, perms);
    }

    default void onPermissionDenied(int requestCode, List<String> perms) {
    }
}
