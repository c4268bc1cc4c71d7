// Stand-in for the Skobbler SDK's SKMapCustomPOI: a custom POI, passed to selection callbacks (no members are used).
package com.skobbler.ngx.map;

public class SKMapCustomPOI {
}
