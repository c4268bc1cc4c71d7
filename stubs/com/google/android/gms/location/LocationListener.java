// Stand-in for Google Play services' fused LocationListener: receives each fix the fused API delivers.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
