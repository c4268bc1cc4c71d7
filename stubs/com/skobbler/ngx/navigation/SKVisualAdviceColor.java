// Stand-in for the Skobbler SDK's SKVisualAdviceColor: RGBA colours (0..1) of an advice image.
package com.skobbler.ngx.navigation;

public class SKVisualAdviceColor {
    public float[] allowedStreetColor, forbiddenStreetColor, routeStreetColor;

    public void setAllowedStreetColor(float[] color) {
        this.allowedStreetColor = color;
    }

    public void setForbiddenStreetColor(float[] color) {
        this.forbiddenStreetColor = color;
    }

    public void setRouteStreetColor(float[] color) {
        this.routeStreetColor = color;
    }
}
