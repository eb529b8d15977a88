/*
 * Callback that receives a new android.location.Location when the position changes.
 */
package com.quateza.interfaces;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
