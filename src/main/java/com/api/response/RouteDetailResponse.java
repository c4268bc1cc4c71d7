/*
 * One route's detail reply, with status and message, filled by Gson.
 */
package com.api.response;

import com.api.model.RouteDetailModel;

public class RouteDetailResponse {
    public String status, msg;
    public RouteDetailModel routeDetailModel;
}
