/*
 * Route list reply: status, message and the routes, filled by Gson by field name.
 */
package com.api.response;

import com.api.model.MyCreatedRouteModel;

import java.util.ArrayList;

public class MyCreatedRouteResponse {
    public String status, msg;
    public ArrayList<MyCreatedRouteModel> arrayListMyCreatedRouteModelModel;
}
