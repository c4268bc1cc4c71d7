// Stand-in for the Skobbler SDK's SKCoordinate: a longitude/latitude pair (longitude first).
package com.skobbler.ngx;

public class SKCoordinate {
    public final double longitude;
    public final double latitude;

    public SKCoordinate(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
