// Stand-in for the Skobbler SDK's SKNavigationManager: navigates along the current route of
// SKRouteManager, following the positions reported to SKPositionerManager. At start it sends the
// advice for the route; it reports the destination once a position is within 30 m of it.
package com.skobbler.ngx.navigation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;

import java.io.FileOutputStream;

public class SKNavigationManager {
    private static final SKNavigationManager INSTANCE = new SKNavigationManager();
    private static final float DESTINATION_RADIUS = 30;
    public SKNavigationSettings navigationSettings;
    public SKCoordinate destination;
    private SKMapSurfaceView mapView;
    private SKNavigationListener navigationListener;
    private boolean destinationReached;

    public static SKNavigationManager getInstance() {
        return INSTANCE;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    public void setNavigationListener(SKNavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Sends the starting state and the first advice once in this stub; unlike real navigation,
     * later advices and reroutes are never signalled.
     */
    public void startNavigation(SKNavigationSettings settings) {
        this.navigationSettings = settings;
        this.destinationReached = false;
        final SKRouteInfo route = SKRouteManager.getInstance().currentRoute;
        final SKNavigationListener listener = navigationListener;
        if (route == null) {
            destination = null;
            return;
        }
        destination = route.points.get(route.points.size() - 1);
        final SKNavigationState state = new SKNavigationState(new SKCrossingDescriptor(route.points.get(1)), route.distance);
        final String advice = SKRouteManager.getInstance().getAdviceList(route.getRouteID(), SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS).get(0);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateNavigationState(state);
                    listener.onVisualAdviceChanged(true, false, state);
                    listener.onSignalNewAdviceWithInstruction(advice);
                }
            });
        }
    }

    // Called by SKPositionerManager for every reported position.
    public void followPosition(SKPosition position) {
        if (navigationSettings == null) {
            return;
        }
        if (mapView != null) {
            mapView.centerMapOnPosition(position.getCoordinate());
        }
        if (destination == null || destinationReached) {
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(position.getCoordinate().latitude, position.getCoordinate().longitude, destination.latitude, destination.longitude, distance);
        final SKNavigationListener listener = navigationListener;
        if (distance[0] <= DESTINATION_RADIUS && listener != null) {
            destinationReached = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDestinationReached();
                }
            });
        }
    }

    public void stopNavigation() {
        this.navigationSettings = null;
        this.destination = null;
    }

    // Writes a small PNG filled with the route street colour (RGBA 0..1) to imagePath.
    public boolean renderVisualAdviceImage(SKCrossingDescriptor crossing, String imagePath, SKVisualAdviceColor color) {
        if (crossing == null) {
            return false;
        }
        // Only the route street colour is used, as a flat fill, in this stub; the real SDK draws
        // the crossing itself.
        float[] c = color.routeStreetColor != null ? color.routeStreetColor : new float[]{0, 0, 0, 1};
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(Math.round(c[3] * 255), Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255)));
        try {
            FileOutputStream out = new FileOutputStream(imagePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
