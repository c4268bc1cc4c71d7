// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;
    private final List<Marker> mapMarkers;

    // mapMarkers is the list of the GoogleMap the marker was added to.
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
