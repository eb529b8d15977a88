/*
 * Lets a screen explain a permission before it is asked for again. The PermissionRequest it
 * receives ends with resume(), which asks the system, or with cancel(), which reports every
 * permission denied. The six defaults form one ring entered at showRationale, so overriding any
 * single one stops the chain there.
 */
package com.quateza.permission;

/**
 * 权限曾被拒绝、再次申请前调用，界面可以说明理由（弹窗里 resume 继续申请，cancel 放弃）。
 * The screens name this one event six ways; PermissionManager calls showRationale, and each
 * method hands on to the next until the one the screen wrote is reached.
 */
public interface PermissionDeniedListener {

    default void showRationale(int requestCode, PermissionRequest request) {
        onShowRationale(requestCode, request);
    }

    default void onShowRationale(int requestCode, PermissionRequest request) {
        showRequestPermissionRationale(requestCode, request);
    }

    default void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
        onPermissionRationale(requestCode, request);
    }

    default void onPermissionRationale(int requestCode, PermissionRequest request) {
        onDenied(requestCode, request);
    }

    default void onDenied(int requestCode, PermissionRequest request) {
        onPermissionDenied(requestCode, request);
    }

    default void onPermissionDenied(int requestCode, PermissionRequest request) {
        showRationale(requestCode, request);
    }
}
