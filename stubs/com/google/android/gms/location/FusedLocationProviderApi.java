// Stand-in for Google Play services' FusedLocationProviderApi: passes the platform LocationManager's
// GPS fixes (on the main thread) to the listener until its updates are removed or the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager locationManager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is used and the request's priority and fastest interval are ignored; Play
        // services fuses several location sources and honours both.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, platformListener, Looper.getMainLooper());
        client.locationUpdates.put(listener, platformListener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = client.locationUpdates.remove(listener);
        if (platformListener != null) {
            LocationManager locationManager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(platformListener);
        }
    }
}
