/*
 * Returns the most recent cached location among the enabled providers, without requesting new
 * updates. getInstance hands out one shared instance, and every instance stores the application
 * context, so passing an activity does not keep that activity alive.
 */
package com.quateza.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * 定位：取系统最近一次的位置
 */
public class LocationUtils {

    private static LocationUtils instance;

    private final Context context;
    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            // The first caller's context creates the instance, and later contexts are ignored. The
            // public constructor can still create separate instances.
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * The newest last-known location of all providers, or null without the location permission
     * or without any fix.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // Only fine location is checked, so when just coarse location is granted this returns
        // null.
        if (locationManager == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only the enabled providers. The newest location by timestamp
        // wins, regardless of its accuracy or which provider gave it.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
