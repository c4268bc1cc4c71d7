// Stand-in for the Skobbler SDK's SKMapSettings: compass and label settings of a map view.
package com.skobbler.ngx.map;

public class SKMapSettings {
    public SKScreenPoint compassPosition;
    public boolean compassShown;
    public SKMapInternationalizationSettings internationalizationSettings;

    public void setCompassPosition(SKScreenPoint compassPosition) {
        this.compassPosition = compassPosition;
    }

    public void setCompassShown(boolean compassShown) {
        this.compassShown = compassShown;
    }

    public void setMapInternationalizationSettings(SKMapInternationalizationSettings settings) {
        this.internationalizationSettings = settings;
    }
}
