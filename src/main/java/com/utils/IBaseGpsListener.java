/*
 * Combines the platform LocationListener and GpsStatus.Listener into one type, so a screen can
 * register the same object for position fixes, provider on/off changes and GPS status events.
 */
package com.utils;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Platform location and GPS status callbacks, all of which the implementing screen handles.
 */
public interface IBaseGpsListener extends LocationListener, GpsStatus.Listener {

    void onLocationChanged(Location location);

    void onProviderDisabled(String provider);

    void onProviderEnabled(String provider);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onGpsStatusChanged(int event);
}
