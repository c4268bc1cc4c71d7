/*
 * Wraps a platform Location so that getSpeed reports km/h or mph instead of m/s; all other
 * Location data is copied from the wrapped fix by the constructor.
 */
package com.utils;

import android.location.Location;

/**
 * A Location whose getSpeed() answers km/h (metric) or mph instead of m/s.
 */
public class CLocation extends Location {

    /**
     * Defaults to false, so getSpeed returns mph until setUseMetricunits(true) is called.
     */
    private boolean bUseMetricUnits = false;

    public CLocation(Location location) {
        super(location);
    }

    public void setUseMetricunits(boolean bUseMetricUnits) {
        this.bUseMetricUnits = bUseMetricUnits;
    }

    @Override
    public float getSpeed() {
        // For example, 10 m/s becomes 36 km/h when metric units are on, or about 22.37 mph when
        // they are off.
        float nSpeed = super.getSpeed();
        if (bUseMetricUnits) {
            // m/s -> km/h
            return nSpeed * 3.6f;
        }
        // m/s -> mph
        return nSpeed * 2.2369363f;
    }
}
