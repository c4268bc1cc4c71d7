// Stand-in for the Skobbler SDK's SKCrossingDescriptor: the crossing an advice is about (here the
// route point navigation heads for).
package com.skobbler.ngx.navigation;

import com.skobbler.ngx.SKCoordinate;

public class SKCrossingDescriptor {
    public final SKCoordinate location;

    SKCrossingDescriptor(SKCoordinate location) {
        this.location = location;
    }
}
