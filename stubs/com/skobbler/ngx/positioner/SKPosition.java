// Stand-in for the Skobbler SDK's SKPosition: a GPS position (coordinate, longitude first, and
// horizontal accuracy in metres).
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {
    private final SKCoordinate coordinate;
    double horizontalAccuracy;

    public SKPosition(double longitude, double latitude) {
        this.coordinate = new SKCoordinate(longitude, latitude);
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
