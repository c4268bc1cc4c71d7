// Stand-in for Google Maps' UiSettings: records the map controls the app switches.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
