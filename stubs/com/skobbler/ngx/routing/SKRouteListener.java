// Stand-in for the Skobbler SDK's SKRouteListener: route calculation callbacks.
package com.skobbler.ngx.routing;

/**
 * Callbacks the routing code receives with route calculation results, failures and progress.
 */
public interface SKRouteListener {
    enum SKRoutingErrorCode {
        TOO_FEW_POINTS(1);

        private final int value;

        SKRoutingErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer route);

    void onOnlineRouteComputationHanging(int status);
}
