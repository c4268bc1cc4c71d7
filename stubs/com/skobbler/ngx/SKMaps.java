// Stand-in for the Skobbler SDK's SKMaps: keeps the settings the maps were initialised with.
package com.skobbler.ngx;

import android.content.Context;

public class SKMaps {
    private static final SKMaps INSTANCE = new SKMaps();
    public SKMapsInitSettings initSettings;

    public enum SKLanguage { LANGUAGE_EN, LANGUAGE_DE }

    public enum SKDistanceUnitType { DISTANCE_UNIT_KILOMETER_METERS }

    public static SKMaps getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the settings in this stub; the real SDK starts its map engine here.
     */
    public void initializeSKMaps(Context context, SKMapsInitSettings settings) {
        this.initSettings = settings;
    }
}
