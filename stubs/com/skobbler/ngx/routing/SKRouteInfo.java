// Stand-in for the Skobbler SDK's SKRouteInfo: a calculated route (id, length in metres, points).
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.List;

public class SKRouteInfo {
    private final int routeID;
    public final int distance;
    public final List<SKCoordinate> points;

    SKRouteInfo(int routeID, int distance, List<SKCoordinate> points) {
        this.routeID = routeID;
        this.distance = distance;
        this.points = points;
    }

    public int getRouteID() {
        return routeID;
    }
}
