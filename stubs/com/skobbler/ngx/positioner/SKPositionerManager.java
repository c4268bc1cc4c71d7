// Stand-in for the Skobbler SDK's SKPositionerManager: takes the positions the app reports and
// hands them to navigation.
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {
    private static final SKPositionerManager INSTANCE = new SKPositionerManager();
    public SKPosition currentPosition;

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public void reportNewGPSPosition(SKPosition position) {
        this.currentPosition = position;
        SKNavigationManager.getInstance().followPosition(position);
    }
}
