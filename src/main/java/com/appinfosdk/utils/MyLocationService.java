/*
 * Runs GPS tracking as a started service. onStartCommand checks permission and provider once, then
 * registers for every GPS fix with no time or distance threshold. Each fix and each failure goes
 * to whichever activity CommonObjects holds at the moment of delivery, so switching screens
 * redirects results without restarting the service. isRequesting ties the single registration to
 * its removal in onDestroy.
 */
package com.appinfosdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.renlara.App;

/**
 * Started service that requests GPS updates and hands every fix to the activity set with
 * CommonObjects.setActivityCommon, through AppInfoListener.onSuccess; onFailure when it cannot.
 * Updates are removed in onDestroy.
 */
public class MyLocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    /**
     * True only between a successful requestLocationUpdates and onDestroy; a failed start leaves
     * it false, so a later start runs the checks again.
     */
    private boolean isRequesting = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again by the screens; updates are requested only once.
        if (!isRequesting) {
            try {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Checked before registering because requestLocationUpdates throws
                // SecurityException without the fine-location permission.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    sendFailure("Location permission not granted");
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    sendFailure("GPS is disabled");
                } else {
                    // With zero minimum time and distance, every fix the GPS provider produces
                    // reaches onLocationChanged on the thread that started the service.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    isRequesting = true;
                    App.showLog("==MyLocationService==", "GPS updates requested");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Prefixing "" turns a null exception message into the text "null" instead of
                // passing null to the listener.
                sendFailure("" + e.getMessage());
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // screens have to start it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Updates are removed only when they were requested; a service that failed its checks
            // has nothing registered.
            if (locationManager != null && isRequesting) {
                locationManager.removeUpdates(this);
            }
            isRequesting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private AppInfoListener getListener() {
        Activity activity = CommonObjects.getActivityCommon();
        // Results go only to a registered screen that implements AppInfoListener and is not
        // finishing. Otherwise they are dropped, and so are results that arrive after the weak
        // reference has cleared.
        if (activity instanceof AppInfoListener && !activity.isFinishing()) {
            return (AppInfoListener) activity;
        }
        return null;
    }

    private void sendFailure(String message) {
        // Logged even when no listener receives the failure.
        App.showLog("==MyLocationService==", "failure: " + message);
        AppInfoListener listener = getListener();
        if (listener != null) {
            listener.onFailure(new ErrorModel(message));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppInfoListener listener = getListener();
        // A null fix is ignored instead of being wrapped.
        if (listener != null && location != null) {
            listener.onSuccess(new SucessModel(location));
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Turning the provider off produces a message such as "gps disabled"; the registration is
        // not removed here.
        sendFailure(provider + " disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
