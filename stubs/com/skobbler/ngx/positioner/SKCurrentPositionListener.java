// Stand-in for the Skobbler SDK's SKCurrentPositionListener: receives the device's positions.
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {
    void onCurrentPositionUpdate(SKPosition currentPosition);
}
