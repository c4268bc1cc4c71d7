// Stand-in for the Skobbler SDK's SKPOICluster: a POI cluster, passed to selection callbacks (no members are used).
package com.skobbler.ngx.map;

public class SKPOICluster {
}
