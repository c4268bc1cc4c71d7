// Stand-in for the Skobbler SDK's SKScreenPoint: a point on the screen in pixels.
package com.skobbler.ngx.map;

public class SKScreenPoint {
    public final float x;
    public final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
