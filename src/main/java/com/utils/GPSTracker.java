/*
 * Takes one snapshot of the device's last known position when it is constructed; it never asks for
 * updates. getLocation records whether the GPS or network provider is enabled, checks for a
 * location permission, and then reads the cached fixes from both providers. Callers check
 * canGetLocation and then read getLatitude and getLongitude. If location is off, they can call
 * showSettingsAlert to send the user to the system location settings.
 */
package com.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.renlara.App;

/**
 * Reads the last known position from the enabled GPS / network providers when created.
 */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        this.mContext = context;
        // The lookup runs only here, so a new GPSTracker is needed to get a newer position.
        getLocation();
    }

    private void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // This is set before the permission check, so it can be true even when no position
            // could be read.
            canGetLocation = isGPSEnabled || isNetworkEnabled;

            // The method gives up only when both the fine and the coarse permission are missing.
            // One of them is enough to go on.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                App.showLog("==GPSTracker==", "no location permission");
                return;
            }
            if (isNetworkEnabled) {
                // The network fix is read first, so that a non-null GPS fix below can replace it.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A null GPS fix keeps the network fix, so GPS is used only when it actually has a
                // cached position.
                if (gpsLocation != null) {
                    location = gpsLocation;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // No fix gives 0.0 here and in getLongitude, and callers cannot tell that apart from a
        // real position at 0, 0.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Asks the user to turn location on and opens the location settings on "Settings".
     */
    public void showSettingsAlert() {
        try {
            // The dialog is built on mContext, so mContext must be able to host a window. If
            // showing it fails, the exception is caught and only printed.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("GPS settings");
            alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The intent is started from mContext; it opens the system screen where
                    // location providers are switched on.
                    mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
