/*
 * Pairs a context with the CustomMarkerModel that provides one marker's data; both are fixed at
 * construction.
 */
package com.renlara.demo;

import android.content.Context;

import com.api.model.CustomMarkerModel;

/**
 * A map marker whose position, owner and picture URL come from a CustomMarkerModel.
 */
public class NetworkMarker {

    private final Context context;
    private final CustomMarkerModel customMarkerModel;

    public NetworkMarker(Context context, CustomMarkerModel customMarkerModel) {
        this.context = context;
        this.customMarkerModel = customMarkerModel;
    }
}
