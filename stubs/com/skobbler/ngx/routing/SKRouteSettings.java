// Stand-in for the Skobbler SDK's SKRouteSettings: what route to calculate.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

/**
 * Holds routing settings; the setters only store their values, and noOfRoutes starts at 1.
 */
public class SKRouteSettings {
    public SKRouteMode routeMode;
    public boolean routeExposed;
    public int noOfRoutes = 1;
    public SKCoordinate startCoordinate, destinationCoordinate;

    public enum SKRouteMode { CAR_FASTEST, PEDESTRIAN }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setNoOfRoutes(int noOfRoutes) {
        this.noOfRoutes = noOfRoutes;
    }

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }
}
