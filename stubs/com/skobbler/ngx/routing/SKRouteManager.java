// Stand-in for the Skobbler SDK's SKRouteManager: calculates a straight-leg route through the given
// points (length from Location.distanceBetween), makes it the current route and answers the route
// listener on the main thread; fewer than two points fail.
package com.skobbler.ngx.routing;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SKRouteManager {
    private static final SKRouteManager INSTANCE = new SKRouteManager();
    public SKAdvisorSettings audioAdvisorSettings;
    public SKRouteInfo currentRoute;
    private SKRouteListener routeListener;
    private int lastRouteID;

    public static SKRouteManager getInstance() {
        return INSTANCE;
    }

    public void setAudioAdvisorSettings(SKAdvisorSettings settings) {
        this.audioAdvisorSettings = settings;
    }

    public void setRouteListener(SKRouteListener listener) {
        this.routeListener = listener;
    }

    /**
     * Route mode and number of routes are ignored in this stub; only start and destination are
     * used.
     */
    public void calculateRoute(SKRouteSettings settings) {
        List<SKCoordinate> points = new ArrayList<>();
        if (settings.startCoordinate != null) points.add(settings.startCoordinate);
        if (settings.destinationCoordinate != null) points.add(settings.destinationCoordinate);
        calculate(points);
    }

    public void calculateRouteWithPoints(List<SKPosition> positions, SKRouteSettings settings) {
        List<SKCoordinate> points = new ArrayList<>();
        for (SKPosition position : positions) {
            points.add(position.getCoordinate());
        }
        calculate(points);
    }

    /**
     * Straight lines between points replace road routing in this stub, so a length is a sum of
     * direct distances, unlike the real SDK.
     */
    private void calculate(List<SKCoordinate> points) {
        final SKRouteListener listener = routeListener;
        Runnable answer;
        if (points.size() < 2) {
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.TOO_FEW_POINTS);
                }
            };
        } else {
            float distance = 0;
            for (int i = 1; i < points.size(); i++) {
                distance += legLength(points.get(i - 1), points.get(i));
            }
            final SKRouteInfo route = new SKRouteInfo(++lastRouteID, Math.round(distance), points);
            currentRoute = route;
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onRouteCalculationCompleted(route);
                    listener.onAllRoutesCompleted();
                }
            };
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    static float legLength(SKCoordinate from, SKCoordinate to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }

    // One instruction per leg of the current route with that id; null for any other id.
    public List<String> getAdviceList(int routeID, SKMaps.SKDistanceUnitType unitType) {
        SKRouteInfo route = currentRoute;
        if (route == null || route.getRouteID() != routeID) {
            return null;
        }
        List<String> advices = new ArrayList<>();
        for (int i = 1; i < route.points.size(); i++) {
            float metres = legLength(route.points.get(i - 1), route.points.get(i));
            String length = metres < 1000 ? Math.round(metres) + " meters" : String.format(Locale.US, "%.1f kilometers", metres / 1000);
            advices.add("continue for " + length + (i == route.points.size() - 1 ? " to the destination" : ""));
        }
        return advices;
    }

    // Only one route is ever calculated, so there are no alternatives to clear.
    public void clearRouteAlternatives() {
    }

    public void clearCurrentRoute() {
        currentRoute = null;
    }
}
