/*
 * Builds and runs one runtime permission request for an Activity or support Fragment host, then
 * sorts the system's answer into granted and denied lists for the host's PermissionCallbacks.
 * request() checks each permission against the host's context. When all are held, it reports an
 * all-granted answer at once; otherwise it wraps the request in a PermissionRequest, which either
 * goes to the rationale listener or goes straight to ask(). The static onRequestPermissionsResult
 * is the one sink for real, immediate and cancelled answers, so the screen must forward its own
 * onRequestPermissionsResult to it.
 */
package com.quateza.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请。
 * <pre>
 * PermissionManager.with(activity).requestCode(1).permission(CAMERA).rationale(listener).request();
 * // in the screen's onRequestPermissionsResult:
 * PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
 * </pre>
 * Permissions already held are reported granted at once. For one refused before, the listener is
 * asked first; otherwise the system asks the user. The answer reaches the screen, an Activity or a
 * Fragment that implements PermissionCallbacks: granted when all are held, else denied with the
 * refused ones. The builder's methods come under several names that do the same.
 */
public class PermissionManager {

    /**
     * Activity or support Fragment; every static helper below branches on this and treats anything
     * that is not a Fragment as an Activity.
     */
    private final Object host;
    /**
     * Stays 0 unless requestCode() is called; it is passed back unchanged in every callback, so
     * the screen can tell requests apart.
     */
    private int requestCode;
    /**
     * Kept in call order with duplicates, since permissions() only appends; the granted list is
     * reported in this same order.
     */
    private final List<String> permissions = new ArrayList<>();
    /**
     * May stay null; request() then never asks for a rationale and goes straight to the system.
     */
    private PermissionDeniedListener listener;
    /**
     * Set only by with(Activity, PermissionRequest); when true, the listener is skipped even after
     * an earlier refusal, so a request coming back from the rationale dialog does not show it
     * again.
     */
    private boolean rationaleShown;

    private PermissionManager(Object host) {
        this.host = host;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public static PermissionManager with(Fragment fragment) {
        return new PermissionManager(fragment);
    }

    public static PermissionManager with(Activity activity, int requestCode) {
        return with(activity).requestCode(requestCode);
    }

    /**
     * Goes on with a request the screen was asked about: the listener is not asked again.
     */
    public static PermissionManager with(Activity activity, PermissionRequest request) {
        // Copies the code and the full permission list from the earlier request, so the new
        // manager asks for exactly the same set.
        PermissionManager manager = with(activity).requestCode(request.requestCode).permissions(request.permissions);
        manager.rationaleShown = true;
        return manager;
    }

    public PermissionManager requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionManager setRequestCode(int requestCode) {
        return requestCode(requestCode);
    }

    /**
     * Adds to the permissions asked for.
     */
    public PermissionManager permissions(String... permissions) {
        // Appends rather than replaces, so two calls ask for both sets together.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionManager permission(String... permissions) {
        return permissions(permissions);
    }

    public PermissionManager setPermissions(String... permissions) {
        return permissions(permissions);
    }

    public PermissionManager rationale(PermissionDeniedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The listener as a lambda.
     */
    public PermissionManager rationale(final RationaleListener listener) {
        // The wrapper overrides showRationale, the entry point request() calls, so the default
        // ring of PermissionDeniedListener is never entered.
        return rationale(new PermissionDeniedListener() {
            @Override
            public void showRationale(int requestCode, PermissionRequest request) {
                listener.showRationale(requestCode, request);
            }
        });
    }

    public PermissionManager onDenied(PermissionDeniedListener listener) {
        return rationale(listener);
    }

    public PermissionManager listener(PermissionDeniedListener listener) {
        return rationale(listener);
    }

    public PermissionManager deniedListener(PermissionDeniedListener listener) {
        return rationale(listener);
    }

    public PermissionManager setDeniedListener(PermissionDeniedListener listener) {
        return rationale(listener);
    }

    public void request() {
        // First pass: collect every permission the host does not hold, and note whether the system
        // would show a rationale for any of them, which happens only after an earlier refusal.
        List<String> missing = new ArrayList<>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context(host), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                refusedBefore |= shouldShowRationale(host, permission);
            }
        }
        // The whole list, held permissions included, is what gets reported or asked for; with
        // CAMERA held and STORAGE missing, both go to the system and CAMERA comes back granted.
        String[] asked = permissions.toArray(new String[0]);
        // Nothing missing: answer at once with an all-granted result of the same length, so the
        // screen gets onPermissionsGranted with no system prompt; an empty permission list also
        // takes this path.
        if (missing.isEmpty()) {
            int[] results = new int[asked.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, asked, results, host);
            return;
        }
        // The request carries the host, code and list, so the listener can later resume or cancel
        // without this manager.
        PermissionRequest request = new PermissionRequest(host, requestCode, asked);
        // The rationale runs only when all three hold: a listener is set, some missing permission
        // was refused before, and this manager was not built from an earlier request; every other
        // case asks the system directly.
        if (listener != null && refusedBefore && !rationaleShown) {
            listener.showRationale(requestCode, request);
        } else {
            request.resume();
        }
    }

    public void send() {
        request();
    }

    public void start() {
        request();
    }

    /**
     * Hands the system's answer to target's PermissionCallbacks methods.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object target) {
        // A target that does not implement PermissionCallbacks gets no callback at all.
        if (!(target instanceof PermissionCallbacks)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Pairs each permission with the result at the same index, and a missing result counts as
        // denied; [CAMERA, STORAGE] with [GRANTED, DENIED] gives granted [CAMERA] and denied
        // [STORAGE].
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) target;
        // Exactly one callback runs: granted with the full list only when nothing is denied,
        // otherwise denied with just the refused ones; empty arrays end here with an empty granted
        // list.
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Object target) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, target);
    }

    public static void handleRequestResult(int requestCode, String[] permissions, int[] grantResults, Object target) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, target);
    }

    /**
     * True when one of the refused permissions may no longer be asked for ("don't ask again"), so
     * only the app's settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            // A permission still not held, for which the system offers no rationale, will not be
            // prompted for again; one such permission is enough to return true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(activity, deniedPermissions);
    }

    public static boolean shouldShowSettings(Activity activity, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(activity, deniedPermissions);
    }

    /**
     * Explains why the permissions are needed: confirm asks again, cancel reports them denied.
     */
    public static AlertDialog.Builder rationaleDialog(Context context, final PermissionRequest request) {
        // Returns the builder unshown, so the caller must call show(). setCancelable(false) leaves
        // the two buttons as the user's only way out, so each answered dialog ends in exactly one
        // of resume() or cancel().
        return new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("该功能需要您授予相关权限，是否继续？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                });
    }

    public static AlertDialog.Builder createDialog(Context context, PermissionRequest request) {
        return rationaleDialog(context, request);
    }

    /**
     * Builds the same rationale dialog as rationaleDialog; the settings page is reached only
     * through SettingDialog.
     */
    public static AlertDialog.Builder showSettingsDialog(Context context, PermissionRequest request) {
        return rationaleDialog(context, request);
    }

    public static AlertDialog.Builder showSettings(Context context, PermissionRequest request) {
        return rationaleDialog(context, request);
    }

    public static SettingDialog settingDialog(Activity activity, int requestCode) {
        return new SettingDialog(activity, requestCode);
    }

    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        return settingDialog(activity, requestCode);
    }

    public static SettingDialog createSettingDialog(Activity activity, int requestCode) {
        return settingDialog(activity, requestCode);
    }

    public static SettingDialog openAppSettings(Activity activity, int requestCode) {
        return settingDialog(activity, requestCode);
    }

    public static SettingDialog openSettings(Activity activity, int requestCode) {
        return settingDialog(activity, requestCode);
    }

    /**
     * Package-private so PermissionRequest can reach it. A Fragment host asks through the
     * Fragment, so the answer arrives at that Fragment's onRequestPermissionsResult; any other
     * host is cast to Activity.
     */
    static void ask(Object host, int requestCode, String[] permissions) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        }
    }

    private static boolean shouldShowRationale(Object host, String permission) {
        // Same Fragment-or-Activity split as ask(); true when the system would explain the
        // permission, which happens after a refusal without "don't ask again".
        return host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(permission)
                : ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, permission);
    }

    private static Context context(Object host) {
        // A Fragment supplies its context; an Activity host is itself the Context.
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
    }

    /**
     * A PermissionDeniedListener written as a lambda.
     */
    public interface RationaleListener {
        void showRationale(int requestCode, PermissionRequest request);
    }

    /**
     * The app's page in the system settings, where refused permissions can be granted; the screen
     * gets onActivityResult with requestCode on return.
     */
    public static class SettingDialog {
        private final Activity activity;
        private final int requestCode;

        /**
         * Package-private, so it is built only through the static factories, which pass their
         * arguments through unchanged.
         */
        SettingDialog(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        /**
         * Asks first whether to go there.
         */
        public void show() {
            // Cancel only closes the dialog; nothing is reported back to the screen in that case.
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage("我们需要的权限被您禁止，请在设置中手动开启")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        public void start() {
            // Targets the system's application-details screen for this app's own package, opened
            // for a result so requestCode comes back to the Activity.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
