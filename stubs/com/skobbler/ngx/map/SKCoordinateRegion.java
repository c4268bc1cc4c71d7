// Stand-in for the Skobbler SDK's SKCoordinateRegion: a map region, passed to region callbacks (no members are used).
package com.skobbler.ngx.map;

public class SKCoordinateRegion {
}
