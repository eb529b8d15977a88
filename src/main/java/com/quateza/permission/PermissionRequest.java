/*
 * Holds one pending permission request until the screen decides: the host, the code and the full
 * permission list taken from PermissionManager.request(). resume() asks the system for the whole
 * list through PermissionManager.ask. cancel() feeds an all-denied answer into
 * PermissionManager.onRequestPermissionsResult.
 */
package com.quateza.permission;

import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * 一次权限申请。PermissionManager hands it to the screen's PermissionDeniedListener when a
 * permission was refused before; the screen's dialog then goes on with resume() or gives up with
 * cancel().
 */
public class PermissionRequest {

    final Object host;
    final int requestCode;
    final String[] permissions;

    PermissionRequest(Object host, int requestCode, String[] permissions) {
        this.host = host;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * Asks the system; its answer comes to the screen's onRequestPermissionsResult.
     */
    public void resume() {
        PermissionManager.ask(host, requestCode, permissions);
    }

    /**
     * Gives up: the screen's denial method gets the permissions.
     */
    public void cancel() {
        // Every permission is marked denied, even ones already held, so for [CAMERA, STORAGE] with
        // CAMERA held, onPermissionsDenied still receives both.
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, results, host);
    }
}
