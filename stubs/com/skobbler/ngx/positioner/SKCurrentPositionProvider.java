// Stand-in for the Skobbler SDK's SKCurrentPositionProvider: turns the platform LocationManager's
// fixes into SKPositions for its listener (on the main thread).
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Registers one LocationListener with the platform LocationManager for GPS and, optionally,
 * network fixes on the main looper, and passes each fix to the listener set here as an SKPosition.
 */
public class SKCurrentPositionProvider {
    private final LocationManager locationManager;
    private SKCurrentPositionListener currentPositionListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            SKPosition position = new SKPosition(location.getLongitude(), location.getLatitude());
            position.horizontalAccuracy = location.getAccuracy();
            if (currentPositionListener != null) {
                currentPositionListener.onCurrentPositionUpdate(position);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public SKCurrentPositionProvider(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCurrentPositionListener(SKCurrentPositionListener listener) {
        this.currentPositionListener = listener;
    }

    // Listens to the GPS provider and, if asked, to the network provider.
    public void requestLocationUpdates(boolean useGps, boolean useNetwork, boolean useSensors) {
        // This stub ignores useSensors, whereas the SDK uses it to turn on readings from the
        // device's sensors.
        try {
            if (useGps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            }
            if (useNetwork) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }
}
