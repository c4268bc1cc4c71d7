/*
 * Shared string keys for intent extras and fragment arguments. Each key's value is the same as its
 * name. The sending and the receiving screen must use the same constant, or the receiver reads a
 * missing extra. The keys carry the start and end coordinates and places, the total distance and
 * time, and the photo name. They also hold the GPS jump threshold used while recording a route.
 */
package com.utils;

/**
 * Intent extra / fragment argument keys shared by the create-route flow
 * (ActCreateRoute -> ActCapture -> CameraFragment -> ActFinishRoute), plus route tracking limits.
 */
public class AppFlags {

    public static final String tagCreateRouteSavePhotoName = "tagCreateRouteSavePhotoName";
    public static final String tagStPtLat = "tagStPtLat";
    public static final String tagStPtLng = "tagStPtLng";
    public static final String tagEnPtLat = "tagEnPtLat";
    public static final String tagEnPtLng = "tagEnPtLng";
    public static final String tagStPtLocality = "tagStPtLocality";
    public static final String tagEnPtLocality = "tagEnPtLocality";
    public static final String tagTotalRouteKM = "tagTotalRouteKM";
    public static final String tagTotalRouteTime = "tagTotalRouteTime";
    /**
     * Holds the same route time as tagTotalRouteTime, but as text for display.
     */
    public static final String tagTotalRouteTimeTextHMS = "tagTotalRouteTimeTextHMS";

    /**
     * Range in metres passed to App.isCheckReachLocation while recording: a fix farther than this
     * from the last accepted point is treated as a GPS jump and dropped.
     */
    public static final int intOutRange = 500;
}
