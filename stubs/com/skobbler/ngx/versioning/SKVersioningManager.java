// Stand-in for the Skobbler SDK's SKVersioningManager: keeps the map update listener (no map
// version checks happen here).
package com.skobbler.ngx.versioning;

public class SKVersioningManager {
    private static final SKVersioningManager INSTANCE = new SKVersioningManager();
    public SKMapUpdateListener mapUpdateListener;

    public static SKVersioningManager getInstance() {
        return INSTANCE;
    }

    public void setMapUpdateListener(SKMapUpdateListener listener) {
        this.mapUpdateListener = listener;
    }
}
