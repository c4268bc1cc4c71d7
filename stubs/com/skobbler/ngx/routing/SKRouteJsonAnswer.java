// Stand-in for the Skobbler SDK's SKRouteJsonAnswer: a server-style route answer (no members are used).
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
