/*
 * Generic holder that ties network markers of type T to the GoogleMap given at construction.
 */
package com.renlara.demo;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps the map that network markers of type T are shown on.
 */
public class MarkerManager<T extends NetworkMarker> {

    private final GoogleMap googleMap;

    public MarkerManager(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }
}
