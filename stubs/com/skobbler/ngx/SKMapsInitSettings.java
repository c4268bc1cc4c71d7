// Stand-in for the Skobbler SDK's SKMapsInitSettings: resource paths, map style and advisor settings.
package com.skobbler.ngx;

import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

public class SKMapsInitSettings {
    public String mapResourcesPath;
    public SKMapViewStyle mapStyle;
    public String preinstalledMapsPath;
    private final SKAdvisorSettings advisorSettings = new SKAdvisorSettings();

    public void setMapResourcesPaths(String mapResourcesPath, SKMapViewStyle mapStyle) {
        this.mapResourcesPath = mapResourcesPath;
        this.mapStyle = mapStyle;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }

    public SKAdvisorSettings getAdvisorSettings() {
        return advisorSettings;
    }
}
