// Stand-in for the Skobbler SDK's SKNavigationState: the state of a navigation session (the next
// crossing and the distance left, in metres).
package com.skobbler.ngx.navigation;

public class SKNavigationState {
    public final double distanceToDestination;
    private final SKCrossingDescriptor firstCrossingDescriptor;

    public enum SKStreetType { }

    SKNavigationState(SKCrossingDescriptor firstCrossingDescriptor, double distanceToDestination) {
        this.firstCrossingDescriptor = firstCrossingDescriptor;
        this.distanceToDestination = distanceToDestination;
    }

    public SKCrossingDescriptor getFirstCrossingDescriptor() {
        return firstCrossingDescriptor;
    }
}
