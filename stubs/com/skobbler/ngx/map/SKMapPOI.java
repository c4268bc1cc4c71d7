// Stand-in for the Skobbler SDK's SKMapPOI: a map POI, passed to selection callbacks (no members are used).
package com.skobbler.ngx.map;

public class SKMapPOI {
}
