/*
 * Immutable wrapper around one Location fix. MyLocationService creates it only for non-null
 * locations, and the screen reads it through getLocationLatLong.
 */
package com.appinfosdk.utils;

import android.location.Location;

/**
 * One location fix delivered by MyLocationService.
 */
public class SucessModel {

    private final Location locationLatLong;

    public SucessModel(Location locationLatLong) {
        this.locationLatLong = locationLatLong;
    }

    public Location getLocationLatLong() {
        return locationLatLong;
    }
}
