/*
 * A plain mutable holder that pairs a map LatLng position with four strings, and declares no JSON
 * mapping.
 */
package com.api.model;

import com.google.android.gms.maps.model.LatLng;

public class CustomMarkerModel
{
    public String data;

    public LatLng latLng;

    public String uid;

    public String rid;

    public String imgUrl;
}
