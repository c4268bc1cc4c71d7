// Stand-in for Google Maps' Polyline: a line on the stand-in GoogleMap, holding a copy of its options'
// points (later changes to the options do not reach a line already added).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    public final List<LatLng> points;
    public final int color;
    public final float width;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }
}
