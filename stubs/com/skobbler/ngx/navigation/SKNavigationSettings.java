// Stand-in for the Skobbler SDK's SKNavigationSettings: how a navigation session runs.
package com.skobbler.ngx.navigation;

public class SKNavigationSettings {
    public SKNavigationType navigationType;
    public float positionerVerticalAlignment;
    public boolean showRealGPSPositions, enableReferenceStreetNames;

    /**
     * Only REAL here; the Skobbler SDK also offers simulated navigation.
     */
    public enum SKNavigationType { REAL }

    public void setNavigationType(SKNavigationType navigationType) {
        this.navigationType = navigationType;
    }

    public void setPositionerVerticalAlignment(float positionerVerticalAlignment) {
        this.positionerVerticalAlignment = positionerVerticalAlignment;
    }

    public void setShowRealGPSPositions(boolean showRealGPSPositions) {
        this.showRealGPSPositions = showRealGPSPositions;
    }

    public void setEnableReferenceStreetNames(boolean enableReferenceStreetNames) {
        this.enableReferenceStreetNames = enableReferenceStreetNames;
    }
}
